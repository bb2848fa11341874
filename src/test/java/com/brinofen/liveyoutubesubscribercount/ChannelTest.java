/*
 * Robolectric tests of a channel page reached from search, driven through the Screens helpers. The
 * tests check that the page loads the counter URL for the link's id. They check that the polling
 * script is injected once the page finishes, and that a reading fills the name, the counters and
 * the saved picture. They also check that an unexpected picture URL triggers a toast and a reload,
 * and that a load error switches to favourites. The last test checks that the pictures open the
 * channel only after a reading has arrived.
 */
package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.PICTURE;
import static com.brinofen.liveyoutubesubscribercount.Screens.read;
import static com.brinofen.liveyoutubesubscribercount.Screens.reading;
import static com.brinofen.liveyoutubesubscribercount.Screens.search;
import static com.brinofen.liveyoutubesubscribercount.Screens.shown;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static com.brinofen.liveyoutubesubscribercount.Screens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * The id "UCabc123" is what the assertions expect at the end of the loaded URL and in the
     * saved picture's file name.
     */
    static final String LINK = "https://www.youtube.com/channel/UCabc123";

    @Test
    public void aReadingShowsTheLiveCounts() throws Exception {
        MainActivity activity = start();
        Fragment page = search(activity, LINK);
        View screen = page.getView();
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().endsWith("/#!/UCabc123"));
        assertNotNull(screen.findViewById(R.id.txtsubt).getBackground());

        // the page has loaded: the polling script goes in
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), LINK);
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().contains("AndroidInterface.showToast"));

        read(page, reading("Some Channel", "UCabc123", PICTURE, "1234567"));
        assertEquals("Some Channel", ((TextView) screen.findViewById(R.id.txtsubt)).getText().toString());
        // The count "1234567" is grouped as "1,234,567". viewsc and viewsdD get "12,345" and "67",
        // the count's digits before and after its last two.
        assertEquals("1,234,567", ((TickerView) screen.findViewById(R.id.txtsubnum)).getText());
        assertEquals("12,345", ((TickerView) screen.findViewById(R.id.viewsc)).getText());
        assertEquals("67", ((TickerView) screen.findViewById(R.id.viewsdD)).getText());
        // the loading look is gone
        assertNull(screen.findViewById(R.id.txtsubt).getBackground());
        assertNull(screen.findViewById(R.id.txtsubnum).getBackground());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageView4).getVisibility());

        // The picture is saved under files/ytpx with the id as its name, the same path MyAdapter
        // reads.
        File saved = new File(activity.getFilesDir(), "ytpx/UCabc123.jpg");
        assertTrue(saved.exists());
    }

    @Test
    public void aBadReadingReloadsAndALoadErrorOpensFavourites() throws Exception {
        MainActivity activity = start();
        Fragment page = search(activity, LINK);
        shadowOf(webView(page)).getWebViewClient().onPageFinished(webView(page), LINK);

        // A reading whose picture URL is not PICTURE is treated as bad.
        read(page, reading("Some Channel", "UCabc123", "https://counter.example/icon.png", "1234567"));
        assertEquals("Bad Network Please Wait", ShadowToast.getTextOfLatestToast());
        // The bad reading reloads the same counter URL.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().endsWith("/#!/UCabc123"));

        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the kind of error that sends the app to the
        // favourites screen.
        shadowOf(webView(page)).getWebViewClient().onReceivedError(webView(page), -2, "host lookup", LINK);
        assertTrue(shown(activity) instanceof fav);
    }

    @Test
    public void thePicturesOpenTheChannelOnceLoaded() throws Exception {
        MainActivity activity = start();
        Fragment page = search(activity, LINK);
        // Before any reading, a click only shows a toast and starts no activity.
        page.getView().findViewById(R.id.imageView3).performClick();
        assertEquals("Please wait until it load", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        read(page, reading("Some Channel", "UCabc123", PICTURE, "1234567"));
        page.getView().findViewById(R.id.imageView3).performClick();
        // After a reading, the same click opens the channel's address with ACTION_VIEW.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/channel/UCabc123", view.getDataString());
    }
}
