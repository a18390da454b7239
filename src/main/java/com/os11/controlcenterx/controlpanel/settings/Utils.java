package com.os11.controlcenterx.controlpanel.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

/**
 * The prefs file name here must match across all AppPrefs instances or settings split into
 * separate files.
 */
public class Utils {
	public static String prefsFileName = "control_center_preferencess";

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns true as soon as any running service has the same class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void showToast(Context paramContext, String paramString) {
		Toast.makeText(paramContext, paramString, Toast.LENGTH_SHORT).show();
	}
}
