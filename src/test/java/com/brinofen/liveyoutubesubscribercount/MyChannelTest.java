/*
 * Tests the user's own channel. Searching in my-channel mode opens a page tagged
 * "MY_CHANNEL_PAGE". Its first reading saves "mcn" as "[name-=-id]", turns on "noty" and "flot",
 * and starts FloatingViewService. Confirming the delete dialog stops the service, resets those
 * preferences and returns to search in my-channel mode. A second test checks that these pages keep
 * their my-channel role across a rebuild from parcelled state. It also checks that a picture
 * arriving after the page was left is still saved.
 */
package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.HeldPictures;
import static com.brinofen.liveyoutubesubscribercount.Screens.PICTURE;
import static com.brinofen.liveyoutubesubscribercount.Screens.await;
import static com.brinofen.liveyoutubesubscribercount.Screens.feed;
import static com.brinofen.liveyoutubesubscribercount.Screens.menu;
import static com.brinofen.liveyoutubesubscribercount.Screens.read;
import static com.brinofen.liveyoutubesubscribercount.Screens.reading;
import static com.brinofen.liveyoutubesubscribercount.Screens.search;
import static com.brinofen.liveyoutubesubscribercount.Screens.shown;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyChannelTest {

    @Test
    public void myChannelIsSavedStartsTheCountAndIsDeleted() throws Exception {
        // With overlays allowed, the first reading can start the floating service.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        MainActivity activity = start();
        menu(activity, "My channel");
        Fragment page = search(activity, "https://www.youtube.com/channel/UCmine123");
        assertEquals("MY_CHANNEL_PAGE", page.getTag());
        assertEquals("y", page.getArguments().getString("mychn"));

        read(page, reading("Mine Channel", "UCmine123", PICTURE, "1000"));
        assertEquals("[Mine Channel-=-UCmine123]", prefs.getString("mcn", ""));
        assertTrue(prefs.getBoolean("noty", false));
        assertTrue(prefs.getBoolean("flot", false));
        assertEquals(FloatingViewService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // Takes any stop already recorded, so the later check sees only the stop the delete
        // causes.
        app.getNextStoppedService();

        page.getView().findViewById(R.id.imageView4).performClick();
        // The button opens a SweetAlertDialog, and only its confirm button deletes the channel.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(FloatingViewService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // "[0-=-0]" is the default MainActivity treats as no saved channel.
        assertEquals("[0-=-0]", prefs.getString("mcn", ""));
        assertFalse(prefs.getBoolean("noty", true));
        assertFalse(prefs.getBoolean("flot", true));
        Fragment again = shown(activity);
        assertEquals("mychannel", again.getTag());
        assertEquals("Add", ((Button) again.getView().findViewById(R.id.button2)).getText().toString());
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.textView2).getVisibility());
    }

    @Test
    public void myChannelPagesStayMineWhenRestoredAndSaveThePictureAfterLeaving() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        menu(controller.get(), "My channel");
        search(controller.get(), "https://www.youtube.com/channel/UCmine123");
        // Rebuilt before the first reading, so the page's arguments must survive the parcel for
        // the reading to save "mcn".
        controller = restored(controller);
        read(shown(controller.get()), reading("Mine Channel", "UCmine123", PICTURE, "1000"));
        assertEquals("[Mine Channel-=-UCmine123]", prefs.getString("mcn", ""));

        menu(controller.get(), "My channel");
        controller = restored(controller);
        Fragment page = shown(controller.get());
        File picture = new File(controller.get().getFilesDir(), "ytpx/UCmine123.jpg");
        // Removing the picture saved by the first reading lets the late arrival be detected.
        assertTrue(picture.delete());
        try (HeldPictures pictures = new HeldPictures()) {
            ImageView profile = feed(page, reading("Mine Channel", "UCmine123", pictures.url("restored"), "1000"));
            page.getView().findViewById(R.id.imageView4).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
            // On the user's own page the button opens the dialog and adds no favourite.
            assertFalse(new DatabaseHelper(controller.get()).checkifexist("UCmine123"));

            // the page is left before its picture arrives
            menu(controller.get(), "Search");
            pictures.letGo.release();
            await(profile);
            // The picture held back until after Search replaced the page was still written.
            assertTrue(picture.exists());
        }
    }

    /** The activity as Android rebuilds it after its process was ended, from its parcelled state. */
    static ActivityController<MainActivity> restored(ActivityController<MainActivity> old) {
        Bundle saved = new Bundle();
        // Runs the lifecycle in Android's order, with the state saved between pause and stop as a
        // real teardown would save it.
        old.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // Round-tripping through raw bytes keeps only what can be parcelled, as after the process
        // has ended.
        byte[] bytes = parcel.marshall();
        parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Reading must start from position 0 after unmarshall.
        parcel.setDataPosition(0);
        Bundle state = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the fragment state inside the bundle could not be
        // unparcelled.
        state.setClassLoader(MainActivity.class.getClassLoader());
        return Robolectric.buildActivity(MainActivity.class).setup(state);
    }
}
