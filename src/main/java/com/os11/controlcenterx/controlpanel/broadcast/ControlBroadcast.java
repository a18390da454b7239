/*
 * Starts ControlService in response to screen-off, screen-on and boot-completed broadcasts, but
 * only while the control setting in AppPrefs is on. It forwards the received intent with a
 * CHECK_SERVICE extra, which is false for screen-off and true for the other two actions. Any other
 * action does nothing.
 */
package com.os11.controlcenterx.controlpanel.broadcast;

import static android.content.ContentValues.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.os11.controlcenterx.controlpanel.service.ControlService;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;

public class ControlBroadcast extends BroadcastReceiver {
	private AppPrefs prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		// prefs has to be set here, before startControlService reads it.
		prefs = new AppPrefs(context);
		try {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				startControlService(intent, context, false);
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				startControlService(intent, context, true);
			} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				startControlService(intent, context, true);
			}
		} catch (Exception e) {
			Log.i(TAG, e.toString());
		}
	}

	private void startControlService(Intent intent, Context context, boolean checkService) {
		// check is control setting on.
		if (prefs.isControlEnabled()) {
			// The incoming intent is reused, so its action reaches the service along with the
			// extra.
			intent.setClass(context, ControlService.class);
			intent.putExtra("CHECK_SERVICE", checkService);
			context.startService(intent);
		}
	}
}
