/*
 * Shows the rows returned by DatabaseHelper.getAllData as a single-column list, and turns a local
 * broadcast into a switch to a channel screen. onCreateView reads the cursor and builds one
 * CreateList per row. It reverses the list, hands it to MyAdapter, and registers mMessageReceiver
 * for the action "custom-event-nname", which onDestroy unregisters. When that broadcast arrives
 * with an "id" extra and a network is connected, the receiver removes the fragments the activity
 * holds. It then replaces fragment_container with a cchannel fragment, passing the id as "message"
 * and "y" as "fav".
 */
package com.brinofen.liveyoutubesubscribercount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class fav extends Fragment {
    DatabaseHelper myDb;
    /**
     * Empty-list notice: made visible when the cursor has no rows, and hidden as soon as any row
     * is read.
     */
    TextView message;
    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fav, container, false);
        message = rootView.findViewById(R.id.message);
        myDb = new DatabaseHelper(getContext());

        // Paired with the unregister in onDestroy, so broadcasts reach this fragment until it is
        // destroyed, not only while its list is on screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-nname"));

        final ArrayList<CreateList> image_details = new ArrayList<>();

        RecyclerView mRecyclerView = rootView.findViewById(R.id.imagegallerrty);
        mRecyclerView.setHasFixedSize(true);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(mLayoutManager);


        Cursor res = myDb.getAllData();
        if (res.getCount() == 0) {
            // show message
            message.setVisibility(View.VISIBLE);


        }
        while (res.moveToNext()) {
            message.setVisibility(View.INVISIBLE);
            final CreateList createList = new CreateList();
            // Packs two columns into one title, column 1 then column 0 joined by "<-!->", so both
            // values travel in one field; a row with column 0 "abc" and column 1 "Name" gives
            // "Name<-!->abc".
            createList.setImage_title(res.getString(1)+"<-!->"+res.getString(0));
            image_details.add(createList);
        }
        // Closed once every row is copied, since the list keeps only the built strings.
        res.close();



        // Reverses cursor order so the last row returned is shown first; rows A, B, C are listed
        // as C, B, A.
        Collections.reverse(image_details);
        MyAdapter adapter = new MyAdapter(getActivity(), image_details);
        mRecyclerView.setAdapter(adapter);
        return rootView;
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("id");
            // With no connection only a toast appears and the current screen stays as it is.
            if(!isNetworkAvailable()) {
                TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO);
            }else {
                // Each remove is its own commit, and commit only schedules the transaction, so
                // these removals and the replace below run later in the order they were committed.
                final List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {

                    getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();

                }
                // Screens tagged FRAGMENT_FAVV and MY_CHANNEL_PAGE are also removed by tag, on top
                // of the list pass above.
                Fragment fraghome = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_FAVV");
                if(fraghome!=null){
                    getActivity().getSupportFragmentManager().beginTransaction().remove(fraghome).commit();
                }

                Fragment searchhome = getActivity().getSupportFragmentManager().findFragmentByTag("MY_CHANNEL_PAGE");


                if(searchhome!=null){
                    getActivity().getSupportFragmentManager().beginTransaction().remove(searchhome).commit();
                }


                // The new screen gets the tag FRAGMENT_FAVV, the same tag looked up above, so a
                // later broadcast removes it before opening the next one.
                Fragment fragment = new cchannel();
                Bundle args = new Bundle();
                args.putString("message", message);
                args.putString("fav", "y");
                fragment.setArguments(args);
                // Uses the manager that holds this fragment, while the removals above went through
                // the activity's support manager.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                fragmentTransaction.replace(R.id.fragment_container, fragment, "FRAGMENT_FAVV");
                fragmentTransaction.commit();
            }

        }
    };
    @Override
    public void onDestroy() {
        // Unregister since the fragment is being destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
    /**
     * Removes each non-null fragment of the activity's support manager with its own commit; the
     * list is fetched again on every pass, and because commits are only scheduled, its size does
     * not drop while the loop runs.
     */
    public void clearStack() {
        //Remove every fragment currently held by the activity's fragment manager
        if (getActivity().getSupportFragmentManager().getFragments() != null && getActivity().getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = 0; i < getActivity().getSupportFragmentManager().getFragments().size(); i++) {
                Fragment mFragment = getActivity().getSupportFragmentManager().getFragments().get(i);
                if (mFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(mFragment).commit();
                }
            }
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Offline when there is no active network or it does not report itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
