package com.brinofen.liveyoutubesubscribercount;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Semaphore;

/**
 * What the tests do as a user would: start the app, pick a menu entry, search a link, and stand in
 * for the counter page by feeding a reading to the page's own bridge.
 */
class Screens {
    /** A real picture, loaded by Picasso as the profile and cover. */
    static final String PICTURE = "file://" + new File("src/main/res/drawable/profile.png").getAbsolutePath();

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(MainActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static Fragment menu(MainActivity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        return shown(activity);
    }

    static Fragment search(MainActivity activity, String text) {
        View screen = shown(activity).getView();
        ((EditText) screen.findViewById(R.id.editText)).setText(text);
        screen.findViewById(R.id.button2).performClick();
        return shown(activity);
    }

    /** The string the page's polling script builds, with the count in odometer-value spans. */
    static String reading(String name, String id, String profile, String subscribers) {
        StringBuilder spans = new StringBuilder("<div class=\"odometer-inside\">");
        for (char digit : subscribers.toCharArray()) {
            spans.append("<span class=\"odometer-digit\"><span class=\"odometer-value\">").append(digit).append("</span></span>");
        }
        return ">>>" + name + "<<<" + id + "!!!" + profile + "###" + PICTURE + ":::" + name + "\n" + subscribers
                + "\nSubscribers\nTwitter\n12,345\nViews\n67\nVideos;;;" + spans + "</div>]]]";
    }

    /** Feeds a reading, then lets Picasso deliver the profile picture. */
    static void read(Fragment page, String reading) throws Exception {
        await(feed(page, reading));
    }

    /** Feeds a reading to the page's bridge; the profile picture is still on its way. */
    static ImageView feed(Fragment page, String reading) throws Exception {
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("AndroidInterface");
        bridge.getClass().getMethod("showToast", String.class).invoke(bridge, reading);
        idle();
        return page.getView().findViewById(R.id.imageView3);
    }

    /** Picasso delivers a picture only while the clock moves. */
    static void await(ImageView profile) throws Exception {
        for (int i = 0; i < 200 && profile.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static WebView webView(Fragment page) {
        return page.getView().findViewById(R.id.webview);
    }

    /**
     * Serves the profile picture over HTTP, each request only once let go, so a page can be used
     * while its picture is on its way.
     */
    static class HeldPictures implements AutoCloseable {
        final Semaphore letGo = new Semaphore(0);
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);

        HeldPictures() throws IOException {
            byte[] png = Files.readAllBytes(new File("src/main/res/drawable/profile.png").toPath());
            server.createContext("/", exchange -> {
                letGo.acquireUninterruptibly();
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            });
            server.start();
        }

        String url(String name) {
            return "http://localhost:" + server.getAddress().getPort() + "/" + name + ".png";
        }

        @Override
        public void close() {
            letGo.release(100);
            server.stop(0);
        }
    }
}
