/*
 * Holds two switches backed by the "mychndata" preferences, "noty" for notifications and "flot"
 * for the floating view, and starts or stops FloatingViewService to match them. Both listeners
 * share one editor and change nothing unless the saved "mcn" string is longer than 9 characters.
 * Turning notifications off clears notifications, stops the service, and switches off and disables
 * the floating switch. Turning them on enables that switch and restarts the service; on Android M
 * and later without permission to draw over other apps, it opens the overlay-permission screen
 * instead. The floating switch restarts the service the same way while notifications are on.
 */
package com.brinofen.liveyoutubesubscribercount;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sdsmdg.tastytoast.TastyToast;

public class setting extends Fragment{
    public View rootView;
    SharedPreferences sharedpreferences;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.setting, container, false);
        sharedpreferences = getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE);
        // One editor is shared by both listeners, and each change is written with commit, which
        // writes synchronously.
        final SharedPreferences.Editor editor=sharedpreferences.edit();
        final Switch notySwitch=rootView.findViewById(R.id.switch1);
        final Switch flotSwitch=rootView.findViewById(R.id.switch2);
        // Both default to false, so with nothing saved both switches show off and the floating
        // switch is disabled.
        final Boolean notyss=sharedpreferences.getBoolean("noty",false);
        final Boolean flotss=sharedpreferences.getBoolean("flot",false);

        // State is restored before the listeners are attached, so these calls trigger no writes
        // and no service calls.
        notySwitch.setChecked(notyss);
        flotSwitch.setEnabled(notyss);
        flotSwitch.setChecked(flotss);
        notySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // only allowed once a channel link has been saved
                if(getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE).getString("mcn","[0-=-0]").length()>9) {
                    // Reaching here needs a saved "mcn" of at least 10 characters; the fallback
                    // "[0-=-0]" has 7, so with no saved value every change goes to the refusal
                    // branch.
                    editor.putBoolean("noty", isChecked);
                    editor.commit();
                    // Turning off cancels notifications both before and after stopping the
                    // service. setChecked(false) runs the floating listener with false: it saves
                    // "flot" as false and, with this switch already off, starts nothing.
                    if (isChecked == false) {
                        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(1);
                        mNotificationManager.cancelAll();
                        Intent intent = new Intent(getContext(), FloatingViewService.class);
                        getContext().stopService(intent);
                        flotSwitch.setChecked(false);
                        flotSwitch.setEnabled(false);
                        NotificationManager NM = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        NM.cancel(1);
                        NM.cancelAll();
                    } else {
                        // The service is stopped first so the start below begins a fresh instance;
                        // a failure to stop is only logged.
                        flotSwitch.setEnabled(true);
                        try {
                            Intent intent = new Intent(getContext(), FloatingViewService.class);
                            getContext().stopService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On M and later without overlay permission, the system settings screen
                        // for this package is opened with CODE_DRAW_OVER_OTHER_APP_PERMISSION, and
                        // the service is not started in this pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getContext().getPackageName()));
                            startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                        } else {
                            // Checks the same saved-link gate as the outer condition again before
                            // starting the service.
                            if (getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE).getString("mcn", "[0-=-0]").length() > 9) {

                                Intent intent = new Intent(getContext(), FloatingViewService.class);

                                // ContextCompat calls startForegroundService on API 26 and later
                                // and plain startService before that.
                                ContextCompat.startForegroundService(getContext(), intent);
                        }


                        }
                    }
                }else if (isChecked) {
                    // Only turning it on is refused: setChecked(false) calls this listener again
                    // with false, which does nothing, so the warning shows once.
                    notySwitch.setChecked(false);
                    TastyToast.makeText(getContext(), "Please Add Your Channel Link First", TastyToast.LENGTH_LONG, 1);
                }
            }
        });

        flotSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // only allowed once a channel link has been saved
                if(getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE).getString("mcn","[0-=-0]").length()>9){
                // The choice is saved whether or not notifications are on, but the service is only
                // touched when they are.
                editor.putBoolean("flot",isChecked);
                editor.commit();
                // The service is restarted whether this switch went on or off, with the same
                // permission check as the notification switch.
                if(notySwitch.isChecked()==true) {
                    try {
                        Intent intent = new Intent(getContext(), FloatingViewService.class);
                        getContext().stopService(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                } else {
                    if (getContext().getSharedPreferences("mychndata", Context.MODE_PRIVATE).getString("mcn", "[0-=-0]").length() > 9) {

                        Intent intent = new Intent(getContext(), FloatingViewService.class);
                        ContextCompat.startForegroundService(getContext(), intent);

                    }
                    }
                }

                }else if (isChecked) {
                    // The refusal works as on the notification switch: only an attempt to turn on
                    // is reverted and warned about.
                    flotSwitch.setChecked(false);
                    TastyToast.makeText(getContext(), "Please Add Your Channel Link First", TastyToast.LENGTH_LONG, 1);
                }

            }
        });

        return rootView;
    }
    /**
     * Request code that both listeners send with the overlay-permission request.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
}
