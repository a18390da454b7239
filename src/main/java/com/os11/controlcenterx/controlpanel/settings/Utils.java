/*
 * Static helpers shared across the control panel: the preferences file name used by AppPrefs, a
 * check for whether a service class is running, a short toast, and a color lookup along a gradient
 * image.
 */
package com.os11.controlcenterx.controlpanel.settings;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.os11.controlcenterx.iphonecpforandroid.R;

public class Utils {
	/**
	 * Changing this string points AppPrefs at a new, empty file, so every stored setting reads as
	 * its default.
	 */
	public static String prefsFileName = "control_center_preferencess";

	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name against the running services list; on newer releases that list may
		// hold only this app's own services.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	// Samples the color gradient bitmap at the given percentage of its width.
	public static int getColorAtPercent(Context context, float percent) {
		Bitmap myBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.bitmkapcolor);

		// percent runs from 0 to 100. For a 200-pixel-wide image, 50 gives x = 100, while 100
		// gives 200, which is clamped to 199. The pixel is read from the middle row.
		float xPoint = percent * myBitmap.getWidth() / 100;

		if (xPoint >= myBitmap.getWidth()) {
			xPoint = myBitmap.getWidth() - 1;
		}


		return myBitmap.getPixel((int) xPoint, myBitmap.getHeight() / 2);

	}
}
