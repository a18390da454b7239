/*
 * Robolectric tests for ControlService's life cycle: how MainActivity and SettingActivity start,
 * stop and update it, how screen and boot broadcasts start it again, and how gestures on the
 * handle open and close the panel. Robolectric only records a started service, so runSent takes
 * the recorded intent and delivers it to the service; each user action below is followed by
 * runSent before its effect is checked. An overlay count of one means the handle alone, two means
 * handle plus open panel.
 */
package com.os11.controlcenterx.controlpanel.service;

import static com.os11.controlcenterx.controlpanel.TestKit.app;
import static com.os11.controlcenterx.controlpanel.TestKit.overlays;
import static com.os11.controlcenterx.controlpanel.TestKit.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.os11.controlcenterx.controlpanel.MainActivity;
import com.os11.controlcenterx.controlpanel.SettingActivity;
import com.os11.controlcenterx.controlpanel.TestKit;
import com.os11.controlcenterx.controlpanel.broadcast.ControlBroadcast;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.controlpanel.settings.Utils;
import com.os11.controlcenterx.iphonecpforandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {
    private final AppPrefs prefs = new AppPrefs(app());
    /**
     * Screen density turns the dp sizes saved in AppPrefs into the pixel heights the handle gets.
     */
    private final float dp = app().getResources().getDisplayMetrics().density;

    /** Runs ControlService with the intent the app sent it last, as the system would. */
    private static ServiceController<ControlService> runSent(ServiceController<ControlService> service) {
        // Pops the next recorded intent from the queue, which is why the tests clear the queue
        // before the action whose intent they want delivered.
        Intent sent = shadowOf(app()).getNextStartedService();
        // A new controller is created and started with id 1; an existing one gets start id 2, so
        // the same service instance sees a repeat start.
        return service == null ? Robolectric.buildService(ControlService.class, sent).create().startCommand(0, 1)
                : service.withIntent(sent).startCommand(0, 2);
    }

    @Test
    public void toggleShowsTheSavedHandleAndStoppingRemovesEverything() {
        // Control starts disabled so the toggle click turns it on; position 0 and size 200 are
        // checked on the handle below.
        prefs.setControlEnabled(false);
        prefs.setPositionIndex(0);
        prefs.setViewSize(200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tg_control).performClick();
        ServiceController<ControlService> service = runSent(null);
        View handle = overlays().get(0);
        assertEquals(1, overlays().size());
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((WindowManager.LayoutParams) handle.getLayoutParams()).gravity);
        assertEquals((int) (200 * dp), handle.getLayoutParams().height);
        // The expected colour is forced opaque with 0xFF000000, so any see-through look comes from
        // the view alpha checked next.
        assertEquals(Utils.getColorAtPercent(app(), 20) | 0xFF000000, ((ColorDrawable) handle.getBackground()).getColor());
        // Intensity is at its default of 50 here and the alpha is 0.5; the next test sets 80 and
        // expects 0.2.
        assertEquals(0.5F, handle.getAlpha(), 0.001F);
        // A rightward drag from a handle on the left edge opens the panel.
        swipe(handle, 100, 0);
        assertEquals(2, overlays().size());

        main.findViewById(R.id.tg_control).performClick();
        assertEquals(ControlService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop; destroy() runs onDestroy, after which no overlay may
        // remain.
        service.destroy();
        assertTrue(overlays().isEmpty());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // With control disabled, screen-off must start nothing.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void pushesFromTheScreensUpdateTheRunningHandleAndNotification() {
        ServiceController<ControlService> service = Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
        // The foreground notification's content intent opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // Puts the service in ActivityManager's running list so the settings screen treats it as
        // running and sends each change to it.
        TestKit.serviceRunning();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Drops whatever the activity's setup started, so each runSent below delivers the intent
        // from the control just changed.
        shadowOf(app()).clearStartedServices();
        ((SeekBar) setting.findViewById(R.id.dsb_size)).setProgress(120);
        runSent(service);
        setting.findViewById(R.id.rd_right).performClick();
        runSent(service);
        ((SeekBar) setting.findViewById(R.id.dsb_intensity)).setProgress(80);
        runSent(service);
        View handle = overlays().get(0);
        assertEquals(1, overlays().size());
        assertEquals((int) (120 * dp), handle.getLayoutParams().height);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((WindowManager.LayoutParams) handle.getLayoutParams()).gravity);
        // Intensity 80 gives alpha 0.2.
        assertEquals(0.2F, handle.getAlpha(), 0.001F);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app()).clearStartedServices();
        // Turning the notification off takes the service out of the foreground while the handle
        // stays.
        main.findViewById(R.id.rl_noti).performClick();
        runSent(service);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(1, overlays().size());
    }

    @Test
    public void screenBroadcastsRestartTheServiceOnlyWhileControlIsEnabled() {
        // With touch mode on, a zero-length swipe, which is a tap, opens the panel.
        prefs.setTouchOn(true);
        ServiceController<ControlService> service = Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
        swipe(overlays().get(0), 0, 0);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-off broadcast alone leaves the panel open; delivering the intent it caused
        // closes it, leaving only the handle.
        assertEquals(2, overlays().size());
        runSent(service);
        assertEquals(1, overlays().size());

        new ControlBroadcast().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A boot broadcast starts the service with CHECK_SERVICE set to true.
        assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra("CHECK_SERVICE", false));
        // Neither this action-less intent nor the screen-on broadcast after control is disabled
        // may start the service, which the null at the end checks.
        new ControlBroadcast().onReceive(app(), new Intent());
        prefs.setControlEnabled(false);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void swipeAwayFromTheEdgeOrTouchTapOpensThePanelAndATapOutsideClosesIt() {
        prefs.setVibrationOn(true);
        Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
        View handle = overlays().get(0);
        // With touch mode off, a tap and a downward drag both leave the panel closed.
        swipe(handle, 0, 0);
        swipe(handle, 0, 100);
        assertEquals(1, overlays().size());
        swipe(handle, 0, -100);
        assertEquals(2, overlays().size());
        // Opening the panel with vibration on vibrates for 40 ms.
        assertEquals(40, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        overlays().get(1).performClick();
        assertEquals(1, overlays().size());
        prefs.setTouchOn(true);
        swipe(handle, 0, 0);
        assertEquals(2, overlays().size());
    }
}
