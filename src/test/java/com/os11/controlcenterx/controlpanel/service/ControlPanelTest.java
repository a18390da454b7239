/*
 * Robolectric tests that start ControlService, open its panel with an upward swipe on the handle
 * overlay, and check the panel against the emulated system: toggles and their icons, the
 * brightness and volume bars, the favourite app slots, the saved background and the music section
 * fed by a media notification. openPanel depends on TestKit.overlays listing the handle at index 0
 * and the open panel at index 1. Each value the panel should show is written through AppPrefs or
 * the system services before openPanel runs.
 */
package com.os11.controlcenterx.controlpanel.service;

import static com.os11.controlcenterx.controlpanel.TestKit.app;
import static com.os11.controlcenterx.controlpanel.TestKit.icon;
import static com.os11.controlcenterx.controlpanel.TestKit.overlays;
import static com.os11.controlcenterx.controlpanel.TestKit.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.os11.controlcenterx.controlpanel.MainActivity;
import com.os11.controlcenterx.controlpanel.model.AppItem;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.iphonecpforandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    /**
     * The tests expect values set here to be the ones the service and panel read later in the same
     * test.
     */
    private final AppPrefs prefs = new AppPrefs(app());

    /** Starts ControlService and opens its panel from the handle. */
    private View openPanel() {
        // Flags 0 and start id 1; starting the service is what puts the handle overlay on screen
        // for the swipe below.
        Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
        // A 100-pixel upward drag opens the panel; overlays() idles the main looper before
        // listing, so the handle is attached by then.
        swipe(overlays().get(0), 0, -100);
        // Index 1 holds only when the handle and exactly one panel are the overlays, in that
        // order.
        return overlays().get(1);
    }

    /**
     * The cast is unchecked, so the id must name a TextView inside the panel.
     */
    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void togglesSwitchTheSystemAndTheirIcons() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the first icon check expects wifi_off and the later click can be
        // seen turning it on.
        wifi.setWifiEnabled(false);
        View panel = openPanel();
        assertEquals(R.drawable.airplane_mode_off, icon(panel.findViewById(R.id.img_airplane)));
        // Without su, as on a phone that is not rooted, the airplane settings open once; with su, never.
        panel.findViewById(R.id.img_airplane).performClick();
        // Draining the whole queue also keeps these starts from being read as the data-usage
        // screen checked at the end of the test.
        int screens = 0;
        while (shadowOf(app()).getNextStartedActivity() != null) {
            screens++;
        }
        assertTrue(screens <= 1);
        assertEquals(R.drawable.wifi_off, icon(panel.findViewById(R.id.img_wifi)));
        panel.findViewById(R.id.img_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi_on, icon(panel.findViewById(R.id.img_wifi)));
        panel.findViewById(R.id.img_rotate).performClick();
        // Settings.System.getInt without a default throws if the key was never written, which is
        // why the method declares throws Exception.
        assertEquals(1, Settings.System.getInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(R.drawable.orientation_on, icon(panel.findViewById(R.id.img_rotate)));
        panel.findViewById(R.id.img_silent).performClick();
        // From the default ringer mode a single tap is expected to reach silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        panel.findViewById(R.id.img_data).performClick();
        // The data toggle opens the settings screen instead of switching anything itself.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draggingTheBarsSetsBrightnessAndVolume() throws Exception {
        View panel = openPanel();
        View brightness = panel.findViewById(R.id.sb_brightness);
        // The bar is vertical, so its value follows the touch's y; this check guards the y
        // positions used below.
        assertTrue(brightness.getHeight() > brightness.getWidth());
        // A touch one tenth down from the top is expected to give 230, which lies above 190 and so
        // in the brightness_lv4 band that SettingsTest also checks.
        brightness.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, brightness.getHeight() / 10F, 0));
        assertEquals(230, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.brightness_lv4, icon(panel.findViewById(R.id.img_brightness)));
        View volume = panel.findViewById(R.id.sb_volume);
        // A touch at the full height, the bottom edge, is expected to give ring volume 0 and the
        // lowest icon.
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, volume.getHeight(), 0));
        assertEquals(0, ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(R.drawable.volumn_lv0, icon(panel.findViewById(R.id.img_volume)));
    }

    @Test
    public void favouriteTapLaunchesItsAppAndClosesThePanel() {
        // The app's own package gets an icon so the second slot has something to draw.
        shadowOf(app().getPackageManager()).setApplicationIcon(app().getPackageName(), new ColorDrawable(Color.RED));
        // Only the second slot is set; the first keeps its default, so it shows ic_non and tapping
        // it starts nothing.
        prefs.setSecondApp(new AppItem(false, app().getPackageName(), "Control Center", 0));
        View panel = openPanel();
        assertEquals(R.drawable.ic_non, icon(panel.findViewById(R.id.img_app1)));
        panel.findViewById(R.id.img_app1).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
        panel.findViewById(R.id.img_app2).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // One overlay left means only the handle remains, so launching the app closed the panel.
        assertEquals(1, overlays().size());
    }

    /** The host's own wallpaper shadow does not load on SDK 35; this one hands out a set wallpaper. */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaper {
        /**
         * Static because Robolectric creates shadow instances itself; the test writes it directly,
         * and since it outlives a single test it is reset before use.
         */
        static Drawable wallpaper;

        @Implementation
        protected Drawable getDrawable() {
            // Returns whatever the test stored, null included.
            return wallpaper;
        }
    }

    @Test
    @Config(shadows = ShadowWallpaper.class)
    public void backgroundFollowsTheSavedChoice() {
        // Cleared because the static field can still hold a value from an earlier test in the same
        // JVM.
        ShadowWallpaper.wallpaper = null;
        prefs.setBackgroundIndex(1);
        View panel = openPanel();
        // Background index 1 is expected to give a flat dark grey with alpha 0xE6, about 90
        // percent opaque.
        assertEquals(0xE6303030, ((ColorDrawable) panel.getBackground()).getColor());
        // Clicking the panel's root closes it, leaving only the handle for the second swipe.
        panel.performClick();

        Bitmap wallpaper = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A uniform blue bitmap stays blue at its centre after any blur, so the pixel can be
        // compared exactly once index 3 is chosen.
        wallpaper.eraseColor(Color.BLUE);
        ShadowWallpaper.wallpaper = new BitmapDrawable(app().getResources(), wallpaper);
        prefs.setBackgroundIndex(3);
        swipe(overlays().get(0), 0, -100);
        Bitmap blurred = ((BitmapDrawable) overlays().get(1).getBackground()).getBitmap();
        // Width 64 shows the background keeps the wallpaper's size.
        assertEquals(64, blurred.getWidth());
        assertEquals(Color.BLUE, blurred.getPixel(32, 32));
    }

    @Test
    public void mediaNotificationFeedsThePanelsMusic() {
        // Set to true first so the false read after the media notification shows that notification
        // overwrote it.
        prefs.setPlaying(true);
        MusicListenerService listener = Robolectric.setupService(MusicListenerService.class);
        Notification.Builder plain = new Notification.Builder(app(), "music").setSmallIcon(R.drawable.ic_default)
                .setContentTitle("Song").setContentText("Singer").setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // With no MediaStyle this notification is expected to be ignored, leaving the default
        // music name.
        listener.onNotificationPosted(new StatusBarNotification("player", "player", 1, null, 0, 0, plain.build(), Process.myUserHandle(), null, 0));
        assertEquals(app().getString(R.string.str_default_music), prefs.getMusicName());

        // The same builder is reused, so title, text and the 8x8 large icon match and only the
        // media session token is new.
        plain.setStyle(new Notification.MediaStyle().setMediaSession(new MediaSession(app(), "player").getSessionToken()));
        listener.onNotificationPosted(new StatusBarNotification("player", "player", 1, null, 0, 0, plain.build(), Process.myUserHandle(), null, 0));
        // The album art comes from the large icon, so its width is 8.
        assertEquals(8, prefs.getAlbumArt().getWidth());
        assertFalse(prefs.isPlaying());
        View panel = openPanel();
        assertEquals("Song", text(panel, R.id.txt_music_name));
        assertEquals("Singer", text(panel, R.id.txt_singer));
        assertEquals("Play", text(panel, R.id.btn_play));
        panel.findViewById(R.id.btn_next).performClick();
        // Robolectric's AudioManager shadow records dispatched media keys; the first one recorded
        // must be MEDIA_NEXT.
        KeyEvent sent = shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents().get(0);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, sent.getKeyCode());
    }
}
