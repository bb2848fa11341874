/*
 * Tests MainActivity's navigation. The app starts on search, and each menu item reaches its
 * screen. "My channel" chooses between search in my-channel mode and the saved channel's page,
 * depending on "mcn". The saved page's counts go live like any other page's.
 */
package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.PICTURE;
import static com.brinofen.liveyoutubesubscribercount.Screens.menu;
import static com.brinofen.liveyoutubesubscribercount.Screens.read;
import static com.brinofen.liveyoutubesubscribercount.Screens.reading;
import static com.brinofen.liveyoutubesubscribercount.Screens.shown;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static com.brinofen.liveyoutubesubscribercount.Screens.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.robinhood.ticker.TickerView;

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
        // Only my-channel mode shows the "Add" button and textView2.
        assertEquals("Add", ((Button) mine.getView().findViewById(R.id.button2)).getText().toString());
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.textView2).getVisibility());
    }

    @Test
    public void myChannelOpensTheSavedChannel() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mychndata", Context.MODE_PRIVATE)
                .edit().putString("mcn", "[My -=- Name-=-UCmine123]").commit();
        Fragment mine = menu(start(), "My channel");
        assertTrue(mine instanceof channel);
        assertEquals("MY_CHANNEL_PAGE", mine.getTag());
        assertEquals("UCmine123", mine.getArguments().getString("message"));
        assertEquals("y", mine.getArguments().getString("mychn"));

        // its counts go live as on the other pages
        shadowOf(webView(mine)).getWebViewClient().onPageFinished(webView(mine), "");
        assertTrue(shadowOf(webView(mine)).getLastLoadedUrl().contains("AndroidInterface.showToast"));
        read(mine, reading("My -=- Name", "UCmine123", PICTURE, "98765"));
        // "98765" becomes "98,765".
        assertEquals("98,765", ((TickerView) mine.getView().findViewById(R.id.txtsubnum)).getText());
    }
}
