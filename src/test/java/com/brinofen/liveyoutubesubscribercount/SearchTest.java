/*
 * Drives the search screen through Screens.search, which types text into the edit field, clicks
 * the search button, runs the main looper and returns the fragment then shown. A channel link must
 * open a chhannel page tagged FRAGMENT_mychan, carrying the channel id. Any other text must leave
 * the search fragment in place and raise a SweetAlertDialog titled "Oops...". With no active
 * network, even a valid link must leave search in place and show a toast.
 */
package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.search;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aChannelLinkOpensItsPage() {
        // The link ends in a slash, yet the expected id at the next asserts is just "UCabc123", so
        // the slash must not reach the "message" argument.
        Fragment page = search(start(), "https://www.youtube.com/channel/UCabc123/");
        assertTrue(page instanceof chhannel);
        assertEquals("FRAGMENT_mychan", page.getTag());
        assertEquals("UCabc123", page.getArguments().getString("message"));
        // A searched channel is neither a favourite nor the saved channel, so both "fav" and
        // "mychn" are expected as "n".
        assertEquals("n", page.getArguments().getString("fav"));
        assertEquals("n", page.getArguments().getString("mychn"));
    }

    @Test
    public void otherTextShowsTheErrorAndOfflineTheToast() {
        MainActivity activity = start();
        assertTrue(search(activity, "https://www.youtube.com/watch?v=x") instanceof search);
        assertEquals("Oops...", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());

        // A null active network makes the app see no connection; the same activity is reused, so
        // the search screen is still the one shown.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertTrue(search(activity, "https://www.youtube.com/channel/UCabc123") instanceof search);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Network Error!"));
    }
}
