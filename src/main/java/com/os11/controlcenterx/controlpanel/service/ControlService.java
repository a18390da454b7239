package com.os11.controlcenterx.controlpanel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.os11.controlcenterx.controlpanel.MainActivity;
import com.os11.controlcenterx.controlpanel.broadcast.ControlBroadcast;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.controlpanel.settings.SystemToggles;
import com.os11.controlcenterx.controlpanel.settings.Utils;
import com.os11.controlcenterx.iphonecpforandroid.R;

/**
 * Keeps the handle on an edge of the screen while it runs and opens the control panel from it.
 * MainActivity, SettingActivity and ControlBroadcast start it again with extras that name what
 * changed; every start re-reads the handle's settings from AppPrefs.
 */
public class ControlService extends Service implements View.OnTouchListener {
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "control_center";
	private static final int HANDLE_THICKNESS_DP = 12;
	private static final long VIBRATION_MS = 40;

	private WindowManager windowManager;
	private AppPrefs prefs;
	private SystemToggles toggles;
	private ControlBroadcast screenReceiver;
	private View handle;
	private ControlPanel panel;
	private float downX;
	private float downY;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = new AppPrefs(this);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		toggles = new SystemToggles(this);
		// Screen on and off reach only a receiver registered in code.
		screenReceiver = new ControlBroadcast();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
		showNotification(prefs.isNotificationShown());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CHANGE_POSITION, CHANGE_SIZE, TEMPERATURE_VIEW and INTENSITY_VIEW are all met by
		// re-reading AppPrefs; the first start adds the handle.
		updateHandle();
		if (intent != null) {
			if (intent.hasExtra("ACCESS_SHOW_NOTI")) {
				showNotification(intent.getBooleanExtra("PUT_SHOW_NOTI", true));
			}
			// CHECK_SERVICE false comes from ControlBroadcast when the screen goes off.
			if (!intent.getBooleanExtra("CHECK_SERVICE", true)) {
				closePanel();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		closePanel();
		if (handle != null) {
			windowManager.removeView(handle);
		}
		unregisterReceiver(screenReceiver);
		toggles.releaseCamera();
		stopForeground(true);
		super.onDestroy();
	}

	private void showNotification(boolean show) {
		if (!show) {
			stopForeground(true);
			return;
		}
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_default).setContentTitle(getString(R.string.app_name))
				.setContentIntent(open).setOngoing(true).build());
	}

	private static WindowManager.LayoutParams overlayParams(int width, int height) {
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		return new WindowManager.LayoutParams(width, height, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	}

	/**
	 * Position 0 is the left edge, 1 the right and 2 the bottom; the handle runs along its edge
	 * for getViewSize() dp and takes the colour and fade of SettingActivity's previews.
	 */
	private void updateHandle() {
		int position = prefs.getPositionIndex();
		float density = getResources().getDisplayMetrics().density;
		int length = (int) (prefs.getViewSize() * density);
		int thickness = (int) (HANDLE_THICKNESS_DP * density);
		WindowManager.LayoutParams params = position == 2 ? overlayParams(length, thickness) : overlayParams(thickness, length);
		if (position == 0) {
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		} else if (position == 1) {
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		} else {
			params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		}
		if (handle == null) {
			handle = new View(this);
			handle.setOnTouchListener(this);
			windowManager.addView(handle, params);
		} else {
			windowManager.updateViewLayout(handle, params);
		}
		handle.setBackgroundColor(Utils.getColorAtPercent(this, prefs.getTemperature()) | 0xFF000000);
		handle.setAlpha((100 - prefs.getIntensity()) / 100.0F);
	}

	/**
	 * A swipe from the handle away from its edge opens the panel; with Touch on, so does a tap.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			int position = prefs.getPositionIndex();
			float away = position == 0 ? dx : position == 1 ? -dx : -dy;
			int slop = ViewConfiguration.get(this).getScaledTouchSlop();
			if (away > slop || (prefs.isTouchOn() && Math.hypot(dx, dy) <= slop)) {
				openPanel();
			}
		}
		return true;
	}

	private void openPanel() {
		if (panel != null) {
			return;
		}
		if (prefs.isVibrationOn()) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATION_MS);
		}
		panel = new ControlPanel(this, toggles);
		windowManager.addView(panel.getView(), overlayParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
	}

	void closePanel() {
		if (panel != null) {
			windowManager.removeView(panel.getView());
			panel = null;
		}
	}
}
