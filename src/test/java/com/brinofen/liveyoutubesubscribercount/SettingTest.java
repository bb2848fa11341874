/*
 * Checks the two switches on the Settings screen, reached through Screens.menu. The switches act
 * only once a channel is saved under "mcn" in the "mychndata" preferences; the second test writes
 * that entry before start() so the screen finds it. switch1 stores "noty" and starts or stops
 * FloatingViewService, while switch2 stores "flot" and stays enabled only while switch1 is on. The
 * order of steps matters: overlay permission is granted only after the first clicks, so those
 * clicks must lead to the permission screen instead of the service.
 */
package com.brinofen.liveyoutubesubscribercount;

import static com.brinofen.liveyoutubesubscribercount.Screens.menu;
import static com.brinofen.liveyoutubesubscribercount.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void theSwitchesRefuseWithoutASavedChannel() {
        View screen = menu(start(), "Settings").getView();
        for (int id : new int[]{R.id.switch1, R.id.switch2}) {
            Switch toggle = screen.findViewById(id);
            toggle.performClick();
            assertFalse(toggle.isChecked());
            assertEquals("Please Add Your Channel Link First", ShadowToast.getTextOfLatestToast());
        }
        // Refusing must also start nothing, so the queue of started services stays empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void theNotificationSwitchStartsAndStopsTheService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        // commit() writes at once, so the entry is there before start() builds the activity and
        // its screen.
        prefs.edit().putString("mcn", "[Mine Channel-=-UCmine123]").commit();
        MainActivity activity = start();
        View screen = menu(activity, "Settings").getView();
        Switch noty = screen.findViewById(R.id.switch1);
        Switch flot = screen.findViewById(R.id.switch2);

        // without the overlay permission it is asked for instead
        noty.performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(app.getNextStartedService());
        // This click, still without permission, leaves the switch so that the click after granting
        // is the one that must store "noty" and start the service.
        noty.performClick();

        ShadowSettings.setCanDrawOverlays(true);
        noty.performClick();
        assertTrue(prefs.getBoolean("noty", false));
        assertTrue(flot.isEnabled());
        // getNextStartedService takes each start off the queue once, so the check after the flot
        // click sees only the start that click caused.
        assertEquals(FloatingViewService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        flot.performClick();
        assertTrue(prefs.getBoolean("flot", false));
        assertEquals(FloatingViewService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        // the earlier stops, each before a start
        while (app.getNextStoppedService() != null) {
        }
        // With the earlier stops drained above, the first stop now queued is the one this click
        // causes.
        noty.performClick();
        assertEquals(FloatingViewService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("noty", true));
        // Turning notifications off also unchecks and disables the flot switch and clears its
        // preference, as the next asserts check.
        assertFalse(flot.isChecked());
        assertFalse(flot.isEnabled());
        assertFalse(prefs.getBoolean("flot", true));
    }
}
