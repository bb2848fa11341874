package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.menu;
import static com.brinofen.liveyoutubesubscribercount.Screens.shown;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnSearchAndTheMenuReachesEachScreen() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof search);
        assertTrue(menu(activity, "Favourites") instanceof fav);
        assertTrue(menu(activity, "Settings") instanceof setting);
        assertTrue(menu(activity, "Search") instanceof search);

        // no channel saved yet: search in my-channel mode
        Fragment mine = menu(activity, "My channel");
        assertTrue(mine instanceof search);
        assertEquals("mychannel", mine.getTag());
        assertEquals("Add", ((Button) mine.getView().findViewById(R.id.button2)).getText().toString());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.textView2).getVisibility());
    }

    @Test
    public void myChannelOpensTheSavedChannel() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mychndata", Context.MODE_PRIVATE)
                .edit().putString("mcn", "[My -=- Name-=-UCmine123]").commit();
        Fragment mine = menu(start(), "My channel");
        assertTrue(mine instanceof channel);
        assertEquals("MY_CHANNEL_PAGE", mine.getTag());
        assertEquals("UCmine123", mine.getArguments().getString("message"));
        assertEquals("y", mine.getArguments().getString("mychn"));
    }
}
