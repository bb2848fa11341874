/*
 * Shows live statistics for one YouTube channel by loading a counter web page in a WebView and
 * reading it once per second. onCreateView builds the views and, when online, registers
 * mMessageReceiver under an action ending in broadcastSuffix, then loads the page for
 * channelQuery. MyWebViewClient injects POLL_SCRIPT when the page finishes; the script calls
 * WebAppInterface.showToast with one delimited string, and showToast parses it and sends a local
 * broadcast with the same suffixed action. mMessageReceiver runs on the main thread and updates
 * the tickers, name and images, records channelName and channelId, and keeps the favorites
 * database and the "mychndata" preferences in step. The favorite button either toggles the
 * channel's database row and cached avatar JPEG or, in my-channel mode, clears the saved channel
 * after a confirmation dialog; onDestroy tears down the WebView and unregisters the receiver.
 */
package com.brinofen.liveyoutubesubscribercount;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields below are shared by onCreateView, the click listeners and mMessageReceiver.
 * WebAppInterface methods run on a WebView background thread and must not touch views. They pass
 * data through LocalBroadcastManager, which dispatches on the main looper, so the receiver can
 * update views directly.
 */
public class channel extends Fragment {

    /**
     * Request code given to startActivityForResult when startFloatingService opens the overlay
     * permission settings screen.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * The polling script, also injected by FloatingViewService.
     */
    static final String POLL_SCRIPT = "javascript:var timerVar = setInterval (function() {showAlert(); }, 1000);"
                    + "function showAlert(){var ssub = document.body.innerHTML;var mySubString = ssub.substring(ssub.lastIndexOf(\"yt_subs\") + 1, ssub.lastIndexOf(\"Subscribers\")); var pnm = document.getElementById('yt_name').textContent;var id = window.location.href.split(\"/#!/\")[1];var ytxt = document.body.innerText;var propic = document.getElementById(\"yt_profile\").src;var covpic = document.getElementById(\"yt_cover\").src;alert(AndroidInterface.showToast(\">>>\" + pnm +\"<<<\" + id + \"!!!\" + propic + \"###\" + covpic + \":::\" + ytxt + \";;;\"+ mySubString + \"]]]\"))}";
    private ImageView coverImage;
    private ImageView favoriteButton;
    private ImageView profileImage;
    /**
     * The three shimmer layouts wrap the counters while they load; the first complete update from
     * the page stops them.
     */
    ShimmerFrameLayout shimmerSubscribers;
    ShimmerFrameLayout shimmerViews;
    ShimmerFrameLayout shimmerVideos;
    /**
     * The tickers animate between values using the number character list set in onCreateView.
     */
    TickerView subscribersTicker;
    TickerView viewsTicker;
    TickerView videosTicker;
    /**
     * Static, so it is shared by every instance of this class; each onCreateView points it at the
     * newest inflated view.
     */
    static TextView channelNameView;
    private Button butt;
    public View rootView;
    WebView webView;
    String channelQuery;
    /**
     * A random value from 0 to 99999 appended to the broadcast action, e.g. 4217 gives
     * "custom-event-name4217". This instance's receiver then hears broadcasts from its own
     * WebAppInterface but not from instances that drew a different suffix.
     */
    final int broadcastSuffix = new Random().nextInt(100000);
    /**
     * coverLoaded and avatarLoaded start at 0 and become 1 when the Picasso load is first
     * requested, so the once-per-second updates do not reload the images.
     */
    int coverLoaded ;
    int avatarLoaded ;
    /**
     * Set from the "fav" argument; "y" means the channel opens already marked as saved.
     */
    String favoriteArg = "";
    /**
     * Set from the "mychn" argument. "y" switches on my-channel mode: a delete icon, a
     * confirmation dialog on the favorite button, and saving the channel to preferences on the
     * first update.
     */
    String myChannelFlag = "";
    /**
     * Stays "1" until the first my-channel update writes "mcn". It then becomes "0", so that write
     * and the service start happen once per instance.
     */
    String myChannelPending = "1";
    DatabaseHelper myDb;
    /**
     * 0 means the channel is not in myDb and 1 means it is; the favorite click uses this to choose
     * between insert and delete.
     */
    int favoriteState = 0;
    SharedPreferences sharedpreferences;
    /**
     * Becomes "1" in onCreateView when no own channel is stored. The receiver then starts the
     * floating service after it first saves one.
     */
    String needsSetup = "0";
    /**
     * channelName and channelId are empty until the receiver copies them from the page. The length
     * > 3 checks on them gate the clicks and the database work.
     */
    String channelName = "";
    String channelId = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.channel, container, false);

        // Closes the soft keyboard using the window token of the activity's focused view.
        hideKeyboard(getActivity());
        myDb = new DatabaseHelper(getContext());
        coverImage = (ImageView) rootView.findViewById(R.id.imageView2);
        profileImage = (ImageView) rootView.findViewById(R.id.imageView3);
        favoriteButton = (ImageView) rootView.findViewById(R.id.imageView4);
        channelNameView = (TextView) rootView.findViewById(R.id.txtsubt);


        // Any fragment tagged "FRAGMENT_FAVV" is removed before this screen is used.
        Fragment fragmentfavv = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_FAVV");
        if (fragmentfavv != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentfavv).commit();
        }


        subscribersTicker = (TickerView) rootView.findViewById(R.id.txtsubnum);
        // Each ticker gets the digit character list so digit changes animate, and starts with
        // blanks as placeholder text until real values arrive.
        subscribersTicker.setCharacterLists(TickerUtils.provideNumberList());
        subscribersTicker.setText("                   ");
        viewsTicker = (TickerView) rootView.findViewById(R.id.viewsc);
        viewsTicker.setCharacterLists(TickerUtils.provideNumberList());
        viewsTicker.setText("                   ");
        videosTicker = (TickerView) rootView.findViewById(R.id.viewsdD);
        videosTicker.setCharacterLists(TickerUtils.provideNumberList());
        videosTicker.setText("      ");
        shimmerSubscribers = (ShimmerFrameLayout) rootView.findViewById(R.id.fbsk);
        shimmerVideos = (ShimmerFrameLayout) rootView.findViewById(R.id.viewsd);
        shimmerViews = (ShimmerFrameLayout) rootView.findViewById(R.id.viewscc);


        // The receiver stores "mcn" as "[name-=-id]". The default "[0-=-0]" has 7 characters, so
        // it is below 9 and sets needsSetup. A stored value such as "[Foo-=-UC123]" (13
        // characters) leaves needsSetup at "0".
        SharedPreferences preferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        String dataListMyChannels = preferences.getString("mcn", "[0-=-0]");
        if (dataListMyChannels.length() < 9) {
            this.needsSetup = "1";
        }


        // Opens the channel's YouTube page once channelId has more than 3 characters. Before the
        // first update it is "", so a wait message is shown instead. The catch covers
        // startActivity failing when nothing can handle the view intent.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelId.length() > 3) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId)));
                    } catch (Exception unused) {
                        unused.printStackTrace();
                    }
                } else {
                    TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG, TastyToast.INFO);
                }
            }
        });
        // Same behaviour as the avatar click: open the channel page, or ask the user to wait while
        // channelId is not yet known.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelId.length() > 3) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId)));
                    } catch (Exception unused) {
                        unused.printStackTrace();
                    }
                } else {
                    TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG, TastyToast.INFO);
                }
            }
        });
        // Has two modes: in my-channel mode it removes the saved own channel; otherwise it toggles
        // the channel in the favorites database.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses "y".equals so a null flag, left when the argument is missing, simply counts
                // as not my-channel mode.
                if ("y".equals(myChannelFlag)) {
                    try {
                        SweetAlertDialog sDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                        sDialog.setTitleText("Are you Sure")
                                .setContentText("Do you Remove My Channel?")
                                .setConfirmText(" Yes ")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Stops any running FloatingViewService before the saved
                                        // channel is cleared.
                                        try {
                                            Intent intentad = new Intent(getContext(), FloatingViewService.class);
                                            getContext().stopService(intentad);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Cancels notification id 1, then every notification this
                                        // app has posted.
                                        NotificationManager e = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                        e.cancel(1);
                                        e.cancelAll();
                                        // Resets "mcn" to the 7-character default, so the next
                                        // onCreateView sees needsSetup as "1", and turns off the
                                        // "noty" and "flot" flags.
                                        sharedpreferences = getContext().getSharedPreferences("mychndata",Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                        editor.putString("mcn","[0-=-0]");
                                        editor.commit();
                                        editor.putBoolean("noty", false);
                                        editor.commit();
                                        editor.putBoolean("flot", false);
                                        editor.commit();
                                        // Leaves this screen for a search fragment whose "datta"
                                        // argument is "mychn".
                                        Fragment fragmentfav = new search();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("datta", "mychn");
                                        fragmentfav.setArguments(bundle);
                                        FragmentTransaction ftresultb = getFragmentManager().beginTransaction();
                                        ftresultb.replace(R.id.fragment_container, fragmentfav, "mychannel");
                                        ftresultb.commit();

                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                });
                        // With cancelable off, only the Yes and No buttons close the dialog; back
                        // presses and outside taps do not.
                        sDialog.setCancelable(false);
                        sDialog.show();
                    } catch (Exception e) {

                    }


                } else {
                    // The state 0 path saves the channel; the else path removes it.
                    if (favoriteState == 0) {
                        // Both values come from the receiver and stay "" until the page has
                        // reported them, so clicking early shows a warning instead of inserting
                        // empty rows.
                        if ((channelName.length() > 3) && (channelId.length() > 3)) {
                            boolean isInserted = myDb.insertytData(channelId, channelName);
                            if (isInserted) {
                                favoriteState = 1;
                                // A colorPrimary tint marks the saved state; removal resets it to
                                // bckclr.
                                favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);

                                // The avatar is read back from the ImageView once Picasso has
                                // put a BitmapDrawable there; until then its own load saves it.
                                if (favoriteState == 1 && profileImage.getDrawable() instanceof BitmapDrawable) {
                                    // Written to files/ytpx/<channelId>.jpg at JPEG quality 100,
                                    // the same path the Picasso callback and the delete branch
                                    // use.
                                    Bitmap bitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();

                                    File directory = new File(getActivity().getFilesDir(), "ytpx");
                                    directory.mkdirs();
                                    // channelImageFile returns null when the id would place the
                                    // file outside ytpx, and nothing is written in that case.
                                    File mypath = channelImageFile(directory, channelId);
                                    if (mypath != null) {
                                        try {
                                            FileOutputStream fos = new FileOutputStream(mypath);
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                            fos.flush();
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            } else {
                                TastyToast.makeText(getContext(), "Saving Error !", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            }
                        } else {
                            TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG, TastyToast.WARNING);
                        }
                    } else {
                        // Removes the row for channelId. The image file and the state are reset
                        // only if at least one row was deleted; otherwise favoriteState stays 1.
                        Integer deletedRows = myDb.deleteData(channelId);
                        if (deletedRows > 0) {
                            File directory = new File(getActivity().getFilesDir(), "ytpx");
                            File mypath = channelImageFile(directory, channelId);
                            try {
                                if (mypath != null) {
                                    // A null path means the id resolved outside ytpx, so no file
                                    // there is touched.
                                    mypath.delete();
                                }
                            } catch (Exception f) {
                                f.printStackTrace();
                            }
                            favoriteState = 0;
                            favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.bckclr), android.graphics.PorterDuff.Mode.MULTIPLY);
                        }

                    }


                    Cursor res = myDb.getAllData();
                    if (res.getCount() == 0) {
                        res.close();
                        return;
                    }
                    StringBuffer buffer = new StringBuffer();
                    while (res.moveToNext()) {
                        buffer.append("Ids :" + res.getString(0) + "\n");
                        buffer.append("CName :" + res.getString(1) + "\n");
                    }
                    res.close();

                }
            }
        });


        // When offline, the screen is replaced by a fav fragment, and no WebView load or receiver
        // registration happens.
        if (!isNetworkAvailable()) {
            TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO);
            Fragment fragmentfav = new fav();
            fragmentfav.setArguments(new Bundle());
            FragmentTransaction ftresultb = getFragmentManager().beginTransaction();
            ftresultb.replace(R.id.fragment_container, fragmentfav, "fav");
            ftresultb.commit();
        } else {

            // This action string must match the one built in WebAppInterface.showToast, suffix
            // included, or no update reaches the receiver.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name" + broadcastSuffix));

            try {
                // With no arguments, getArguments returns null. The outer catch then leaves
                // channelQuery null and both flags "".
                Bundle bundle = getArguments();
                channelQuery = bundle.getString("message");


                try {
                    // Bundle.getString returns null for a missing key rather than throwing. The
                    // "y".equals checks below therefore treat a missing flag as off.
                    favoriteArg = bundle.getString("fav");
                } catch (Exception b) {
                    b.printStackTrace();
                }
                try {
                    myChannelFlag = bundle.getString("mychn");
                } catch (Exception c) {
                    c.printStackTrace();
                }


            } catch (Exception defa) {
                defa.printStackTrace();
            }

            // In my-channel mode the favorite button shows a delete icon.
            if ("y".equals(myChannelFlag)) {
                favoriteButton.setImageResource(R.drawable.ic_delete_black_24dp);
            }


            // Starts in the saved state, so the first click deletes the row rather than inserting
            // it.
            if ("y".equals(favoriteArg)) {
                favoriteState = 1;
                favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
            }


            webView = (WebView) rootView.findViewById(R.id.webview);

            // channelQuery goes after the "#!/" marker, from which the poll script later reads the
            // id. A null query is concatenated as the text "null".
            webView.loadUrl("https://realtime-counter.example/youtube-realtime/#!/" + channelQuery);
            // "AndroidInterface" is the name POLL_SCRIPT calls, so both must stay the same; a new
            // WebAppInterface starts with validSubscriberCount "0".
            webView.addJavascriptInterface(new WebAppInterface(getContext()), "AndroidInterface");
            WebSettings webSettings = webView.getSettings();

            // Hardware layer from KitKat on, software layer on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // With caching off, every load fetches fresh counts. Images are not rendered in the
            // WebView because the avatar and cover URLs are read from the page and loaded through
            // Picasso.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setLoadsImagesAutomatically(false);
            // Overrides the default user agent with a fixed string for every request.
            webView.getSettings().setUserAgentString("UCWEB/2.0 (MIDP-2.0; U; Adr 4.0.4; en-US; ZTE_U795) U2/1.0.0 UCBrowser/10.7.6.805 U2/1.0.0 Mobile");


            // JavaScript is needed both for the counter page and for the injected polling script.
            webSettings.setJavaScriptEnabled(true);

            // MyWebViewClient starts polling after the page finishes, and MyWebChromeClient
            // absorbs the alerts the poll makes each second.
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new MyWebChromeClient());
        }


        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {

        // Polls the page every second and hands its contents to the JavaScript interface
        @Override
        public void onPageFinished(WebView webView, String str) {
            webView.loadUrl(POLL_SCRIPT);
        }

        /**
         * Any load error reported through this callback replaces the screen with a fav fragment.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Fragment fragmentfav = new fav();
            fragmentfav.setArguments(new Bundle());
            FragmentTransaction ftresultb = getFragmentManager().beginTransaction();
            ftresultb.replace(R.id.fragment_container, fragmentfav, "fav");
            ftresultb.commit();

        }

    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The poll wraps each showToast call in alert(). Confirming at once and returning true
            // marks the alert as handled, so no dialog appears every second.
            result.confirm();
            return true;
        }

    }


    /**
     * Its annotated methods run on a WebView thread, not the main thread. showToast therefore only
     * parses the string and hands the results to the main thread by broadcast.
     */
    public class WebAppInterface {
        Context mContext;
        /**
         * subscriberText holds the latest cleaned odometer text. validSubscriberCount holds the
         * last all-digit value, so a poll that yields no digits shows the previous count, or "0"
         * before any valid one.
         */
        String subscriberText = "";
        String validSubscriberCount = "0";

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showAndroidVersion(String version) {
        }


        @JavascriptInterface
        public int getAndroidVersion() {
            // Gives page scripts the device API level.
            return Build.VERSION.SDK_INT;
        }

        /**
         * Expects ">>>name<<<id!!!profile###cover:::innerText;;;subscriberHTML]]]" as built by
         * POLL_SCRIPT. For example, ">>>Foo<<<UC1!!!p.jpg###c.jpg:::text;;;html]]]" yields name
         * "Foo", id "UC1", profile "p.jpg" and cover "c.jpg". Each lazy DOTALL pattern may span
         * newlines, and each while loop keeps the last match.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            String regex = ">>>(.*?)<<<";
            int flag = Pattern.DOTALL;
            Pattern pattern = Pattern.compile(regex, flag);
            Matcher matcher = pattern.matcher(toast);
            String channel_name = "";
            while (matcher.find()) {
                channel_name = matcher.group(1);
            }
            regex = "<<<(.*?)!!!";
            flag = Pattern.DOTALL;
            pattern = Pattern.compile(regex, flag);
            matcher = pattern.matcher(toast);
            String channel_id = "";
            while (matcher.find()) {
                channel_id = matcher.group(1);
            }
            regex = "!!!(.*?)###";
            flag = Pattern.DOTALL;
            pattern = Pattern.compile(regex, flag);
            matcher = pattern.matcher(toast);
            String profile_pic = "";
            while (matcher.find()) {
                profile_pic = matcher.group(1);
            }

            regex = "###(.*?):::";
            flag = Pattern.DOTALL;
            pattern = Pattern.compile(regex, flag);
            matcher = pattern.matcher(toast);
            String cover_pic = "";
            while (matcher.find()) {
                cover_pic = matcher.group(1);
            }

            regex = ":::(.*?);;;";
            flag = Pattern.DOTALL;
            pattern = Pattern.compile(regex, flag);
            matcher = pattern.matcher(toast);
            // Unlike the other fields, which stay "" when their markers are absent, the page text
            // falls back to the whole message.
            String yt_txt = toast;
            while (matcher.find()) {
                yt_txt = matcher.group(1);
            }

            regex = ";;;(.*?)]]]";
            flag = Pattern.DOTALL;
            pattern = Pattern.compile(regex, flag);
            matcher = pattern.matcher(toast);
            String yt_sub = "";
            while (matcher.find()) {
                yt_sub = matcher.group(1);
            }

            // subex turns the subscriber HTML into a grouped number string such as "1,234,567".
            String subscriber_count = subex(yt_sub);

            String alternate_regex = Pattern.quote(channel_name) + "(.*?)Subscribers";
            int altmod = Pattern.DOTALL;
            Pattern altpat = Pattern.compile(alternate_regex, altmod);
            Matcher altmat = altpat.matcher(yt_txt);
            while (altmat.find()) {
            }


            // Views is the text between "Twitter" and "Views" in the page text, with line breaks
            // removed. For example, "Twitter\n1,234\nViews\n56\nVideos" gives "1,234" here and
            // "56" for videos below.
            String alternate_regex2 = "Twitter(.*?)Views";
            int altmod2 = Pattern.DOTALL;
            Pattern altpat2 = Pattern.compile(alternate_regex2, altmod2);
            Matcher altmat2 = altpat2.matcher(yt_txt);
            String views_count = "";
            while (altmat2.find()) {
                views_count = altmat2.group(1).replace("\n", "").replace("\r", "");
            }


            String alternate_regex3 = "Views(.*?)Videos";
            int altmod3 = Pattern.DOTALL;
            Pattern altpat3 = Pattern.compile(alternate_regex3, altmod3);
            Matcher altmat3 = altpat3.matcher(yt_txt);
            String videos_count = "";
            while (altmat3.find()) {
                videos_count = altmat3.group(1).replace("\n", "").replace("\r", "");
            }


            // The action must equal the one registered in onCreateView, including the
            // broadcastSuffix.
            Intent intent = new Intent("custom-event-name" + broadcastSuffix);

            // These keys are read back by mMessageReceiver, so a renamed key must change in both
            // places.
            intent.putExtra("id", channel_id)
                    .putExtra("ppix", profile_pic)
                    .putExtra("cpix", cover_pic)
                    .putExtra("ynm", channel_name)
                    .putExtra("sub", subscriber_count)
                    .putExtra("views", views_count)
                    .putExtra("videos", videos_count);


            // The broadcast is queued and delivered to the receiver on the main thread after this
            // method returns.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


        }

        /**
         * Collects the text of every "odometer-value" span, joins them and keeps digits only. For
         * example, spans "1", "2" and "3" give "[1, 2, 3]", then "[123]" after removing commas and
         * spaces, then "123" after removing bracket punctuation.
         */
        private String subex(String yt_subss) {
            List<String> matchList = new ArrayList<String>();
            String regex = "\"odometer-value\">(.*?)</span>";
            int flag = Pattern.DOTALL;
            Pattern pattern = Pattern.compile(regex, flag);
            Matcher matcher = pattern.matcher(yt_subss);
            while (matcher.find()) {
                matchList.add(matcher.group(1));
            }


            // A List's string form puts ", " between items and wraps them in square brackets; the
            // three replacements undo exactly that.
            subscriberText = matchList + "";
            subscriberText = subscriberText.replaceAll(",", "");
            subscriberText = subscriberText.replaceAll(" ", "");
            subscriberText = subscriberText.replaceAll("[\\p{Ps}\\p{Pe}]", "");

            // If there were no spans, the result is "" and fails this test, so the previous valid
            // count is kept.
            if (subscriberText.matches("[0-9]+")) {
                validSubscriberCount = subscriberText;
            }

            // validSubscriberCount is "0" or all digits, so it parses as a double. "#,###" then
            // groups it, e.g. 1234567 becomes "1,234,567", using the default locale's grouping
            // separator.
            double m = 0;
            DecimalFormat formatter = null;
            try {
                m = Double.parseDouble(validSubscriberCount);
                formatter = new DecimalFormat("#,###");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String formattedTextSubscribers = null;
            try {
                formattedTextSubscribers = formatter.format(m);
            } catch (Exception e) {
                formattedTextSubscribers = validSubscriberCount;
            }


            return formattedTextSubscribers;
        }
    }

    /**
     * Runs on the main thread for each poll result. It updates the screen, and on the first good
     * result it unlocks the favorite button and ends the loading look.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            if (!isNetworkAvailable()) {
                TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO);
            }

            // showToast puts all seven extras as non-null strings, so the contains and length
            // calls below act on real strings.
            String id = intent.getStringExtra("id");
            String profilePic = intent.getStringExtra("ppix");
            String coverPic = intent.getStringExtra("cpix");
            String name = intent.getStringExtra("ynm");
            String subscriberCount = intent.getStringExtra("sub");
            String views = intent.getStringExtra("views");
            String videos = intent.getStringExtra("videos");

            String words[];
            // split takes a regex, so the dot matches any character. For example,
            // "abc.LiveTwitter123" splits into "abc" and "123", and the text after the match is
            // kept.
            if (views.contains(".LiveTwitter")) {
                words = views.split(".LiveTwitter");
                views = words[1];
            }


            // A profile URL containing "/icon.png" sends the update to the else branch, which
            // reloads the counter page instead of showing this data.
            if (!profilePic.contains("/icon.png")) {


                channelNameView.setText(name);

                // A value of 16 or more characters leaves its ticker at the previous text.
                if (subscriberCount.length() < 16) {
                    subscribersTicker.setText(subscriberCount);
                }
                if (views.length() < 16) {
                    viewsTicker.setText(views);
                }
                if (videos.length() < 16) {
                    videosTicker.setText(videos);
                }



                // The click handlers read these copies when opening the channel or saving it.
                channelName = name;
                channelId = id;

                // In my-channel mode the first update stores "mcn" as "[name-=-id]", e.g.
                // "[Foo-=-UC123]". The floating service is started only when needsSetup was set in
                // onCreateView.
                if ("y".equals(myChannelFlag)) {
                    if (myChannelPending == "1") {
                        myChannelPending = "0";

                        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
                        //Editor is the one you need to edit the file
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        //access it like a map
                        editor.putString("mcn", "[" + channelName + "-=-" + channelId + "]");
                        //save changes you made.
                        editor.commit();

                        if (needsSetup == "1") {
                            startFloatingService();
                        }


                    }


                } else {
                    // Outside my-channel mode, a channel already in myDb gets its stored name
                    // refreshed and is shown as saved, even when it was opened without the "fav"
                    // argument.
                    if ((channelName.length() > 3) && (channelId.length() > 3)) {
                        if (myDb.checkifexist(channelId)) {
                            myDb.updateData(channelId, channelName);
                            favoriteState = 1;
                            favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }

                // The favorite button's visibility acts as a once-only flag. After this block
                // makes it visible, later updates skip the shimmer and styling work.
                if ((channelName.length() > 3) && (channelId.length() > 3)) {
                    if (favoriteButton.getVisibility() != View.VISIBLE) {

                        // Base alpha 1 with intensity 0 leaves the content fully opaque with no
                        // highlight, and the shimmer is then stopped.
                        shimmerSubscribers.setShimmer(new Shimmer.AlphaHighlightBuilder().setBaseAlpha(1).setIntensity(0).build());
                        shimmerSubscribers.stopShimmer();
                        shimmerSubscribers.clearAnimation();
                        shimmerViews.setShimmer(new Shimmer.AlphaHighlightBuilder().setBaseAlpha(1).setIntensity(0).build());
                        shimmerViews.stopShimmer();
                        shimmerViews.clearAnimation();
                        shimmerVideos.setShimmer(new Shimmer.AlphaHighlightBuilder().setBaseAlpha(1).setIntensity(0).build());
                        shimmerVideos.stopShimmer();
                        shimmerVideos.clearAnimation();



                        favoriteButton.setVisibility(View.VISIBLE);
                        // Removing the placeholder backgrounds and setting the text colour finish
                        // the switch from loading look to loaded look.
                        coverImage.setBackgroundResource(0);
                        profileImage.setBackgroundResource(0);
                        channelNameView.setBackgroundResource(0);
                        subscribersTicker.setBackgroundResource(0);
                        viewsTicker.setBackgroundResource(0);
                        videosTicker.setBackgroundResource(0);
                        channelNameView.setTextColor(Color.parseColor("#656565"));
                        subscribersTicker.setTextColor(Color.parseColor("#656565"));
                        viewsTicker.setTextColor(Color.parseColor("#656565"));
                        videosTicker.setTextColor(Color.parseColor("#656565"));
                    }

                }


                // URLs containing the literal on this line are not loaded. avatarLoaded makes sure
                // the avatar is requested once.
                if (!profilePic.contains("counter-images.example")) {
                    if (avatarLoaded == 0) {
                        avatarLoaded = 1;



                        // When the load succeeds, the avatar is saved to ytpx/<channelId>.jpg
                        // whether or not the channel is a favorite; the favorite click's delete
                        // branch removes that file.
                        Picasso.with(getContext()).load(profilePic).into(profileImage, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Bitmap bitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();

                                File directory = new File(profileImage.getContext().getFilesDir(), "ytpx");
                                directory.mkdirs();
                                // channelId is read when the callback runs, i.e. the value from
                                // the latest update at that time.
                                File mypath = channelImageFile(directory, channelId);
                                if (mypath != null) {
                                    try {
                                        FileOutputStream fos = new FileOutputStream(mypath);
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onError() {

                            }
                        });



                    }

                }
                // The cover is loaded at most once, guarded by coverLoaded, and is not written to
                // disk.
                if (!coverPic.contains("counter-images.example")) {
                    if (coverLoaded == 0) {
                        coverLoaded = 1;
                        Picasso.with(getContext()).load(coverPic).into(coverImage);
                    }
                }

            } else {
                Log.w("loggg", "!!! logg ok icon error");
                TastyToast.makeText(getContext(), "Bad Network Please Wait", TastyToast.LENGTH_LONG, TastyToast.INFO);
                // Reloads the same query. loadCounterPage registers a new WebAppInterface, whose
                // validSubscriberCount starts again at "0".
                loadCounterPage(channelQuery);

            }


        }
    };


    /**
     * Returns <directory>/<id>.jpg only if its canonical path stays inside directory; otherwise,
     * or on an IOException, returns null. For example, id "UC123" gives ytpx/UC123.jpg, while an
     * id like "../x" resolves outside and gives null.
     */
    private File channelImageFile(File directory, String id) {
        File file = new File(directory, id + ".jpg");
        try {
            String base = directory.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when there is an active network that reports itself connected; false when there is no
     * active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Repeats the WebView setup from onCreateView. It also installs a fresh interface and clients,
     * so polling starts again when the reloaded page finishes.
     */
    private void loadCounterPage(String channelQuery) {
        webView = (WebView) rootView.findViewById(R.id.webview);

        webView.loadUrl("https://realtime-counter.example/youtube-realtime/#!/" + channelQuery);
        webView.addJavascriptInterface(new WebAppInterface(getContext()), "AndroidInterface");
        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setUserAgentString("UCWEB/2.0 (MIDP-2.0; U; Adr 4.0.4; en-US; ZTE_U795) U2/1.0.0 UCBrowser/10.7.6.805 U2/1.0.0 Mobile");


        webSettings.setJavaScriptEnabled(true);


        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Sets "noty" and "flot" to true, then stops any running FloatingViewService before deciding
     * whether to start it again.
     */
    private void startFloatingService() {
        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        //Editor is the one you need to edit the file
        SharedPreferences.Editor editor = sharedpreferences.edit();
        //access it like a map
        editor.putBoolean("noty", true);
        //save changes you made.
        editor.commit();

        editor.putBoolean("flot", true);
        editor.commit();


        try {
            Intent intentad = new Intent(getContext(), FloatingViewService.class);
            getContext().stopService(intentad);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From API 23 on, drawing over other apps needs permission. Without it, the settings
        // screen is opened and the service is not started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            // ask for setting
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
        } else {
            SharedPreferences preferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
            String dataListMyChannels = preferences.getString("mcn", "[0-=-0]");
            // Starts the service only when "mcn" holds more than 9 characters. For example,
            // "[Foo-=-UC123]" (13) starts it, while the 7-character default does not.
            if (dataListMyChannels.length() > 9) {
                getContext().startService(new Intent(getContext(), FloatingViewService.class));
            }
        }

    }


    /**
     * Removes each fragment in the activity's manager in its own transaction; any exception is
     * printed and the loop stops.
     */
    public void removeAllFragments() {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            List<Fragment> fragList = fm.getFragments();
            for (Fragment fragment1 : fragList) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment1).commit();
            }
        } catch (Exception de) {
            de.printStackTrace();
        }
    }

    /**
     * Static, so any activity can be passed in; flag 0 requests hiding with no extra conditions.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * destroyWebView stops the page and its poll before the receiver is unregistered, so no
     * further updates reach views being torn down. The outer catch makes sure super.onDestroy
     * still runs if any step throws.
     */
    @Override
    public void onDestroy() {
        try {

            destroyWebView();
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
            try {
                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();


    }

    /**
     * Each step has its own try, so a failure, including a null webView when the offline path
     * skipped setup, does not skip the steps after it.
     */
    public void destroyWebView() {

        try {
            webView.removeAllViews();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Loading a blank page replaces the counter page, which ends its script timer before
            // the WebView is destroyed.
            webView.loadUrl("about:blank");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Clearing the field lets later calls see that no live WebView is held.
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
