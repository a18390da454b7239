package com.os11.controlcenterx.controlpanel.service;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.os11.controlcenterx.controlpanel.model.AppItem;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;
import com.os11.controlcenterx.controlpanel.settings.SystemToggles;
import com.os11.controlcenterx.controlpanel.widgets.VerticalSeekBar;
import com.os11.controlcenterx.iphonecpforandroid.R;

/**
 * The panel that the handle opens, made from control_panel: its background follows the saved
 * choice, SystemToggles works its toggles and bars, the four favourite apps launch from it and the
 * saved track shows with its media keys. A tap outside its content closes it.
 */
class ControlPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private static final int DEFAULT_BACKGROUND = 0xE6303030;
	private static final int BLUR_SCALE = 16;
	private static final int[] APP_IDS = { R.id.img_app1, R.id.img_app2, R.id.img_app3, R.id.img_app4 };

	private final ControlService service;
	private final SystemToggles toggles;
	private final View view;
	private final Intent[] launches = new Intent[APP_IDS.length];

	ControlPanel(ControlService service, SystemToggles toggles) {
		this.service = service;
		this.toggles = toggles;
		AppPrefs prefs = new AppPrefs(service);
		view = LayoutInflater.from(service).inflate(R.layout.control_panel, null);
		setBackground(prefs.getBackgroundIndex());
		view.setOnClickListener(this);

		toggles.updateAirplaneIcon(bind(R.id.img_airplane), service);
		toggles.updateWifiIcon(bind(R.id.img_wifi));
		toggles.updateBluetoothIcon(bind(R.id.img_bluetooth));
		toggles.updateRotationIcon(bind(R.id.img_rotate));
		toggles.updateSilentIcon(bind(R.id.img_silent));
		bind(R.id.img_flash);
		toggles.updateMobileDataIcon(bind(R.id.img_data));

		VerticalSeekBar brightness = view.findViewById(R.id.sb_brightness);
		brightness.setMax(255);
		toggles.updateBrightnessBar(brightness, view.findViewById(R.id.img_brightness));
		brightness.setOnSeekBarChangeListener(this);
		VerticalSeekBar volume = view.findViewById(R.id.sb_volume);
		toggles.updateVolumeBar(volume, view.findViewById(R.id.img_volume));
		volume.setOnSeekBarChangeListener(this);

		AppItem[] apps = { prefs.getFirstApp(), prefs.getSecondApp(), prefs.getThirdApp(), prefs.getFourthApp() };
		PackageManager pm = service.getPackageManager();
		for (int i = 0; i < APP_IDS.length; i++) {
			ImageView icon = bind(APP_IDS[i]);
			try {
				icon.setImageDrawable(pm.getApplicationIcon(apps[i].getPackageName()));
				launches[i] = pm.getLaunchIntentForPackage(apps[i].getPackageName());
			} catch (PackageManager.NameNotFoundException e) {
				// NON_APP and uninstalled apps show ic_non and launch nothing.
				icon.setImageResource(R.drawable.ic_non);
			}
		}

		((TextView) view.findViewById(R.id.txt_music_name)).setText(prefs.getMusicName());
		((TextView) view.findViewById(R.id.txt_singer)).setText(prefs.getSingerName());
		Bitmap art = prefs.getAlbumArt();
		if (art != null) {
			((ImageView) view.findViewById(R.id.img_album)).setImageBitmap(art);
		}
		((TextView) bind(R.id.btn_play)).setText(prefs.isPlaying() ? "Pause" : "Play");
		bind(R.id.btn_prev);
		bind(R.id.btn_next);
	}

	View getView() {
		return view;
	}

	private <T extends View> T bind(int id) {
		T child = view.findViewById(id);
		child.setOnClickListener(this);
		return child;
	}

	/**
	 * 0 transparent, 1 the wallpaper, 2 the default colour, 3 the wallpaper blurred by scaling it
	 * down and back up with filtering; with no wallpaper to be had, the default.
	 */
	private void setBackground(int index) {
		Drawable wallpaper = null;
		if (index == 1 || index == 3) {
			try {
				wallpaper = WallpaperManager.getInstance(service).getDrawable();
			} catch (RuntimeException e) {
				// Reading the wallpaper may need a permission the app lacks.
			}
		}
		if (index == 0) {
			view.setBackgroundColor(Color.TRANSPARENT);
		} else if (wallpaper == null) {
			view.setBackgroundColor(DEFAULT_BACKGROUND);
		} else if (index == 1) {
			view.setBackground(wallpaper);
		} else {
			int width = Math.max(BLUR_SCALE, wallpaper.getIntrinsicWidth());
			int height = Math.max(BLUR_SCALE, wallpaper.getIntrinsicHeight());
			Bitmap small = Bitmap.createBitmap(width / BLUR_SCALE, height / BLUR_SCALE, Bitmap.Config.ARGB_8888);
			wallpaper.setBounds(0, 0, small.getWidth(), small.getHeight());
			wallpaper.draw(new Canvas(small));
			view.setBackground(new BitmapDrawable(service.getResources(), Bitmap.createScaledBitmap(small, width, height, true)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_root:
			service.closePanel();
			break;
		case R.id.img_airplane:
			toggles.toggleAirplaneMode(service);
			break;
		case R.id.img_wifi:
			toggles.toggleWifi((ImageView) v);
			break;
		case R.id.img_bluetooth:
			toggles.toggleBluetooth((ImageView) v);
			break;
		case R.id.img_rotate:
			toggles.toggleAutoRotate((ImageView) v);
			break;
		case R.id.img_silent:
			toggles.toggleSilentMode((ImageView) v);
			break;
		case R.id.img_flash:
			toggles.warnIfNoFlash();
			toggles.openCamera();
			toggles.toggleFlashlight((ImageView) v);
			break;
		case R.id.img_data:
			toggles.toggleMobileData();
			break;
		case R.id.btn_prev:
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			break;
		case R.id.btn_play:
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			break;
		case R.id.btn_next:
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
			break;
		default:
			for (int i = 0; i < APP_IDS.length; i++) {
				if (v.getId() == APP_IDS[i] && launches[i] != null) {
					service.startActivity(launches[i].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					service.closePanel();
				}
			}
		}
	}

	private void sendMediaKey(int keyCode) {
		AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar.getId() == R.id.sb_brightness) {
			toggles.setBrightness(progress, view.findViewById(R.id.img_brightness));
		} else {
			toggles.setVolume(progress, view.findViewById(R.id.img_volume));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
