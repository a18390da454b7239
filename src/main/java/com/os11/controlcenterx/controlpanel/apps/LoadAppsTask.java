/*
 * Builds a list of the apps that can be launched from the home screen. It queries the package
 * manager on a background thread for every activity that answers a launcher main intent. Each
 * activity becomes an unselected AppItem that holds its package name and application label. The
 * list is handed on the main thread, through onPostExecute, to the listener given in the
 * constructor. A package with several launcher activities yields one item per activity, so package
 * names can repeat.
 */
package com.os11.controlcenterx.controlpanel.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.os11.controlcenterx.controlpanel.model.AppItem;
import com.os11.controlcenterx.controlpanel.settings.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppItem>> {
	private Context context;
	private AppPrefs prefs;

	private OnAppsLoadedListener listener;

	/**
	 * The listener must not be null, because deliverApps calls it without a check.
	 */
	public LoadAppsTask(Context context, OnAppsLoadedListener listener) {

		this.context = context;
		this.listener = listener;
		prefs = new AppPrefs(this.context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<AppItem> doInBackground(Void... param) {
		return loadInstalledApps(param);
	}

	@Override
	protected void onPostExecute(ArrayList<AppItem> result) {
		deliverApps(result);
	}

	/**
	 * Runs on the worker thread from doInBackground and ignores its parameters.
	 */
	protected ArrayList<AppItem> loadInstalledApps(Void... param) {

		ArrayList<AppItem> listApps = new ArrayList<AppItem>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Get All activities for Apps
		List<ResolveInfo> mList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

		for (ResolveInfo info : mList) {
			String packageName = info.activityInfo.packageName;

			String label;
			try {
				PackageManager pm = context.getApplicationContext().getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				label = pm.getApplicationLabel(ai).toString();
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
				label = "";
			}

			// Every item starts disabled with index 0.
			AppItem item = new AppItem(false, packageName, label, 0);

			listApps.add(item);
		}
		return listApps;
	}

	/**
	 * Runs on the main thread because it is reached only from onPostExecute, so the listener may
	 * update views directly.
	 */
	protected void deliverApps(ArrayList<AppItem> apps) {
		super.onPostExecute(apps);
		listener.onAppsLoaded(apps);
	}

	public static interface OnAppsLoadedListener {
		void onAppsLoaded(ArrayList<AppItem> apps);
	}
}
