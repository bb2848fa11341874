/*
 * Shows live statistics for one channel by loading a public counter page in a WebView and scraping
 * it. onCreateView reads the arguments and registers mMessageReceiver under an action name unique
 * to this instance, then calls loadCounterPage. When the page finishes loading, an injected script
 * runs once a second and calls WebAppInterface.showToast with one delimited string. showToast
 * splits that string with regexes and sends it as a local broadcast. The receiver updates the
 * tickers, images, favorites database and saved "my channel" preferences, while the favorite
 * button either removes the saved channel or toggles a favorites row together with a cached
 * profile JPEG.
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
import android.graphics.PorterDuff;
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

public class chhannel extends Fragment {
    /**
     * Appended to the broadcast action, so the receiver registered by this instance matches only
     * the intents that this instance's WebAppInterface builds with the same suffix.
     */
    final int broadcastSuffix=new Random().nextInt(100000); //  Will NOT be any less than 0, will be less than 100000
    /**
     * Request code passed to startActivityForResult when startFloatingView opens the overlay
     * permission settings screen.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private Button butt;
    WebView webView;
    String channelQuery;
    ShimmerFrameLayout shimmerSubscribers;
    ShimmerFrameLayout shimmerVideoCount;
    ShimmerFrameLayout shimmerViewCount;
    private ImageView coverImage;
    DatabaseHelper myDb;
    /**
     * Set from the "fav" argument; "y" makes the favorite button start tinted as already saved.
     */
    String fromFavorites="";
    /**
     * Set from the "mychn" argument; "y" switches the favorite button to a delete icon that
     * removes the saved channel, and makes the receiver store this channel in preferences.
     */
    String myChannelFlag  ="";
    /**
     * Starts as "1" and becomes "0" after the receiver first writes this channel into preferences,
     * so that write happens once per fragment.
     */
    String myChannelSaved = "1";
    /**
     * 1 while the channel has a favorites row and the button is tinted with colorPrimary; 0
     * otherwise.
     */
    int favoriteState=0;
    private ImageView favoriteButton;
    private ImageView profileImage;
    /**
     * Becomes "1" when no channel was saved in preferences at creation; the receiver then starts
     * the floating view after its first save.
     */
    String firstRun="0";
    /**
     * Filled by the receiver from each broadcast; the click handlers treat a length above 3 as
     * "loaded".
     */
    String channelName="";
    String channelId="";
    /**
     * Set to 1 once a Picasso load has been started, so the once-a-second broadcasts do not
     * request the same image again.
     */
    int coverLoaded;
    int profileLoaded;

    SharedPreferences sharedpreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.channel,container,false);
        hideKeyboard(getActivity());

        myDb = new DatabaseHelper(getContext());

        coverImage = (ImageView) rootView.findViewById(R.id.imageView2);
        profileImage = (ImageView)  rootView.findViewById(R.id.imageView3);

        favoriteButton =(ImageView)  rootView.findViewById(R.id.imageView4);
        channelNameView =(TextView)  rootView.findViewById(R.id.txtsubt);


        // Removes any fragment tagged FRAGMENT_FAVV from the activity's manager before this screen
        // is filled in.
        Fragment ffav = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_FAVV");
        if (ffav!=null) getActivity().getSupportFragmentManager().beginTransaction().remove(ffav).commit();


        subscribersTicker = (TickerView)  rootView.findViewById(R.id.txtsubnum);
        // The number character list lets the ticker animate digit changes; the run of spaces
        // starts it blank with some width.
        subscribersTicker.setCharacterLists(TickerUtils.provideNumberList());
        subscribersTicker.setText("                   ");

        viewsTicker = (TickerView)  rootView.findViewById(R.id.viewsc);
        viewsTicker.setCharacterLists(TickerUtils.provideNumberList());
        viewsTicker.setText("                   ");

        videosTicker = (TickerView)  rootView.findViewById(R.id.viewsdD);
        videosTicker.setCharacterLists(TickerUtils.provideNumberList());
        videosTicker.setText("      ");

        shimmerSubscribers = (ShimmerFrameLayout) rootView.findViewById(R.id.fbsk);
        shimmerVideoCount =(ShimmerFrameLayout) rootView.findViewById(R.id.viewsd);
        shimmerViewCount=(ShimmerFrameLayout) rootView.findViewById(R.id.viewscc);

        // The default "[0-=-0]" is 7 characters, so a stored value shorter than 9 is counted as no
        // saved channel.
        String pcs = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE).getString("mcn","[0-=-0]");
        if(pcs.length()<9) {
            firstRun ="1";
        }


        profileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // channelId is empty until the first broadcast arrives, so an early tap only shows
                // a toast instead of opening the channel page.
                if(channelId.length()>3) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId));
                        startActivity(intent);

                    }catch (Exception e){e.printStackTrace();}


                }
                else {TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG, TastyToast.INFO);}


            }
        });

        coverImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(channelId.length()>3) {
                    try{
                        // Any exception from starting the viewer is caught and printed, leaving
                        // the screen unchanged.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/" + channelId));
                        startActivity(intent);
                    }catch (Exception e){e.printStackTrace();}

                }
                else {TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG, TastyToast.INFO);}

            }
        });


        favoriteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In my-channel mode the button asks for confirmation and then removes the saved
                // channel; in all other cases it toggles the favorites entry.
                if("y".equals(myChannelFlag)) {
                    // handler for My Channel
                    try{
                        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.WARNING_TYPE);
                        dialog.setTitleText("Are you Sure")
                                .setContentText("Do you Remove My Channel?")
                                .setConfirmText(" Yes ")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        /*
                                        stop the floating service
                                         */
                                        try{
                                            // Stops the floating service and clears all
                                            // notifications before the preferences are reset.
                                            Intent i = new Intent(getContext(), FloatingViewService.class);
                                            getContext().stopService(i);
                                        }catch (Exception e){e.printStackTrace();}

                                        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.cancel(1);
                                        notificationManager.cancelAll();

                                        /*
                                        clear my channel data from shared pref
                                         */
                                        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                        // Writing back the 7-character default makes the next
                                        // creation see fewer than 9 characters and set firstRun;
                                        // each put is committed on its own.
                                        editor.putString("mcn", "[0-=-0]");
                                        editor.commit();
                                        editor.putBoolean("noty", false);
                                        editor.commit();
                                        editor.putBoolean("flot", false);
                                        editor.commit();

                                        /*
                                        redirect to search
                                         */
                                        Fragment lsr = new search();
                                        Bundle args = new Bundle();
                                        // The "datta" argument tells the search fragment that it
                                        // was opened to pick a new my-channel.
                                        args.putString("datta", "mychn");
                                        lsr.setArguments(args);
                                        FragmentManager fmm = getFragmentManager();
                                        FragmentTransaction fTrann = fmm.beginTransaction();
                                        fTrann.replace(R.id.fragment_container, lsr, "mychannel");
                                        fTrann.commit();

                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .setCancelButton("No", new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                });
                        // With setCancelable(false), the dialog closes only through the Yes or No
                        // buttons.
                        dialog.setCancelable(false);
                        dialog.show();

                    }catch (Exception wit){}

                }else {
                    /*
                        Handle favorites chanels
                         */
                    if(favoriteState==0){

                        // Nothing is saved until a broadcast has filled both name and id with more
                        // than 3 characters.
                        if(channelName.length()>3  &&channelId.length()>3 ){

                            // insert into db and fav

                            boolean isInserted = myDb.insertytData(channelId, channelName);
                            // insertytData reports success as a boolean; on false, the state and
                            // tint are left unchanged and an error toast is shown.
                            if (isInserted) {
                                favoriteState = 1;
                                favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

                                // The picture is saved here once the profile image holds a
                                // BitmapDrawable; until then its own load saves it.
                                if(favoriteState==1 && profileImage.getDrawable() instanceof BitmapDrawable){
                                    Bitmap bitmap = ((BitmapDrawable)profileImage.getDrawable()).getBitmap();
                                    // The picture is stored as ytpx/<channelId>.jpg in internal
                                    // storage, the same path the Picasso callback writes to.
                                    File dir = new File(getActivity().getFilesDir(), "ytpx" );
                                    dir.mkdirs();
                                    String fileName = channelId + ".jpg";
                                    File outFile = new File(dir, fileName);
                                    try {
                                        // isInsideDir rejects an id whose canonical path resolves
                                        // outside ytpx, for example one containing "../"; the
                                        // IOException is caught below, so nothing is written.
                                        if (!isInsideDir(dir, outFile)) throw new IOException("Invalid channel id: " + channelId);
                                        FileOutputStream outputStream = new FileOutputStream(outFile);
                                        // Written as JPEG at quality 100, which replaces any file
                                        // already at that path.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                    } catch (IOException e) {e.printStackTrace();}
                                }
                            } else {TastyToast.makeText(getContext(), "Saving Error !", TastyToast.LENGTH_LONG, TastyToast.ERROR);}

                        }else {
                            TastyToast.makeText(getContext(), "Please wait until it load", TastyToast.LENGTH_LONG, TastyToast.WARNING);
                        }


                    }else{
                        // delete from db and fav
                        Integer deletedRows = myDb.deleteData(channelId);
                        if (deletedRows > 0) {
                            File dir = new File(getActivity().getFilesDir(), "ytpx");
                            String fileName = channelId + ".jpg";
                            File outFile = new File(dir, fileName);
                            try{
                                // The file is deleted only if its canonical path lies inside ytpx.
                                if (isInsideDir(dir, outFile)) outFile.delete();
                            }catch (Exception e){e.printStackTrace();}
                            favoriteState=0;
                            favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.bckclr), PorterDuff.Mode.MULTIPLY);
                        }

                    }
                    // The cursor is closed on both the empty-table return and the normal path.
                    Cursor res = myDb.getAllData();
                    if (res.getCount() == 0) {
                        res.close();
                        return;
                    }
                    StringBuffer buffer = new StringBuffer();
                    while (res.moveToNext()) {
                        buffer.append("Ids :"+ res.getString(0)+"\n");
                        buffer.append("CName :"+ res.getString(1)+"\n");
                    }
                    res.close();

                }


            }
        });
        // When offline at creation, the screen is swapped for a fav fragment; the receiver is not
        // registered and no page is loaded.
        if (!isNetworkAvailable()) {
            TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO);
            fav lsr = new fav();
            Bundle args = new Bundle();
            lsr.setArguments(args);
            FragmentManager fmm = getFragmentManager();
            FragmentTransaction fTrann = fmm.beginTransaction();
            fTrann.replace(R.id.fragment_container, lsr, "fav");
            fTrann.commit();

        } else {


            // Registered before loadCounterPage so that no broadcast from the first frame is missed.
            // When offline it is never registered, and the screen switches to fav instead.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                    new IntentFilter("custom-event-name"+ broadcastSuffix));

            try {
                // getArguments() returns null when no arguments were set, so getString throws
                // here; the outer catch then leaves channelQuery null and both flags at "".
                Bundle bundle = this.getArguments();
                channelQuery = bundle.getString("message");

                try {
                    fromFavorites = bundle.getString("fav");
                   } catch (Exception e) {e.printStackTrace();}

                try {
                    myChannelFlag = bundle.getString("mychn");
                   } catch (Exception e) {e.printStackTrace();}

            } catch (Exception e) {e.printStackTrace();}


            if("y".equals(myChannelFlag)){
                favoriteButton.setImageResource(R.drawable.ic_delete_black_24dp);
            }


            if("y".equals(fromFavorites)){
                favoriteState=1;
                favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            }



            // This call runs after the flags are read, so broadcasts from the page already see the
            // final myChannelFlag and favoriteState.
            loadCounterPage(channelQuery);
        }

        return rootView;
    }




    /**
     * Removes every fragment in the activity's manager, each in its own transaction; any exception
     * stops the loop and is printed.
     */
    public void removeAllFragments() {

        try {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } catch (Exception ekks){ekks.printStackTrace();}
    }




    private void loadCounterPage(String dest) {
        webView = (WebView) rootView.findViewById(R.id.webview);
        // channelQuery follows the "#!/" in the URL; the injected script reads it back as the id
        // by splitting the page address on "/#!/".
        webView.loadUrl("https://subscriber-counter.example/youtube-realtime/#!/"+channelQuery);
        // The interface name must match the AndroidInterface object the injected script calls.
        webView.addJavascriptInterface(new WebAppInterface(getContext()), "AndroidInterface");

        WebSettings webSettings = webView.getSettings();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //For kitkat and later versions, use hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else{
            //For older versions, use software rendering
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Disabling the cache makes each load, including reloads from the receiver, fetch fresh
        // counts.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

   /*
    No need of loading images in WebView for this
    */
        webView.getSettings().setLoadsImagesAutomatically(false);

        webView.getSettings().setUserAgentString("UCWEB/2.0 (MIDP-2.0; U; Adr 4.0.4; en-US; ZTE_U795) U2/1.0.0 UCBrowser/10.7.6.805 U2/1.0.0 Mobile");

        // JavaScript is required both by the counter page and by the script injected in
        // onPageFinished.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient() );
        webView.setWebChromeClient(new MyWebChromeClient());
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Every 1000 ms the script collects the channel name, the id from the URL, the profile
            // and cover src, the page text, and the HTML between the last "yt_subs" (plus one
            // character) and the last "Subscribers". It joins them with the markers >>> <<< !!!
            // ### ::: ;;; ]]] in that order and passes the result to showToast. Each finished page
            // load adds another interval.
            String script = "javascript:var timerVar = setInterval (function() {showAlert(); }, 1000);function showAlert(){var ssub = document.body.innerHTML;var mySubString = ssub.substring(ssub.lastIndexOf(\"yt_subs\") + 1, ssub.lastIndexOf(\"Subscribers\")); var pnm = document.getElementById('yt_name').textContent;var id = window.location.href.split(\"/#!/\")[1];var ytxt = document.body.innerText;var propic = document.getElementById(\"yt_profile\").src;var covpic = document.getElementById(\"yt_cover\").src;alert(AndroidInterface.showToast(\">>>\" + pnm +\"<<<\" + id + \"!!!\" + propic + \"###\" + covpic + \":::\" + ytxt + \";;;\"+ mySubString + \"]]]\"))}";
            // make sure the parameter is exactly same like WebAppInterface object defined below.
            view.loadUrl(script);
        }

        /**
         * Any load error replaces this screen with a new fav fragment in the same container.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            fav lsr = new fav();
            Bundle args = new Bundle();
            lsr.setArguments(args);
            FragmentManager fmm = getFragmentManager();
            FragmentTransaction fTrann = fmm.beginTransaction();
            fTrann.replace(R.id.fragment_container, lsr, "fav");
            fTrann.commit();
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming the result and returning true suppresses the alert dialog that the script
            // raises every second, so the script keeps running.
            Log.d("LogTag", message);

            result.confirm();
            return true;
        }
    }

    /**
     * Receives the scraped string from the page and turns it into one broadcast per tick.
     */
    public class  WebAppInterface {
        String parsedCount="";
        /**
         * Keeps the last count that parsed as digits, so a tick with unreadable markup reports the
         * previous value, or "0" before any good one.
         */
        String subscriberCountText = "0";
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public int getAndroidVersion() {
            return android.os.Build.VERSION.SDK_INT;
        }

        @JavascriptInterface
        public void showAndroidVersion(String versionName) {
        }

        /**
         * Each field is the last non-greedy match between two markers. For
         * ">>>Ab<<<UC1!!!p###c:::text;;;m]]]" this gives name "Ab", id "UC1", profile "p", cover
         * "c", page text "text" and markup "m". Missing fields become "", except the page text,
         * which falls back to the whole string. The method is called off the UI thread, and the
         * local broadcast carries the values to the receiver on the main thread.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Pattern chan = Pattern.compile(">>>(.*?)<<<", Pattern.DOTALL);
            Matcher myM = chan.matcher(toast);
            String name = "";
            while (myM.find()) {name = (myM.group(1));}


            Pattern chnid = Pattern.compile("<<<(.*?)!!!", Pattern.DOTALL);
            Matcher myM1 = chnid.matcher(toast);
            String id = "";
            while (myM1.find()) {id = (myM1.group(1));}


            Pattern ppix = Pattern.compile("!!!(.*?)###", Pattern.DOTALL);
            Matcher myM2 = ppix.matcher(toast);
            String channelProfileImage = "";
            while (myM2.find()) {channelProfileImage = (myM2.group(1));}


            Pattern cpix = Pattern.compile("###(.*?):::", Pattern.DOTALL);
            Matcher myM3 = cpix.matcher(toast);
            String channelCoverImage = "";
            while (myM3.find()) {channelCoverImage = (myM3.group(1));}


            Pattern pageTextPattern = Pattern.compile(":::(.*?);;;", Pattern.DOTALL);
            Matcher myM4 = pageTextPattern.matcher(toast);
            String pageText = toast;
            while (myM4.find()) {pageText = (myM4.group(1));}



            String subscriberMarkup = "";

            Pattern yt = Pattern.compile(";;;(.*?)]]]", Pattern.DOTALL);
            Matcher mytt = yt.matcher(toast);
            while (mytt.find()) {subscriberMarkup = (mytt.group(1));}


            String subscriberCount=subex(subscriberMarkup);

            // the channel name is matched literally
            Pattern subscribersPattern = Pattern.compile(Pattern.quote(name)+"(.*?)Subscribers", Pattern.DOTALL);
            Matcher subscribersMatcher = subscribersPattern.matcher(pageText);
            String subscribersText = "";
            while (subscribersMatcher.find()) {subscribersText = (subscribersMatcher.group(1));}


            // The view count is the text between "Twitter" and "Views" in the page text, with line
            // breaks removed; the receiver trims it further.
            Pattern views = Pattern.compile("Twitter(.*?)Views", Pattern.DOTALL);
            Matcher viwM = views.matcher(pageText);
            String viewsCount = "";
            while (viwM.find()) {
                viewsCount = viwM.group(1).replace("\n","").replace("\r","");}

            // The video count is the text between "Views" and "Videos", with line breaks removed,
            // using the last match.
            Pattern videos = Pattern.compile("Views(.*?)Videos", Pattern.DOTALL);
            Matcher vidM = videos.matcher(pageText);
            String videosCount = "";
            while (vidM.find()) {
                videosCount = vidM.group(1).replace("\n","").replace("\r","");}

                               /*
                                spread the data by event broadcastSuffix
                                 */

            Intent intent = new Intent("custom-event-name"+broadcastSuffix);
            intent.putExtra("id", id);
            intent.putExtra("ppix",channelProfileImage);
            intent.putExtra("cpix", channelCoverImage);
            intent.putExtra("ynm", name);
            intent.putExtra("sub", subscriberCount);
            intent.putExtra("views", viewsCount);
            intent.putExtra("videos", videosCount);

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


        }
        /**
         * Joins the contents of every odometer-value span into one number and formats it with
         * thousands separators.
         */
        private String subex(String toast) {

            List<String> matchList = new ArrayList<String>();
            Pattern regex = Pattern.compile("\"odometer-value\">(.*?)</span>", Pattern.DOTALL);
            Matcher regexMatcher = regex.matcher(toast);
            while (regexMatcher.find()) {
                matchList.add((regexMatcher.group(1)));}

                               /*
                               remove commas, spaces and brackets from the matched digits
                                */

            parsedCount = matchList + "".replaceAll("^0-9", "");

            // The list's string form, such as "[1, 2, 3, 4]", loses its commas, then its spaces,
            // then its brackets, leaving "1234".
            parsedCount = parsedCount.replaceAll(",", "");
            parsedCount = parsedCount.replaceAll(" ", "");
            parsedCount = parsedCount.replaceAll("[\\p{Ps}\\p{Pe}]", "");

            // Only an all-digit result replaces the stored count; "" or text with letters keeps
            // the previous value.
            if(parsedCount.matches("[0-9]+"))
            {
                subscriberCountText = parsedCount;
            }

            double subsparsed = 0;
            DecimalFormat formatter=null;

            try {
                subsparsed = Double.parseDouble(subscriberCountText);
                // "#,###" groups by thousands, so 1234567 is formatted as "1,234,567".
                formatter = new DecimalFormat("#,###");
            } catch (NumberFormatException nfe) {nfe.printStackTrace();}

            // comma as thousands separator
            String formattedCount;
            try {

                formattedCount  = formatter.format(subsparsed);

            } catch (Exception e) {
                // If formatting fails, the raw digit string is returned unformatted.
                formattedCount = subscriberCountText;
            }

            return  formattedCount;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links; the trailing separator stops a sibling such
     * as "ytpx2" from passing as inside "ytpx". A path that cannot be resolved counts as outside.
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
     * Returns true only when an active network exists and reports itself connected; it needs the
     * fragment to be attached, because it goes through getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs on the main thread once per script tick and applies the scraped values to the views and
     * stored data.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isNetworkAvailable()) {
                TastyToast.makeText(getContext(), "Network Error! ( please check your network connection )", TastyToast.LENGTH_LONG, TastyToast.INFO); }
            String id = intent.getStringExtra("id");
            String channelProfileImage = intent.getStringExtra("ppix");
            String channelCoverImage = intent.getStringExtra("cpix");
            String name = intent.getStringExtra("ynm");
            String subscriberCount = intent.getStringExtra("sub");
            String viewsCount = intent.getStringExtra("views");
            String videosCount = intent.getStringExtra("videos");

            // Keeps only the text after the first ".LiveTwitter", for example "3.LiveTwitter5,000"
            // becomes "5,000".
            if(viewsCount.contains(".LiveTwitter")){viewsCount = viewsCount.split(".LiveTwitter")[1];}

            /*
            check profile icon
             */
            if(!channelProfileImage.contains("/icon.png")) {

                channelNameView.setText(name);

                // Values of 16 characters or more are skipped, so the ticker keeps showing its
                // previous value.
                if(subscriberCount.length()<16)subscribersTicker.setText(subscriberCount);
                if(viewsCount.length()<16)viewsTicker.setText(viewsCount);
                if(videosCount.length()<16)videosTicker.setText(videosCount);

                channelName=name;
                channelId=id;

                /*
                floating view notifications
                 */

                if("y".equals(myChannelFlag)){
                    // The first valid tick in my-channel mode stores "[name-=-id]", for example
                    // "[Abcd-=-UC12]", under "mcn"; the floating view starts here only if nothing
                    // was saved at creation.
                    if(myChannelSaved=="1") {
                        myChannelSaved="0";

                        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("mcn", "[" + channelName + "-=-" + channelId + "]");
                        editor.commit();

                        if(firstRun=="1"){
                            startFloatingView();
                        }

                    }
                }
                else {


                    if(channelName.length()>3  &&channelId.length()>3 ){

                        // A channel already in the database has its stored name refreshed and is
                        // marked as a favorite, even when the screen was not opened from
                        // favorites.
                        if(myDb.checkifexist(channelId)){
                            myDb.updateData(channelId, channelName);
                            favoriteState = 1;
                            favoriteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                        }

                    }


                }





                // Runs on the first tick that has a valid name and id while the button is still
                // not visible; making the button visible at the end keeps this block from running
                // again.
                if(channelName.length()>3  &&channelId.length()>3 && favoriteButton.getVisibility() !=View.VISIBLE  ) {
                    //
                    // clear up ui if Loading Error was
                    //
                    Shimmer shimmer = new Shimmer.AlphaHighlightBuilder()
                            .setBaseAlpha(1)
                            .setIntensity(0)
                            .build();

                    //clear the shimmer effect
                    //set the shimmer to the ShimmerFrameLayout
                    shimmerSubscribers.setShimmer(shimmer);
                    shimmerSubscribers.stopShimmer();
                    shimmerSubscribers.clearAnimation();

                    Shimmer shimmer1 = new Shimmer.AlphaHighlightBuilder()
                            .setBaseAlpha(1)
                            .setIntensity(0)
                            .build();

                    //clear the shimmer effect
                    //set the shimmer to the ShimmerFrameLayout
                    shimmerViewCount.setShimmer(shimmer1);
                    shimmerViewCount.stopShimmer();
                    shimmerViewCount.clearAnimation();

                    Shimmer shimmer2 = new Shimmer.AlphaHighlightBuilder()
                            .setBaseAlpha(1)
                            .setIntensity(0)
                            .build();
                    shimmerVideoCount.setShimmer(shimmer2);
                    shimmerVideoCount.stopShimmer();
                    shimmerVideoCount.clearAnimation();

                    favoriteButton.setVisibility(View.VISIBLE);

                    // Removing the backgrounds and setting a grey text colour turns the loading
                    // layout into the normal one.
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


                /*
                profile and cover image load
                 */
                if( !channelProfileImage.contains("livesubs.example") && profileLoaded==0) {
                    profileLoaded=1;
                    Picasso.with(getContext()).load(channelProfileImage).into(profileImage, new Callback() {
                        @Override
                        public void onSuccess()
                        {
                            // The cast assumes Picasso placed a BitmapDrawable; the bitmap is
                            // saved to the same ytpx/<channelId>.jpg path as the favorite handler,
                            // using the channelId set earlier in this tick.
                            Bitmap icon = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                            File dir = new File(profileImage.getContext().getFilesDir(), "ytpx" );
                            dir.mkdirs();
                            String fileName = channelId + ".jpg";
                            File outFile = new File(dir, fileName);
                            try {
                                if (!isInsideDir(dir, outFile)) throw new IOException("Invalid channel id: " + channelId);
                                FileOutputStream outputStream = new FileOutputStream(outFile);
                                icon.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {e.printStackTrace();}
                        }

                        @Override
                        public void onError() {
                        }
                    });


                }
                // The cover follows the same once-only rule as the profile picture, without saving
                // a file.
                if(!channelCoverImage.contains("livesubs.example") && coverLoaded==0) {
                    coverLoaded=1;
                    Picasso.with(getContext()).load(channelCoverImage).into(coverImage);
                }
            }else
            {

                // re-load web
                Log.w("loggg", "!!! logg ok icon error");
                TastyToast.makeText(getContext(), "Bad Network Please Wait", TastyToast.LENGTH_LONG, TastyToast.INFO);
                // Reloads the counter page with the same query; onPageFinished then injects the
                // script again.
                loadCounterPage(channelQuery);

            }

        }
    };


    static TextView channelNameView;
    /**
     * Uses the focused view's window token; when nothing has focus, a new unattached View stands
     * in so the call still has a view to pass.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Sets the "noty" and "flot" flags and stops any running FloatingViewService before deciding
     * how to restart it.
     */
    private void startFloatingView(){
        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorr = sharedpreferences.edit();
        editorr.putBoolean("noty", true);
        editorr.commit();
        editorr.putBoolean("flot", true);
        editorr.commit();



        try{
            Intent i = new Intent(getContext(), FloatingViewService.class);
            getContext().stopService(i);
        }catch (Exception e){
            e.printStackTrace();
        }


        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
            /** if not construct intent to request permission */
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getContext().getPackageName()));
            startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
        } else {
            SharedPreferences sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
            String pcs = sharedpreferences.getString("mcn","[0-=-0]");
            // The service starts only when a saved channel string longer than 9 characters is
            // present.
            if(pcs.length()>9){
                getContext().startService(new Intent(getContext(), FloatingViewService.class));
            }

        }
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered here even though it was registered only when the device was
        // online; any exception is caught so that super.onDestroy() still runs.
        try{
            destroyWebView();
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
            try {

                getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

            }catch (Exception e){e.printStackTrace();}
        } catch (Exception j){j.printStackTrace();}

        super.onDestroy();
    }

    /**
     * Each step has its own try, so a failure, including a null webView when no page was loaded,
     * does not skip the remaining steps; the page is blanked and paused before destroy, and the
     * field is cleared last.
     */
    public void destroyWebView() {
        try{ webView.removeAllViews(); } catch (Exception d){d.printStackTrace();}
        try{ webView.clearHistory(); } catch (Exception d){d.printStackTrace();}
        try{ webView.clearCache(true); } catch (Exception d){d.printStackTrace();}
        try{ webView.loadUrl("about:blank"); } catch (Exception d){d.printStackTrace();}
        try{ webView.onPause(); } catch (Exception d){d.printStackTrace();}
        try{ webView.removeAllViews(); } catch (Exception d){d.printStackTrace();}
        try{ webView.destroyDrawingCache(); } catch (Exception d){d.printStackTrace();}

        try{ webView.destroy(); } catch (Exception d){d.printStackTrace();}
        try{webView = null;} catch (Exception d){d.printStackTrace();}
    }

    /**
     * These tickers are bound in onCreateView and updated by the receiver with the subscriber,
     * view and video counts.
     */
    TickerView subscribersTicker;
    TickerView viewsTicker;
    TickerView videosTicker;
    public View rootView;
}
