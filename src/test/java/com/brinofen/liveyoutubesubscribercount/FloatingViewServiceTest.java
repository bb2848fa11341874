/*
 * Tests the floating count service from start to stop. A saved "mcn" with "flot" on and overlays
 * allowed lets the Settings switch start FloatingViewService, which the test builds from the
 * recorded intent. It checks the notification title, the attached overlay, the counter URL and the
 * injected polling script. It then calls the bridge with a reading and checks the grouped count.
 * Toggling the switch stops the service, and destroying it detaches the overlay.
 */
package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.idle;
import static com.brinofen.liveyoutubesubscribercount.Screens.menu;
import static com.brinofen.liveyoutubesubscribercount.Screens.reading;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewServiceTest {

    @Test
    public void theSavedChannelsLiveCountFloatsAndIsNotified() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The test sets these before the service starts, because FloatingViewService reads them
        // only in onCreate.
        context.getSharedPreferences("mychndata", Context.MODE_PRIVATE).edit()
                .putString("mcn", "[Mine Channel-=-UCmine123]").putBoolean("flot", true).commit();
        // Grants the overlay permission before the switch is pressed.
        ShadowSettings.setCanDrawOverlays(true);
        View settings = menu(start(), "Settings").getView();
        settings.findViewById(R.id.switch1).performClick();
        Intent started = app.getNextStartedService();
        // Robolectric only records startService calls, so the test builds the service itself from
        // the recorded intent.
        ServiceController<FloatingViewService> controller = Robolectric.buildService(FloatingViewService.class, started).create().startCommand(0, 1);
        FloatingViewService service = controller.get();

        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Mine Channel", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // "flot" was true, so the overlay view was added to the window.
        assertTrue(service.floatingView.isAttachedToWindow());
        assertTrue(shadowOf(service.webView).getLastLoadedUrl().endsWith("/#!/UCmine123"));
        shadowOf(service.webView).getWebViewClient().onPageFinished(service.webView, shadowOf(service.webView).getLastLoadedUrl());
        assertTrue(shadowOf(service.webView).getLastLoadedUrl().contains("AndroidInterface.showToast"));

        ((FloatingViewService.WebAppInterface) shadowOf(service.webView).getJavascriptInterface("AndroidInterface"))
                .showToast(reading("Mine Channel", "UCmine123", Screens.PICTURE, "1234"));
        // showToast only posts the update to the main handler. idle lets the posted runnable run
        // before the checks.
        idle();
        shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The count "1234" becomes "1,234" in both the notification text and the floating view.
        assertEquals("1,234 subscribers", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1,234", service.floatingView.getText().toString());

        settings.findViewById(R.id.switch1).performClick();
        // Switching off stops the same service component that was started.
        assertEquals(started.getComponent(), app.getNextStoppedService().getComponent());
        controller.destroy();
        assertFalse(service.floatingView.isAttachedToWindow());
    }
}
