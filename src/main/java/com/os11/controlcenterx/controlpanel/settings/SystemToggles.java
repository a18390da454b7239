/*
 * Reads and flips device settings for a control panel and keeps each tile's ImageView icon in
 * step. It covers airplane mode, Wi-Fi, Bluetooth, auto-rotate, silent ringer, flashlight, mobile
 * data, brightness, screen timeout and ring volume. System services are fetched once in the
 * constructor and shared by the methods. Most toggles read the current state, write the opposite
 * and set the icon to the new state. For airplane mode it chooses between a direct settings write
 * on old releases, su shell commands on rooted devices, and opening the settings screen otherwise.
 * The flashlight needs openCamera before it toggles and releaseCamera afterwards.
 */
package com.os11.controlcenterx.controlpanel.settings;

import static android.content.ContentValues.TAG;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.os11.controlcenterx.controlpanel.widgets.VerticalSeekBar;
import com.os11.controlcenterx.iphonecpforandroid.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class SystemToggles {

	private WifiManager wifiManager;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private NotificationManager notificationManager;
	private Context context;

	private boolean airplaneModeOn;
	private AudioManager audioManager = null;
	/**
	 * Maximum of the ring stream, read once. It becomes the volume bar's max and sets the icon
	 * thresholds.
	 */
	private int maxVolume;

	private Camera camera;
	private boolean flashAvailable;
	/**
	 * Records whether this object switched the torch on; it is never read back from the camera,
	 * and releaseCamera clears it.
	 */
	private boolean flashOn;
	/**
	 * Stays null unless openCamera succeeded, and the flash methods treat null as having no
	 * camera.
	 */
	Camera.Parameters cameraParameters;

	public SystemToggles(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		try {
			// When no adapter is available, bluetoothAdapter stays null; isBluetoothEnabled and
			// enableBluetooth catch the exceptions this causes.
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} catch (Exception e) {
			Toast.makeText(context, "No Bluetooth!", Toast.LENGTH_SHORT).show();
		}
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		airplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;

		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	}

	// Shell commands used to switch airplane mode on rooted devices.
	private final String airplaneOnCommand = "settings put global airplane_mode_on";
	private final String airplaneBroadcastCommand = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state";

	public void toggleAirplaneMode(Context context) {
		// Up to API 16 the setting lives in Settings.System, so it is written there directly and
		// the change is then broadcast with the new state.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			boolean turnOn = !isAirplaneModeOn(context);
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, turnOn ? 1 : 0);
			Intent i = new Intent("android.intent.action.AIRPLANE_MODE");
			i.putExtra("state", turnOn);
			context.sendBroadcast(i);
		} else if (isRooted()) {
			// mode is the target value: 1 if airplane mode is off now, 0 if it is on. The settings
			// write runs before the broadcast so the broadcast follows the stored value.
			int mode = isAirplaneModeOn(context) ? 0 : 1;
			runSuCommand(context, "-c", airplaneOnCommand + " " + mode);
			runSuCommand(context, "-c", airplaneBroadcastCommand + " " + mode);
		} else {
			try {
				// On newer, non-rooted devices the user is sent to the airplane settings screen.
				// NEW_TASK is needed because the context may not be an activity.
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.e("Alex", "Setting screen not found due to: " + e.fillInStackTrace());
			}
		}
	}

	private void runSuCommand(Context context, String option, String cmd) {
		String suCommand = "su";
		// Tries three su locations in turn and runs the command with the first one that starts.
		for (int i = 0; i < 3; i++) {
			if (i == 1) {
				suCommand = "/system/xbin/su";
			} else if (i == 2) {
				suCommand = "/system/bin/su";
			}
			try {
				// su, option and cmd are passed as separate arguments, so cmd reaches su as a
				// single string for its shell.
				Process process = Runtime.getRuntime().exec(new String[] { suCommand, option, cmd });
				// Waits for the command, so the setting is written before the broadcast runs. su gets
				// no input, so one that asks for a password fails instead of waiting.
				process.getOutputStream().close();
				process.waitFor();
				process.destroy();
				// Returns after the first su that starts, whatever its exit code.
				return;
			} catch (IOException | InterruptedException e) {
				Log.e(TAG, "su command has failed due to: " + e.fillInStackTrace());
				// An interrupted wait also counts as a failure and moves on to the next location.
				if (i < 2) {
					continue;
				}
				// When no su location starts, the airplane settings screen opens once.
				Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Checks to see if Airplane mode is currently on
	 *
	 * @param context
	 *            Context to get Content Resolver
	 * @return true if Airplane mode is on, false otherwise
	 */
	private boolean isAirplaneModeOn(Context context) {
		// From API 17 the value is read from Settings.Global; older releases keep it in
		// Settings.System.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		} else {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		}
	}

	/**
	 * Any one of three signs returns true: a build tagged test-keys, the Superuser.apk file, or a
	 * which lookup for su.
	 */
	public static boolean isRooted() {
		final String TAGS = Build.TAGS;
		if (TAGS != null && TAGS.contains("test-keys")) {
			return true;
		}
		// An exception while checking for the file is ignored, and the which checks still run.
		try {
			if ((new File("/system/app/Superuser.apk")).exists()) {
				return true;
			}
		} catch (Exception e) {
		}
		// A which counts only when it finds su, that is when it exits with 0.
		if (canExecute("/system/xbin/which su") || canExecute("/system/bin/which su") || canExecute("which su")) {
			return true;
		}
		return false;
	}

	/**
	 * Runs the command and blocks until it exits; only exit status 0 gives true. A failure to
	 * start, or an interrupted wait, gives false. exec splits the string on whitespace.
	 */
	private static boolean canExecute(String command) {
		boolean succeeded = false;
		try {
			Process process = Runtime.getRuntime().exec(command);
			succeeded = process.waitFor() == 0;
			process.destroy();
		} catch (Exception e) {
			succeeded = false;
		}
		return succeeded;
	}

	public void updateAirplaneIcon(ImageView img, Context context) {
		if (isAirplaneModeOn(context)) {
			img.setImageResource(R.drawable.airplane_mode_on);
		} else {
			img.setImageResource(R.drawable.airplane_mode_off);
		}
	}

	// ---------------------------WIFI---------------------------

	private Boolean isWifiOn() {
		return wifiManager.isWifiEnabled();
	}

	public void updateWifiIcon(ImageView img) {
		if (isWifiOn()) {
			img.setImageResource(R.drawable.wifi_on);
		} else {
			img.setImageResource(R.drawable.wifi_off);
		}
	}

	public void setWifiEnabled(Boolean value) {
		wifiManager.setWifiEnabled(value);
	}

	/**
	 * The icon is set to the requested state right after the call, without reading the state back.
	 */
	public void toggleWifi(ImageView img) {
		if (isWifiOn()) {
			this.setWifiEnabled(false);
			img.setImageResource(R.drawable.wifi_off);

		} else {
			this.setWifiEnabled(true);
			img.setImageResource(R.drawable.wifi_on);
		}

	}

	// ---------------------------BLUETOOTH---------------------------

	private Boolean isBluetoothEnabled() {
		// Any exception, such as one from a null adapter, reads as off.
		Boolean state = false;
		try {
			state = bluetoothAdapter.isEnabled();
		} catch (Exception e) {
			state = false;
		}

		return state;
	}

	public void enableBluetooth(ImageView img) {
		try {
			bluetoothAdapter.enable();
			img.setImageResource(R.drawable.bluetooth_on);
		} catch (Exception e) {
			Toast.makeText(context, "Enable Bluetooth Fail, Try again!", Toast.LENGTH_SHORT).show();
			img.setImageResource(R.drawable.bluetooth_off);
		}
	}

	public void disableBluetooth() {
		bluetoothAdapter.disable();
	}

	public void updateBluetoothIcon(ImageView img) {
		if (isBluetoothEnabled()) {
			img.setImageResource(R.drawable.bluetooth_on);

		} else {
			img.setImageResource(R.drawable.bluetooth_off);
		}
	}

	/**
	 * Turning Bluetooth on goes through enableBluetooth, which sets the icon itself.
	 */
	public void toggleBluetooth(ImageView img) {
		if (isBluetoothEnabled()) {
			this.disableBluetooth();
			img.setImageResource(R.drawable.bluetooth_off);
		} else {
			this.enableBluetooth(img);
		}
	}

	// ---------------------------AUTO ROTATE---------------------------
	private Boolean isAutoRotateOn() {
		// A value of 1 means rotation follows the accelerometer; a missing value counts as off.
		if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public void updateRotationIcon(ImageView img) {
		if (isAutoRotateOn()) {
			img.setImageResource(R.drawable.orientation_on);
		} else {
			img.setImageResource(R.drawable.orientation_off);
		}
	}

	private void enableAutoRotate() {
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
	}

	private void disableAutoRotate() {
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}

	public void toggleAutoRotate(ImageView img) {

		// Writing system settings can throw, for example without write permission. The toast
		// reports it, and the icon is untouched because the exception skips the line that sets it.
		try {
			if (isAutoRotateOn()) {
				disableAutoRotate();
				img.setImageResource(R.drawable.orientation_off);
			} else {
				enableAutoRotate();
				img.setImageResource(R.drawable.orientation_on);
			}
		} catch (Exception e) {
			Utils.showToast(context, "Setting Fail, Try Again!");
		}
	}

	// ---------------------------NightMode---------------------------

	public void updateSilentIcon(ImageView img) {
		// Silent shows the night mode icon as on; normal and vibrate both show it as off.
		int mode = audioManager.getRingerMode();
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			img.setImageResource(R.drawable.nightmode_on);
			break;

		case AudioManager.RINGER_MODE_NORMAL:
			img.setImageResource(R.drawable.nightmode_off);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			img.setImageResource(R.drawable.nightmode_off);
			break;
		}
	}

	public void toggleSilentMode(ImageView img) {
		int mode = audioManager.getRingerMode();

		// Silent becomes normal, while normal and vibrate both become silent, so a toggle never
		// lands on vibrate.
		switch (mode) {
		case AudioManager.RINGER_MODE_SILENT:
			img.setImageResource(R.drawable.nightmode_off);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			img.setImageResource(R.drawable.nightmode_on);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			img.setImageResource(R.drawable.nightmode_on);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			break;
		}
	}

	// ---------------------------FLASH LIGHT---------------------------

	public void openCamera() {
		// Opens the default camera only once; later calls do nothing while it is open. If opening
		// or reading parameters throws, the exception is dropped and the flash methods see null
		// and do nothing.
		if (camera == null) {
			try {
				camera = Camera.open();
				cameraParameters = camera.getParameters();
			} catch (RuntimeException e) {

			}

		}
	}

	public Boolean hasFlash() {
		// The system feature is queried again on each call and cached in flashAvailable.
		flashAvailable = context.getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		return flashAvailable;
	}

	public void warnIfNoFlash() {
		if (!this.hasFlash()) {
			Utils.showToast(context, "No Flash!");
		}
	}

	public void toggleFlashlight(ImageView img) {
		// Chooses the direction from the flashOn field, not from the camera's current mode.
		if (flashOn) {
			turnFlashOff(img);
		} else {
			turnFlashOn(img);
		}
	}

	public void releaseCamera() {
		try {
			// Frees the camera and clears flashOn, so the next toggle after a new openCamera turns
			// the torch on.
			if (camera != null) {
				camera.release();
				camera = null;
				flashOn = false;
			}
		} catch (Exception e) {
		}
	}

	private void turnFlashOff(ImageView img) {
		if (flashOn) {
			if (camera != null && cameraParameters != null) {
				// Parameters are fetched fresh from the camera before the flash mode is changed.
				cameraParameters = camera.getParameters();
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParameters);
				camera.stopPreview();
				flashOn = false;

				// The icon changes only after a real camera change; without an open camera it
				// stays as it was.
				updateFlashIcon(img);
			}
		}
	}

	private void updateFlashIcon(ImageView img) {
		if (flashOn) {
			img.setImageResource(R.drawable.flash_on);
			img.setBackgroundResource(R.drawable.bgr_transparent_white);
		} else {
			img.setImageResource(R.drawable.flash_off);
			img.setBackgroundResource(R.drawable.bgr_transparent_black);
		}
	}

	private void turnFlashOn(ImageView img) {
		if (!flashOn) {
			if (camera != null && cameraParameters != null) {
				cameraParameters = camera.getParameters();
				cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(cameraParameters);
				camera.startPreview();
				flashOn = true;

				updateFlashIcon(img);
			}

		}
	}

	// ---------------------------MOBILE DATA---------------------------

	private void openDataUsageSettings() {
		final Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Targets the data usage activity of the system Settings app by explicit component name.
		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
		context.startActivity(intent);
	}

	private boolean isMobileDataEnabled() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			// Calls the hidden getMobileDataEnabled method through reflection on the runtime
			// class. Any failure, such as the method being absent, reads as disabled.
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			return (Boolean) method.invoke(cm);
		} catch (Exception e) {
			Log.e("Alexjd", "BUG: " + e.getMessage());
			return false;
		}
	}

	public void updateMobileDataIcon(ImageView img) {
		if (isMobileDataEnabled()) {
			img.setImageResource(R.drawable.datamobile_on);
		} else {
			img.setImageResource(R.drawable.datamobile_off);
		}
	}

	/**
	 * Both states open the data usage screen, so the actual switch is left to the user.
	 */
	public void toggleMobileData() {
		if (isMobileDataEnabled()) {
			openDataUsageSettings();
		} else {
			openDataUsageSettings();
		}
	}

	// ---------------------------BRIGHTNESS---------------------------
	public void setScreenTimeout(int value) {
		// value is the timeout in milliseconds, as SCREEN_OFF_TIMEOUT expects.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);
	}

	public void updateBrightnessBar(VerticalSeekBar bar, ImageView img) {
		try {
			// Without a default, getInt throws SettingNotFoundException when the setting is
			// missing. The catch then leaves both the bar and the icon unchanged.
			int brightness = android.provider.Settings.System.getInt(context.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			bar.setProgress(brightness);
			updateBrightnessIcon(img, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateBrightnessIcon(ImageView img, int brightness) {
		// Four bands over the 0 to 255 brightness scale: up to 60, 61 to 130, 131 to 190, and
		// above 190. For example, 128 shows level 2.
		if (brightness <= 60) {
			img.setImageResource(R.drawable.brightness_lv1);
		} else if (brightness <= 130) {
			img.setImageResource(R.drawable.brightness_lv2);
		} else if (brightness <= 190) {
			img.setImageResource(R.drawable.brightness_lv3);
		} else {
			img.setImageResource(R.drawable.brightness_lv4);
		}
	}

	public void setBrightness(int value, ImageView img) {
		try {
			// A failed write, such as one without permission, is dropped, and the icon keeps its
			// old level.
			android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, value);
			updateBrightnessIcon(img, value);
		} catch (Exception e) {

		}
	}

	// ---------------------------VOLUME---------------------------
	public void updateVolumeBar(VerticalSeekBar bar, ImageView img) {
		// Uses the ring stream only, the same stream that setVolume writes.
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		bar.setMax(maxVolume);
		bar.setProgress(volume);

		bar.setMax(maxVolume);
		bar.setProgress(volume);
		updateVolumeIcon(img, volume);
	}

	private void updateVolumeIcon(ImageView img, int volume) {
		// The thresholds are integer quarters of maxVolume. With a max of 7, volume 1 gives level
		// 1 (7/4 = 1), 2 and 3 give level 2, 4 and 5 give level 3 (21/4 = 5), and 6 and 7 give
		// level 4.
		if (volume == 0) {
			img.setImageResource(R.drawable.volumn_lv0);
		} else if (volume <= maxVolume / 4) {
			img.setImageResource(R.drawable.volumn_lv1);
		} else if (volume <= maxVolume / 2) {
			img.setImageResource(R.drawable.volumn_lv2);
		} else if (volume <= maxVolume * 3 / 4) {
			img.setImageResource(R.drawable.volumn_lv3);
		} else {
			img.setImageResource(R.drawable.volumn_lv4);
		}
	}

	public void setVolume(int value, ImageView img) {
		// FLAG_ALLOW_RINGER_MODES lets the ringer mode change along with the volume, and the icon
		// follows the requested value.
		audioManager.setStreamVolume(AudioManager.STREAM_RING, value, AudioManager.FLAG_ALLOW_RINGER_MODES);
		updateVolumeIcon(img, value);
	}
}
