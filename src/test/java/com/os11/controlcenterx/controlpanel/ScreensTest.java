package com.os11.controlcenterx.controlpanel;

import static com.os11.controlcenterx.controlpanel.TestKit.app;
import static com.os11.controlcenterx.controlpanel.TestKit.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.os11.controlcenterx.controlpanel.service.ControlService;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.iphonecpforandroid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    private final AppPrefs prefs = new AppPrefs(app());

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The extras of every intent the app sent to ControlService since the last call. */
    private static List<String> pushes() {
        List<String> extras = new ArrayList<>();
        for (Intent sent : shadowOf(app()).getAllStartedServices()) {
            extras.addAll(sent.getExtras() == null ? List.of() : sent.getExtras().keySet());
        }
        shadowOf(app()).clearStartedServices();
        return extras;
    }

    @Test
    public void masterToggleStartsServiceAsksAccessAndStopsIt() {
        prefs.setControlEnabled(false);
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tg_control).performClick();
        assertTrue(prefs.isControlEnabled());
        assertEquals(ControlService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        access.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.tg_control).performClick();
        assertFalse(prefs.isControlEnabled());
        assertEquals(ControlService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void grantedAccessIsNotAskedAgainAndNoDismisses() {
        MainActivity main = open(MainActivity.class);
        AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        access.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(access.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/com.os11.controlcenterx.controlpanel.service.MusicListenerService");
        open(MainActivity.class);
        assertSame(access, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void switchesAndTheirRowsSaveAndNotificationReachesRunningService() {
        MainActivity main = open(MainActivity.class);
        TestKit.serviceRunning();
        pushes();
        main.findViewById(R.id.rl_vibration).performClick();
        main.findViewById(R.id.sw_touch).performClick();
        main.findViewById(R.id.rl_noti).performClick();
        assertTrue(prefs.isVibrationOn());
        assertTrue(prefs.isTouchOn());
        assertFalse(prefs.isNotificationShown());
        Intent pushed = shadowOf(app()).getNextStartedService();
        assertEquals("ACCESS_SHOW_NOTI", pushed.getStringExtra("ACCESS_SHOW_NOTI"));
        assertFalse(pushed.getBooleanExtra("PUT_SHOW_NOTI", true));
    }

    @Test
    public void backgroundPickIsSavedClosesAndIsShownOnReopen() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rl_bgr).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rd_default)).isChecked());
        dialog.findViewById(R.id.rd_blur).performClick();
        assertEquals(3, prefs.getBackgroundIndex());
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.rl_bgr).performClick();
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rd_blur)).isChecked());
    }

    @Test
    public void rowsOpenTheirScreens() {
        MainActivity main = open(MainActivity.class);
        ShadowActivity shadow = shadowOf(main);
        for (int row : new int[] { R.id.rl_size, R.id.rl_color, R.id.rl_pos }) {
            main.findViewById(row).performClick();
            assertEquals(SettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.rl_favo).performClick();
        assertEquals(ActivityFavorite.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rl_music_control).performClick();
        assertEquals(LISTENER_SETTINGS, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void settingScreenShowsSavedPositionAndSavesAndPushesEachChange() {
        prefs.setPositionIndex(0);
        TestKit.serviceRunning();
        SettingActivity setting = open(SettingActivity.class);
        assertTrue(((RadioButton) setting.findViewById(R.id.rd_left)).isChecked());
        pushes();

        setting.findViewById(R.id.rd_bottom).performClick();
        ((SeekBar) setting.findViewById(R.id.dsb_size)).setProgress(180);
        ((SeekBar) setting.findViewById(R.id.dsb_temperature)).setProgress(5);
        ((SeekBar) setting.findViewById(R.id.dsb_intensity)).setProgress(25);
        assertEquals(List.of("CHANGE_POSITION", "CHANGE_SIZE", "TEMPERATURE_VIEW", "INTENSITY_VIEW"), pushes());
        assertEquals(2, prefs.getPositionIndex());
        assertEquals(180, prefs.getViewSize());
        assertEquals(5, prefs.getTemperature());
        assertEquals(25, prefs.getIntensity());
        assertEquals("#ff5722 Relax", ((TextView) setting.findViewById(R.id.txt_temperature)).getText().toString());
        assertEquals("25%", ((TextView) setting.findViewById(R.id.txt_intensity)).getText().toString());
        assertEquals(0.75F, setting.findViewById(R.id.profile_image_intensity).getAlpha(), 0.001F);

        ((SeekBar) setting.findViewById(R.id.dsb_temperature)).setProgress(95);
        assertEquals("#1e5adc Energize", ((TextView) setting.findViewById(R.id.txt_temperature)).getText().toString());
        setting.findViewById(R.id.img_back).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void appPickedInAddViewFillsTheFavouriteSlot() throws InterruptedException {
        ActivityFavorite favorite = open(ActivityFavorite.class);
        assertEquals(R.drawable.ic_default, icon(favorite.findViewById(R.id.img_3)));
        favorite.findViewById(R.id.rl_3).performClick();
        Intent pick = shadowOf(favorite).peekNextStartedActivityForResult().intent;
        assertEquals(2, pick.getIntExtra("EXTRA_POS", -1));

        // An app whose label is styled text, so the platform hands back a CharSequence that is no String.
        PackageInfo styled = new PackageInfo();
        styled.packageName = "org.example.styled";
        styled.applicationInfo = new ApplicationInfo();
        styled.applicationInfo.packageName = styled.packageName;
        styled.applicationInfo.nonLocalizedLabel = new SpannableString("Styled");
        shadowOf(app().getPackageManager()).installPackage(styled);
        ComponentName main = new ComponentName(styled.packageName, "Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);

        AddViewActivity addView = Robolectric.buildActivity(AddViewActivity.class, pick).setup().get();
        ListView list = addView.findViewById(R.id.lv_item_add);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Styled", ((RadioButton) list.getAdapter().getView(2, null, list).findViewById(R.id.cb_item)).getText().toString());
        assertTrue(((RadioButton) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_item)).isChecked());
        RadioButton app = list.getAdapter().getView(1, null, list).findViewById(R.id.cb_item);
        assertEquals("Control Center", app.getText().toString());
        app.performClick();
        assertEquals(app().getPackageName(), prefs.getThirdApp().getPackageName());
        addView.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(addView).getResultCode());

        Drawable appIcon = new ColorDrawable(Color.RED);
        shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(), appIcon);
        shadowOf(favorite).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertSame(appIcon, ((ImageView) favorite.findViewById(R.id.img_3)).getDrawable());
    }
}
