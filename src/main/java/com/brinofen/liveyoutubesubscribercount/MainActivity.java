/*
 * Swaps one fragment at a time into R.id.fragment_container. The options menu maps item ids 0 to 3
 * to the search, favourites, my-channel and settings screens. "My channel" looks at the saved
 * "mcn". If a channel is saved, it opens a channel page for that id. If not, it opens the search
 * screen in my-channel mode.
 */
package com.brinofen.liveyoutubesubscribercount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Holds every screen in R.id.fragment_container, opens the search screen first and reaches the
 * others from its menu.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // On a restore the fragment manager has already rebuilt the last screen, and adding search
        // again would replace it.
        if (savedInstanceState == null) {
            show(new search(), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "Search");
        menu.add(0, 1, 1, "Favourites");
        menu.add(0, 2, 2, "My channel");
        menu.add(0, 3, 3, "Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                show(new search(), null);
                return true;
            case 1:
                show(new fav(), "fav");
                return true;
            case 2:
                // "[name-=-id]"; the pages count it as saved when longer than 9 characters
                String mcn = getSharedPreferences("mychndata", MODE_PRIVATE).getString("mcn", "[0-=-0]");
                Bundle args = new Bundle();
                // The default "[0-=-0]" has only 7 characters, so it always takes the else branch.
                if (mcn.length() > 9) {
                    Fragment fragment = new channel();
                    // "[My -=- Name-=-UCmine123]" yields "UCmine123", because the last "-=-" is
                    // used.
                    args.putString("message", mcn.substring(mcn.lastIndexOf("-=-") + 3, mcn.length() - 1));
                    // "mychn" = "y" marks the page as the user's own channel rather than an
                    // ordinary one.
                    args.putString("mychn", "y");
                    fragment.setArguments(args);
                    show(fragment, "MY_CHANNEL_PAGE");
                } else {
                    Fragment fragment = new search();
                    // With "datta" = "mychn" the search screen runs in my-channel mode, showing
                    // the "Add" button and textView2 as MainActivityTest checks.
                    args.putString("datta", "mychn");
                    fragment.setArguments(args);
                    show(fragment, "mychannel");
                }
                return true;
            case 3:
                show(new setting(), null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment, String tag) {
        // A replace with no addToBackStack, so Back does not return to the previous screen. The
        // tag lets the page be found later by tag, as the tests check.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }
}
