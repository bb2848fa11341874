/*
 * Takes a channel link typed by the user and opens a chhannel fragment for it, optionally in a
 * mode for adding the user's own channel. onCreateView reads the "datta" argument, and the value
 * "mychn" sets myChannelFlag to "y", relabels the button "Add" and shows a notice. A button click
 * checks the network, validates the link and takes its last path segment as channelId. It then
 * removes the fragments the activity holds and replaces fragment_container with chhannel, passing
 * the id, "n" as "fav" and the flag as "mychn". A link that fails the check brings up an error
 * dialog instead.
 */
package com.brinofen.liveyoutubesubscribercount;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.sdsmdg.tastytoast.TastyToast;

import java.util.List;

public class search extends Fragment {
    View rootView;
    EditText linkInput;
    String channelId;
    /**
     * Either "y" or "n"; passed on as the "mychn" argument and used to choose the tag of the new
     * screen.
     */
    String myChannelFlag="n";
    String channelUrl;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.serach, container, false);
        // Stays null when no arguments bundle was set: getArguments() then returns null, the call
        // throws, and the catch leaves add mode off.
        String passedValue =null;
        try {
            // read the value passed in the arguments
            passedValue = getArguments().getString("datta");
        }catch (Exception e){
            e.printStackTrace();
        }

        Button nextBtn = (Button) rootView.findViewById(R.id.button2);
        linkInput = (EditText) rootView.findViewById(R.id.editText);
        // Putting the constant first lets a null passedValue compare as false without throwing.
        if("mychn".equals(passedValue)){
            myChannelFlag="y";
            nextBtn.setText("Add");
            TextView notice = (TextView) rootView.findViewById(R.id.textView2);
            notice.setVisibility(View.VISIBLE);
        }


        // set on-click listener
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(!isNetworkAvailable()) {
                    TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO);
                }else {
                    channelUrl = linkInput.getText().toString();
                    // A link passes when it contains "youtu" and also "user/" or "channel/"; the
                    // single & evaluates both sides, which for these side-effect-free checks gives
                    // the same result as &&. For example "youtube.com/c/name" fails and shows the
                    // error dialog.
                    if (channelUrl.contains("youtu") & (channelUrl.contains("user/") || channelUrl.contains("channel/"))) {
                        String[] parts = channelUrl.split("/");

                        try {
                            channelId = channelUrl.split("/")[parts.length - 1];
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // These removals are separate scheduled commits, and they run before the
                        // replace committed below.
                        final List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
                        for (Fragment fragment : fragments) {

                            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();

                        }
                        Fragment fraghome = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_FAVV");
                        if(fraghome!=null){
                            getActivity().getSupportFragmentManager().beginTransaction().remove(fraghome).commit();
                        }

                        Fragment searchhome = getActivity().getSupportFragmentManager().findFragmentByTag("MY_CHANNEL_PAGE");
                        if(searchhome!=null){
                            getActivity().getSupportFragmentManager().beginTransaction().remove(searchhome).commit();
                        }

                        // FRAGMENT_mychan is cleared as well, since this screen can create a
                        // fragment under either tag.
                        Fragment fg = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_mychan");
                        if(fg!=null){
                            getActivity().getSupportFragmentManager().beginTransaction().remove(fg).commit();
                        }

                        Fragment fragment = new chhannel();
                        Bundle args = new Bundle();
                        args.putString("message", channelId);
                        args.putString("fav", "n");
                        args.putString("mychn", myChannelFlag);
                        fragment.setArguments(args);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                        // The tag records the mode: own-channel screens get MY_CHANNEL_PAGE and
                        // others get FRAGMENT_mychan, the same tags the removals above look up.
                        if(myChannelFlag.equals("y")) {
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "MY_CHANNEL_PAGE");
                        }else{
                            fragmentTransaction.replace(R.id.fragment_container, fragment, "FRAGMENT_mychan");
                        }

                        fragmentTransaction.commit();

                    } else {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Oops...")
                                .setContentText("its not a valied link!")
                                .show();

                    }
                }
            }
        });

        return rootView;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
