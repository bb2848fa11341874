/*
 * Shows live subscriber, view and video counts for one channel by loading a counter web page into
 * a WebView and scraping it. After the page finishes loading, an injected script polls it every
 * second and passes a marker-delimited string to WebAppInterface.showToast. That method splits the
 * string with regexes and sends a local broadcast whose action carries this instance's random
 * suffix. mMessageReceiver applies each broadcast to the tickers, title and images, updates the
 * favourites table or the stored "my channel" preference, and reloads the page when the scrape
 * looks incomplete. If there is no network or the page fails to load, the fragment swaps itself
 * for the favourites list.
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
import com.squareup.picasso.Callback;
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
 * The click handlers, the broadcast receiver and the WebView callbacks all share its fields, so
 * state set by one broadcast (channelName, channelId, favorited) is what the favourite button acts
 * on later.
 */
public class cchannel extends Fragment {

    private ImageView channelImageView;
    private ImageView profileImageView;
    private ImageView favoriteImageView;
    private Button butt;
    /**
     * Being static, it holds the title view of whichever instance of this fragment ran
     * onCreateView most recently.
     */
    static TextView channelTitleView ;

    String channelQuery;
    WebView webView;
    DatabaseHelper myDb;
    public View rootView;
    /**
     * A value from 0 to 99999, fixed per instance, appended to the broadcast action so that this
     * instance's receiver listens only for its own bridge's broadcasts.
     */
    final int broadcastSuffix = new Random().nextInt(100000);

    /**
     * Set from the "fav" argument. "y" marks the channel as already favourited when the screen
     * opens.
     */
    String favArg = "";
    /**
     * Set from the "mychn" argument. "y" switches the screen to "my channel" mode, where the
     * favourite button becomes a remove button and loaded data is stored in preferences instead of
     * the database.
     */
    String myChannelArg = "";
    /**
     * Starts as "1" and drops to "0" after the first save of the "mcn" preference, so the channel
     * is written once per fragment and not on every poll.
     */
    String myChannelSaved = "1";
    SharedPreferences sharedpreferences;

    /**
     * 1 while the channel counts as favourited (in the database or passed in as such), 0
     * otherwise. The favourite button toggles on this value.
     */
    int favorited = 0;

    /**
     * Becomes "1" when the stored "mcn" value was shorter than 9 characters at creation. The
     * default "[0-=-0]" has 7 characters, so a device with no saved channel counts as needing
     * setup.
     */
    String setupNeeded = "0";

    /**
     * Both stay empty until the first usable broadcast. Throughout the fragment, a length of 3 or
     * less means "not loaded yet".
     */
    String channelName = "";
    String channelId = "";
    TickerView subscribersTicker;
    TickerView viewsTicker;
    TickerView videosTicker;

    ShimmerFrameLayout subsShimmer;
    ShimmerFrameLayout videosShimmer;
    ShimmerFrameLayout viewsShimmer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.channel, container, false);
        hideKeyboard(getActivity());
        myDb = new DatabaseHelper(getContext());

        channelImageView = (ImageView) rootView.findViewById(R.id.imageView2);
        profileImageView = (ImageView) rootView.findViewById(R.id.imageView3);
        favoriteImageView = (ImageView) rootView.findViewById(R.id.imageView4);
        channelTitleView = (TextView) rootView.findViewById(R.id.txtsubt);
        subscribersTicker = (TickerView) rootView.findViewById(R.id.txtsubnum);
        // The number character list lets the ticker animate digit by digit. The blank strings only
        // reserve width until real counts arrive.
        subscribersTicker.setCharacterLists(TickerUtils.provideNumberList());
        subscribersTicker.setText("                   ");

        viewsTicker = (TickerView) rootView.findViewById(R.id.viewsc);
        viewsTicker.setCharacterLists(TickerUtils.provideNumberList());
        viewsTicker.setText("                   ");
        videosTicker = (TickerView) rootView.findViewById(R.id.viewsdD);
        videosTicker.setCharacterLists(TickerUtils.provideNumberList());
        videosTicker.setText("      ");
        subsShimmer = rootView.findViewById(R.id.fbsk);
        videosShimmer = rootView.findViewById(R.id.viewsd);
        viewsShimmer = rootView.findViewById(R.id.viewscc);

        // This check runs once, at creation, so a channel saved later by this same fragment does
        // not change setupNeeded.
        SharedPreferences prefs = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("mcn", "[0-=-0]");
        if (restoredText.length() < 9 ) {
            setupNeeded = "1";
        }

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // channelId is filled in only by the receiver, so before the first usable
                // broadcast the tap shows a wait message instead of opening the channel page.
                if (channelId.length() > 3 ) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG,TastyToast.INFO);
                }
            }

        }) ;

        channelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as the profile image: the channel page opens only once an id longer
                // than 3 characters has arrived.
                if (channelId.length() > 3 ) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG,TastyToast.INFO);
                }

            }

        });

        favoriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In "my channel" mode the button removes the stored channel after a confirmation
                // dialog. Otherwise it adds or removes the channel from the favourites database.
                if ("y".equals(myChannelArg)) {
                    try{ SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("Are you Sure")
                                .setContentText("Do you Remove My Channel?")
                                .setConfirmText(" Yes ")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        // Stops the floating counter service first, so it does not
                                        // keep showing a channel that is being removed.
                                        try {
                                            Intent serviceIntent = new Intent(getContext(), FloatingViewService.class);
                                            getContext().stopService(serviceIntent);
                                        }    catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        NotificationManager notificationManager=(NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(1);
                                        notificationManager.cancelAll();
                                        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                        // Resetting "mcn" to the 7-character default makes later
                                        // creations see setupNeeded as "1". Each commit writes the
                                        // edits made so far, so the last commit saves all three
                                        // values.
                                        editor.putString("mcn", "[0-=-0]");
                                        editor.commit();
                                        editor.putBoolean("noty", false);
                                        editor.commit();
                                        editor.putBoolean("flot", false);
                                        editor.commit();

                                        // Sends the user to the search screen with "datta" set to
                                        // "mychn" to pick a new channel.
                                        Fragment newFragment = new search();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("datta", "mychn");
                                        newFragment.setArguments(bundle);
                                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                        transaction.replace(R.id.fragment_container, newFragment, "mychannel");
                                        transaction.commit();
                                        sDialog.dismissWithAnimation();

                                    }
                                })
                                .setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();

                                    }
                                });
                        pDialog.setCancelable(false);
                        // Any failure while building or showing the dialog is swallowed, so the
                        // tap simply has no effect.
                        pDialog.show();}
                    catch (Exception e){

                    }
                } else {
                    // 0 means the tap adds the channel, 1 means it removes it.
                    if (favorited == 0) {


                        // Both values come from the receiver, so a tap before the page has
                        // reported a channel is refused with a warning.
                        if (channelName.length() > 3 && channelId.length() > 3 ) {
                            if (myDb.insertytData(channelId , channelName ) ) {
                                favorited = 1;
                                favoriteImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);

                                if(favorited == 1 && profileImageView.getDrawable() instanceof BitmapDrawable) {
                                    // Saves the shown profile picture as ytpx/<channelId>.jpg, so
                                    // the favourites list can show it offline; a picture still
                                    // loading is saved by its own load.
                                    Bitmap bmp = ((BitmapDrawable)profileImageView.getDrawable()).getBitmap();
                                    File myDir = new File(getActivity().getFilesDir(), "ytpx");
                                    myDir.mkdirs();
                                    String fname = channelId + ".jpg";
                                    File file = new File(myDir, fname);
                                    try {
                                        // The canonical-path check keeps the file inside ytpx even
                                        // if channelId contains path parts such as "../". When the
                                        // check fails, nothing is written.
                                        if (isInsideDir(myDir, file)) {
                                            FileOutputStream out = new FileOutputStream(file);
                                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            out.flush();
                                            out.close();
                                        }


                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }

                            } else {

                                TastyToast.makeText(getContext(), "Saving Error !", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                            }

                        } else {
                            TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG,TastyToast.WARNING);
                        }




                    } else {
                        // The state is only cleared when at least one row was actually removed. If
                        // the delete removes nothing, the icon stays coloured and favorited stays
                        // 1.
                        if (myDb.deleteData(channelId) > 0) {
                            File myDir = new File(getActivity().getFilesDir(), "ytpx");
                            String fname = channelId + ".jpg";
                            File file = new File(myDir, fname);
                            try {
                                if (isInsideDir(myDir, file)) {
                                    // The same containment check guards the delete, so only a file
                                    // inside ytpx can be removed.
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            favorited = 0;
                            favoriteImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.bckclr), android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                    }


                    // The cursor is closed on both paths, including the early return when the
                    // table is empty.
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

        }) ;



        // When offline, neither the receiver is registered nor the page loaded, so webView stays
        // null. The teardown in onDestroy catches the resulting exceptions step by step.
        if(!isNetworkAvailable()) {
            TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO);
            Fragment newFragment = new fav();
            Bundle bundle = new Bundle();
            newFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment, "fav");
            transaction.commit();
        } else {

        // The action name must match the one WebAppInterface sends, including the random suffix.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name" + broadcastSuffix));
         try {
            // A missing arguments bundle throws here and is caught, leaving channelQuery null and
            // both mode strings empty. Missing keys give null, which the "y".equals checks treat
            // as "no".
            Bundle arguments = getArguments();
            channelQuery = arguments.getString("message");
                try {
                    favArg = arguments.getString("fav");
                 } catch(Exception e) {
             e.printStackTrace();
             }
            try {
                myChannelArg = arguments.getString("mychn");
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }




        if ("y".equals(myChannelArg)) {
            favoriteImageView.setImageResource(R.drawable.ic_delete_black_24dp);
        }

        // Pre-colours the icon so the toggle starts in the "remove" state without waiting for the
        // database check in the receiver.
        if ("y".equals(favArg)) {
            favorited = 1;
            favoriteImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        }

         // The query becomes the URL fragment after "#!/". The injected script reads it back from
         // the page URL and reports it as the channel id.
         loadCounterPage(channelQuery);

    }

        return rootView;
    }

    /**
     * Hides the soft keyboard left open by a previous screen. A throwaway View supplies a window
     * token when nothing has focus.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Points the fragment's single WebView at the counter page for the given query. The receiver
     * calls it again to reload when a scrape comes back with the placeholder icon.
     */
    private void loadCounterPage (String cod) {
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.loadUrl("https://realtime-counter.example/youtube-realtime/#!/" + cod);
        // Exposes WebAppInterface to page scripts as "AndroidInterface". The polling script calls
        // showToast on it.
        webView.addJavascriptInterface(new WebAppInterface(getContext()), "AndroidInterface");
        WebSettings wvset = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The page is always fetched fresh and its images are not loaded automatically. The images
        // shown come from the scraped URLs, loaded through Picasso.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setUserAgentString("UCWEB/2.0 (MIDP-2.0; U; Adr 4.0.4; en-US; ZTE_U795) U2/1.0.0 UCBrowser/10.7.6.805 U2/1.0.0 Mobile");
        wvset.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());


    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * The message the script builds is: ">>>" name "<<<" id "!!!" profile URL "###" cover URL
         * ":::" page text ";;;" subscriber markup "]]]". showToast splits on exactly these
         * markers, so the two sides must change together. Because this runs on every page finish,
         * each load installs another interval timer.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Polls the page every second and hands the scraped channel data to AndroidInterface
            view.loadUrl("javascript:var timerVar = setInterval (function() " +
                    "{showAlert(); }, 1000);" +
                     "function showAlert()" +
                    "{var ssub = document.body.innerHTML;" +
                    "var mySubString = ssub.substring(ssub.lastIndexOf(\"yt_subs\") + 1, ssub.lastIndexOf(\"Subscribers\")); " +
                    "var pnm = document.getElementById('yt_name').textContent;" +

                    "var id = window.location.href.split(\"/#!/\")[1];" +
                    "var ytxt = document.body.innerText;" +
                    "var propic = document.getElementById(\"yt_profile\").src;" +
                    "var covpic = document.getElementById(\"yt_cover\").src;" +
                    "alert(AndroidInterface.showToast(\">>>\" + pnm +\"<<<\" + id + \"!!!\" + propic + \"###\" + covpic + \":::\" + ytxt + \";;;\"+ mySubString + \"]]]\"))}");
        }


        /**
         * Any load error replaces this screen with the favourites list, through the same
         * transaction used by the offline check in onCreateView.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Fragment newFragment = new fav();
            Bundle bundle = new Bundle();
            newFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment, "fav");
            transaction.commit();


                }



    }


    /**
     * The script wraps its bridge call in alert(). This handler logs the alert text and confirms
     * it, and returning true marks it as handled, so no dialog appears once a second.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d("LogTag", message);
            result.confirm();
            return true;
        }
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Both values outlive each call. subscriberDigits keeps the last all-digit count, so a
         * poll with unreadable markup repeats the previous number.
         */
        String subscriberText = "";
        String subscriberDigits = "0";


        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public int getAndroidVersion() {
            return Build.VERSION.SDK_INT;
        }


        /**
         * Each marker pair is searched with DOTALL so values may span lines. The while loops keep
         * the last match, and any field whose markers are absent stays "".
         */
        @JavascriptInterface
        public void showToast(String toast) {
            String yname;
            Pattern ynm = Pattern.compile(">>>(.*?)<<<", Pattern.DOTALL);
            yname = "";
            Matcher nm = ynm.matcher(toast);
            while (nm.find()) {
                yname = nm.group(1);
            }

            String yid;
            Pattern idy = Pattern.compile("<<<(.*?)!!!", Pattern.DOTALL);
            yid = "";
            Matcher ig = idy.matcher(toast);
            while (ig.find()) {
                yid = ig.group(1);
            }

            String profilePic;
            Pattern ymt = Pattern.compile("!!!(.*?)###", Pattern.DOTALL);
            profilePic = "";
            Matcher m = ymt.matcher(toast);
            while (m.find()) {
                profilePic = m.group(1);
            }

            String coverPic;
            Pattern icn = Pattern.compile("###(.*?):::", Pattern.DOTALL);
            coverPic = "";
            Matcher ycc = icn.matcher(toast);
            while (ycc.find()) {
                coverPic = ycc.group(1);
            }

            String pageText;
            Pattern pmt = Pattern.compile(":::(.*?);;;", Pattern.DOTALL);
            // Unlike the other fields, pageText defaults to the whole message, so the views and
            // videos searches still run against something when the ":::"…";;;" markers are
            // missing.
            pageText = toast;
            Matcher p = pmt.matcher(pageText);
            while (p.find()) {
                pageText = p.group(1);
            }

            String subscriberMarkup;
            Pattern shy = Pattern.compile(";;;(.*?)]]]", Pattern.DOTALL);
            subscriberMarkup = "";
            Matcher gh = shy.matcher(toast);
            while (gh.find()) {
                subscriberMarkup = gh.group(1);
            }

            String subscriberCount = subex(subscriberMarkup);

            Pattern subb = Pattern.compile(Pattern.quote(yname) + "(.*?)Subscribers", Pattern.DOTALL);

            Matcher ss = subb.matcher(pageText);
            while (ss.find()) {
            }


            // Views are taken as the text between the fixed marker word and "Views" in the page
            // text, with line breaks removed. The last match wins, and the result is empty when
            // the markers are absent.
            String viewsCount;
            Pattern vs = Pattern.compile("Twitter(.*?)Views", Pattern.DOTALL);
            viewsCount = "";
            Matcher vc = vs.matcher(pageText);
            while (vc.find()) {
                viewsCount = vc.group(1).replace("\n", "").replace("\r", "");
            }

            // Videos are the text between "Views" and "Videos". For example,
            // "Views\n1,234\nVideos" yields "1,234".
            String videosCount;
            Pattern vd = Pattern.compile("Views(.*?)Videos", Pattern.DOTALL);
            videosCount = "";
            Matcher vdd = vd.matcher(pageText);
            while (vdd.find()) {
                videosCount = vdd.group(1).replace("\n", "").replace("\r", "");
            }


            // The action must equal the one registered in onCreateView, including broadcastSuffix,
            // or mMessageReceiver never fires.
            Intent intent = new Intent("custom-event-name" + broadcastSuffix);

            intent.putExtra("id", yid);
            intent.putExtra("ppix", profilePic);
            intent.putExtra("cpix", coverPic);
            intent.putExtra("ynm", yname);
            intent.putExtra("sub", subscriberCount);
            intent.putExtra("views", viewsCount);
            intent.putExtra("videos", videosCount);

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }



        @JavascriptInterface
        public void showAndroidVersion(String versionName) {
        }


        /**
         * Builds the subscriber count from the page's odometer markup. Each "odometer-value"
         * span's text is collected in order and the pieces are joined into one number.
         */
        private String subex(final String p) {
            String subs;
            List<String> shi = new ArrayList<>();
            Pattern shy = Pattern.compile("\"odometer-value\">(.*?)</span>", Pattern.DOTALL);
            Matcher gh = shy.matcher(p);
            while (gh.find()) {
                shi.add(gh.group(1));
            }
            subscriberText = shi + "".replaceAll("^0-9", "");
            // The list's toString gives "[1, 2, 3]". Removing commas, spaces and bracket
            // characters (\p{Ps}/\p{Pe}) leaves "123".
            subscriberText = (subscriberText.replaceAll(",", ""));
            subscriberText = (subscriberText.replaceAll(" ", ""));
            subscriberText = (subscriberText.replaceAll("[\\p{Ps}\\p{Pe}]", ""));

            // Only an all-digit result is accepted. An empty list gives "" after stripping, so the
            // previous subscriberDigits is kept.
            if (subscriberText.matches("[0-9]+")) {
                subscriberDigits = subscriberText;

            }

            // Formats with grouping. For example, "1234567" parses to 1234567.0 and becomes
            // "1,234,567". If parsing fails, df stays null, format throws, and the catch below
            // returns the raw digits.
            double myNumber = 0;
            DecimalFormat df = null;
            try {
                myNumber = Double.parseDouble(subscriberDigits);
                df = new DecimalFormat("#,###");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            try {

                subs = df.format(myNumber);

            } catch (Exception e) {
                subs = subscriberDigits;
            }

            return subs;
        }
    }


    /**
     * Request code for the overlay-permission settings screen opened by startFloatingView.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;

    /**
     * Turns on the "noty" and "flot" preferences, stops any running floating service, then either
     * asks for the overlay permission (API 23 and up without it) or restarts the service.
     */
    private void startFloatingView() {
        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editora = sharedpreferences.edit();
        editora.putBoolean("noty", true);
        editora.commit();
        editora.putBoolean("flot", true);
        editora.commit();



        try {
            getContext().stopService(new Intent(getContext(), FloatingViewService.class));
        } catch (Exception e) {
            e.printStackTrace();

        }

        //check if the application has draw over other apps permission or not?
        //this permission is by default available for API<23. But for API > 23
        //you have to ask for the permission in runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            //If the draw over permission is not available open the settings screen
            //to grant the permission.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
        } else {
            SharedPreferences prefs = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("mcn", "[0-=-0]");
            // The service starts only when a real channel is stored. Since the saved form is "[" +
            // name + "-=-" + id + "]", the 7-character default never passes, while a name and id
            // of 2 characters each give exactly 9, which also does not pass.
            if (restoredText.length() > 9 ) {
            //Start the service
            getContext().startService(new Intent(getContext(), FloatingViewService.class));
            }
        }
    }



    /**
     * Tears down the WebView, unregisters the receiver and removes the fragment. The outer catch
     * ensures super.onDestroy() still runs if any of these throws.
     */
    @Override
    public void onDestroy() {
        try{
            destroyWebView();
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
            try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


    /**
     * Loads a blank page, pauses, then destroys the WebView and clears the reference. Each step
     * has its own try, so a failure in one step (including a null webView when the page was never
     * loaded) does not skip the rest.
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

        try{
            webView.clearCache(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            webView.loadUrl("about:blank");
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            webView.onPause();
        }catch (Exception e) {
            e.printStackTrace();
        }
        try{
            webView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            webView.destroyDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on each broadcast from showToast, about once a second while the page is open. It drives
     * all visible updates and the one-time steps guarded by flags and visibility.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isNetworkAvailable()) {
                TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO);

            }

          // get all the data from the intent
          String yid = intent.getStringExtra("id");
          String profilePic = intent.getStringExtra("ppix");
          String coverPic = intent.getStringExtra("cpix");
          String yname = intent.getStringExtra("ynm");
          String subscriberCount = intent.getStringExtra("sub");
          String viewsCount = intent.getStringExtra("views");
          String videosCount = intent.getStringExtra("videos");

          // When the views text contains this marker, only the part after its first occurrence (up
          // to any second one) is kept.
          if (viewsCount.contains(".LiveTwitter")){
              viewsCount = viewsCount.split(".LiveTwitter")[1];
          }



                // A profile URL ending in the placeholder icon means the page has not filled in
                // the channel yet. In that case the page is reloaded instead of showing partial
                // data.
                if (!profilePic.contains("/icon.png")) {
                    channelTitleView.setText(yname);

                    // The 16-character limit keeps the tickers from showing long text when a
                    // marker search fails. "1,234,567,890" has 13 characters and passes.
                    if ( subscriberCount.length() < 16 ) {
                        subscribersTicker.setText(subscriberCount);
                    }
                    if ( viewsCount.length() < 16 ) {
                        viewsTicker.setText(viewsCount);
                    }
                     if ( videosCount.length() < 16 ) {
                        videosTicker.setText(videosCount);
                    }

                    channelName = yname;
                    channelId = yid;


                    // In "my channel" mode the channel is saved once as "[name-=-id]", for example
                    // "[Abc Def-=-id42]". The floating view starts only if no channel was stored
                    // when this fragment was created.
                    if ("y".equals(myChannelArg)) {
                        if (myChannelSaved == "1") {
                            myChannelSaved = "0";
                            sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("mcn", "[" + channelName + "-=-" + channelId + "]");
                            editor.commit();
                            if (setupNeeded == "1") {
                                startFloatingView();
                            }
                        }


                    } else {
                        // In normal mode, a channel already in the database gets its stored name
                        // refreshed and the icon coloured, even when it was not opened from the
                        // favourites list.
                        if (channelName.length() > 3 && channelId.length() > 3) {
                            if (myDb.checkifexist(channelId)) {
                                myDb.updateData(channelId, channelName);
                                favorited = 1;
                                favoriteImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);

                            }
                        }
                    }


                    // Replaces the loading placeholders with real styling. The block sets the
                    // favourite icon visible, so it runs only for the first usable broadcast.
                    if (channelName.length() > 3 && channelId.length() > 3 && favoriteImageView.getVisibility() != View.VISIBLE) {
                        subsShimmer.setShimmer(new Shimmer.AlphaHighlightBuilder()// The attributes for a ShimmerDrawable is set by this builder
                                .setBaseAlpha(1f)  //the alpha of the underlying children
                                .setIntensity(0f) //the shimmer intensity
                                .build());
                        subsShimmer.stopShimmer();
                        subsShimmer.clearAnimation();

                        viewsShimmer.setShimmer(new Shimmer.AlphaHighlightBuilder()// The attributes for a ShimmerDrawable is set by this builder
                                .setBaseAlpha(1f)  //the alpha of the underlying children
                                .setIntensity(0f) //the shimmer intensity
                                .build());
                        viewsShimmer.stopShimmer();
                        viewsShimmer.clearAnimation();

                        videosShimmer.setShimmer(new Shimmer.AlphaHighlightBuilder()// The attributes for a ShimmerDrawable is set by this builder
                                .setBaseAlpha(1f)  //the alpha of the underlying children
                                .setIntensity(0f) //the shimmer intensity
                                .build());
                        videosShimmer.stopShimmer();
                        videosShimmer.clearAnimation();

                        favoriteImageView.setVisibility(View.VISIBLE);
                        channelImageView.setBackgroundResource(0);
                        profileImageView.setBackgroundResource(0);
                        channelTitleView.setBackgroundResource(0);
                        subscribersTicker.setBackgroundResource(0);
                        viewsTicker.setBackgroundResource(0);
                        videosTicker.setBackgroundResource(0);
                        channelTitleView.setTextColor(Color.parseColor("#656565"));
                        subscribersTicker.setTextColor(Color.parseColor("#656565"));
                        viewsTicker.setTextColor(Color.parseColor("#656565"));
                        videosTicker.setTextColor(Color.parseColor("#656565"));



                    }


                    // URLs containing this host are treated as placeholders and skipped. The flag
                    // limits the load to once per fragment, even though broadcasts keep arriving.
                    if (!profilePic.contains("livesubs.example")) {
                        if (profilePicLoaded == 0) {
                            profilePicLoaded = 1;
                            Picasso.with(getContext()).load(profilePic).into(profileImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // After each successful load, the picture is cached as
                                    // ytpx/<channelId>.jpg whether or not the channel is a
                                    // favourite, using the same containment check as the favourite
                                    // button.
                                    Bitmap bmp = ((BitmapDrawable)profileImageView.getDrawable()).getBitmap();
                                    File myDir = new File(profileImageView.getContext().getFilesDir(), "ytpx");
                                    myDir.mkdirs();
                                    String fname = channelId + ".jpg";
                                    File file = new File(myDir, fname);
                                    try {
                                        if (isInsideDir(myDir, file)) {
                                            FileOutputStream out = new FileOutputStream(file);
                                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            out.flush();
                                            out.close();
                                        }


                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    }

                    // The cover is loaded at most once, under the same placeholder rule, and is
                    // not cached to disk.
                    if (!coverPic.contains("livesubs.example")) {
                        if (channelPicLoaded == 0) {
                            channelPicLoaded = 1;
                            Picasso.with(getContext()).load(coverPic).into(channelImageView);
                        }
                    }
                } else {
                    Log.w("loggg", "!!! logg ok icon error");
                    TastyToast.makeText(getContext(), "Bad Network Please Wait", TastyToast.LENGTH_LONG, TastyToast.INFO);
                    loadCounterPage(channelQuery);
                }

        }
    };

    /**
     * 0 until the matching Picasso load has been started. The receiver then sets it to 1 so later
     * polls do not reload the image.
     */
    int channelPicLoaded = 0;
    int profilePicLoaded = 0;

    /**
     * Canonical paths resolve ".." and links. With dir ".../ytpx", the id "../x" resolves to
     * ".../x.jpg" and fails. The appended separator stops a sibling such as "ytpx2" from passing.
     * An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when there is an active network that reports itself connected. The fragment must
     * be attached, because getActivity() supplies the system service.
     */
    private boolean isNetworkAvailable() {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }}
