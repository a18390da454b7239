/*
 * Robolectric tests for the settings layer: AppPrefs' defaults and how its values persist across
 * instances, and SystemToggles' mapping of brightness and volume levels to icons, the ringer
 * cycle, the case of no Bluetooth adapter, the screen timeout and flash detection. Each test
 * builds fresh objects over the test application and checks results through Android system state
 * and the drawable ids TestKit.icon reads back.
 */
package com.os11.controlcenterx.controlpanel.settings;

import static com.os11.controlcenterx.controlpanel.TestKit.app;
import static com.os11.controlcenterx.controlpanel.TestKit.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.ImageView;

import java.util.List;

import com.os11.controlcenterx.controlpanel.model.AppItem;
import com.os11.controlcenterx.iphonecpforandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void appPrefsKeepsEverySettingWithItsDefault() {
        AppPrefs prefs = new AppPrefs(app());
        assertTrue(prefs.isControlEnabled() && prefs.isNotificationShown());
        assertFalse(prefs.isVibrationOn() || prefs.isTouchOn() || prefs.isPlaying());
        // In order: background index, view size, temperature, intensity and position index.
        assertEquals(List.of(2, 150, 20, 50, 2), List.of(prefs.getBackgroundIndex(), prefs.getViewSize(), prefs.getTemperature(), prefs.getIntensity(), prefs.getPositionIndex()));
        assertEquals("NON_APP", prefs.getFourthApp().getPackageName());
        assertEquals("", prefs.getSingerName());
        assertNull(prefs.getAlbumArt());

        prefs.setFourthApp(new AppItem(false, "org.example.player", "Player", 0));
        prefs.setIntensity(70);
        prefs.setAlbumArt(Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888));
        // A second instance reads what the first wrote, so the values are stored and not only held
        // in fields.
        AppPrefs again = new AppPrefs(app());
        assertEquals("Player", again.getFourthApp().getLabel());
        assertEquals(70, again.getIntensity());
        assertEquals(3, again.getAlbumArt().getHeight());
        // Clearing through one instance is seen by the other, and getAlbumArt then gives null.
        prefs.setAlbumArt(null);
        assertNull(again.getAlbumArt());
    }

    @Test
    public void brightnessAndVolumeLevelsChangeIconAtTheirEdges() {
        SystemToggles toggles = new SystemToggles(app());
        ImageView img = new ImageView(app());
        // The pairs 60 and 61 and then 190 and 191 straddle two band edges, so a move of one level
        // changes the icon at each.
        int[][] brightness = { { 60, R.drawable.brightness_lv1 }, { 61, R.drawable.brightness_lv2 }, { 190, R.drawable.brightness_lv3 },
                { 191, R.drawable.brightness_lv4 } };
        for (int[] level : brightness) {
            toggles.setBrightness(level[0], img);
            assertEquals(level[1], icon(img));
        }
        int max = ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_RING);
        // Levels are built from the ring stream's maximum reported here; with a maximum of 8, for
        // example, the rows would be 0, 2, 5 and 8.
        int[][] volume = { { 0, R.drawable.volumn_lv0 }, { max / 4, R.drawable.volumn_lv1 }, { max / 2 + 1, R.drawable.volumn_lv3 }, { max, R.drawable.volumn_lv4 } };
        for (int[] level : volume) {
            toggles.setVolume(level[0], img);
            assertEquals(level[1], icon(img));
        }
    }

    @Test
    public void silentCyclesBluetoothWithoutAdapterAndTheRest() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        SystemToggles toggles = new SystemToggles(app());
        ImageView img = new ImageView(app());
        // From vibrate one toggle reaches silent and the next normal, whose icon is nightmode_off.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        toggles.toggleSilentMode(img);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        toggles.toggleSilentMode(img);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.nightmode_off, icon(img));

        // Set before the SystemToggles is built; with no adapter both the icon update and a toggle
        // leave bluetooth_off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        SystemToggles noBluetooth = new SystemToggles(app());
        noBluetooth.updateBluetoothIcon(img);
        assertEquals(R.drawable.bluetooth_off, icon(img));
        noBluetooth.toggleBluetooth(img);
        assertEquals(R.drawable.bluetooth_off, icon(img));

        toggles.setScreenTimeout(30000);
        assertEquals(30000, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // Flash detection follows the package manager's FEATURE_CAMERA_FLASH, false until the
        // shadow sets it.
        assertFalse(toggles.hasFlash());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        assertTrue(toggles.hasFlash());
    }
}
