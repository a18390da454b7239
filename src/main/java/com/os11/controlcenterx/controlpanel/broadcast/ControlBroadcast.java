package com.os11.controlcenterx.controlpanel.broadcast;

import static android.content.ContentValues.TAG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.os11.controlcenterx.controlpanel.service.ControlService;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;

/**
 * Screen on and boot start the service with CHECK_SERVICE true, screen off with false.
 */
public class ControlBroadcast extends BroadcastReceiver {
	private AppPrefs prefs;

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		prefs = new AppPrefs(paramContext);
		try {
			if (paramIntent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				startControlService(paramIntent, paramContext, false);
			} else if (paramIntent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				startControlService(paramIntent, paramContext, true);
			} else if (paramIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				startControlService(paramIntent, paramContext, true);
			}
		} catch (Exception e) {
			// Any failure, including an intent with no action, is only logged so the receiver
			// never crashes.
			Log.i(TAG, e.toString());
		}
	}

	private void startControlService(Intent paramIntent, Context paramContext, boolean checkService) {
		// check is control setting on.
		if (prefs.isControlEnabled()) {
			// The received intent itself is re-targeted, so its action travels along to the
			// service.
			paramIntent.setClass(paramContext, ControlService.class);
			paramIntent.putExtra("CHECK_SERVICE", checkService);
			paramContext.startService(paramIntent);
		}
	}
}
