/*
 * Runs a foreground service for the channel saved in "mcn". It loads that channel's counter page
 * in an off-screen WebView and injects channel.POLL_SCRIPT after every page load. The script
 * reports back through WebAppInterface.showToast. showToast pulls the digits out of the page
 * markup, formats them, and posts showCount to the main handler. showCount then rewrites
 * notification 1 and, when "flot" was set at creation, the floating TextView. onDestroy detaches
 * the overlay and destroys the WebView.
 */
package com.brinofen.liveyoutubesubscribercount;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the saved channel's ("mcn" = "[name-=-id]") live subscriber count in notification 1 and,
 * with "flot", in a small view floating over other apps. The count comes from the same counter
 * page and polling script as the channel pages.
 */
public class FloatingViewService extends Service {
    /**
     * Assigned only when the overlay is added. onDestroy uses it only when floatingView is
     * non-null.
     */
    private WindowManager windowManager;
    /**
     * Null unless "flot" was true in onCreate. It is package-visible, and FloatingViewServiceTest
     * reads it.
     */
    TextView floatingView;
    WebView webView;
    private String channelName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences preferences = getSharedPreferences("mychndata", MODE_PRIVATE);
        // "[Mine Channel-=-UCmine123]" gives split 13, so the name is substring(1, 13) = "Mine
        // Channel". lastIndexOf keeps a "-=-" inside a name. The default "[0-=-0]" gives the name
        // "0" and the id "0".
        String mcn = preferences.getString("mcn", "[0-=-0]");
        int split = mcn.lastIndexOf("-=-");
        channelName = mcn.substring(1, split);
        // On Android 8.0 and later a notification needs an existing channel. IMPORTANCE_LOW keeps
        // the repeated count updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("count", "Subscriber count", NotificationManager.IMPORTANCE_LOW));
        }
        if (preferences.getBoolean("flot", false)) {
            floatingView = new TextView(this);
            floatingView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
            floatingView.setTextColor(Color.WHITE);
            floatingView.setTextSize(18);
            floatingView.setPadding(16, 8, 16, 8);
            // TYPE_APPLICATION_OVERLAY is the overlay window type from Android 8.0 on, and
            // TYPE_PHONE before that. FLAG_NOT_FOCUSABLE lets key input reach the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.addView(floatingView, params);
        }
        // Puts the service in the foreground with a placeholder count before the page has even
        // started loading.
        showCount("...");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The count is read from the page's markup, so images are not fetched.
        webView.getSettings().setLoadsImagesAutomatically(false);
        // The name must match what POLL_SCRIPT calls: "AndroidInterface.showToast".
        webView.addJavascriptInterface(new WebAppInterface(), "AndroidInterface");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every finished load, so a reload of the page also restarts polling.
                view.loadUrl(channel.POLL_SCRIPT);
            }
        });
        // Takes the id between the last "-=-" and the closing bracket, e.g. "UCmine123".
        webView.loadUrl("https://realtime-counter.example/youtube-realtime/#!/" + mcn.substring(split + 3, mcn.length() - 1));
    }

    private void showCount(String count) {
        // The same id, 1, replaces the notification each time. setOnlyAlertOnce keeps later
        // updates from alerting again.
        startForeground(1, new NotificationCompat.Builder(this, "count")
                .setSmallIcon(R.drawable.profile)
                .setContentTitle(channelName)
                .setContentText(count + " subscribers")
                .setOnlyAlertOnce(true)
                .build());
        if (floatingView != null) {
            floatingView.setText(count);
        }
    }

    @Override
    public void onDestroy() {
        // The view was added to the window manager only when floatingView was created.
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        // Destroying the WebView stops the page and its polling script.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * The page's bridge: joins the odometer-value spans into the subscriber count, grouped as the
     * channel pages group it ("1,234").
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void showToast(String toast) {
            // DOTALL lets a span's text run across lines. Each match's text is stripped of commas,
            // spaces and opening or closing bracket punctuation, then appended in page order.
            Matcher matcher = Pattern.compile("\"odometer-value\">(.*?)</span>", Pattern.DOTALL).matcher(toast);
            String digits = "";
            while (matcher.find()) {
                digits += matcher.group(1).replaceAll("[, \\p{Ps}\\p{Pe}]", "");
            }
            // Empty or non-digit text is ignored, leaving the last count shown. "1234" parses as a
            // double and formats with "#,###" to "1,234". A double also holds digit strings too
            // long for an int.
            if (digits.matches("[0-9]+")) {
                final String count = new DecimalFormat("#,###").format(Double.parseDouble(digits));
                // called on the bridge's thread; the views belong to the main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showCount(count);
                    }
                });
            }
        }
    }
}
