/*
 * Wraps one private SharedPreferences file, named by Utils.prefsFileName, with typed getters and
 * setters for the control panel's settings: four app slots, the current track, album art, toggles
 * and several integer levels. Every setter writes through the single editor created in the
 * constructor and commits synchronously. App slots are stored as Gson JSON of AppItem, and album
 * art as Base64 text of a JPEG. Each getter returns a default when its key is absent.
 */
package com.os11.controlcenterx.controlpanel.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.os11.controlcenterx.controlpanel.model.AppItem;
import com.os11.controlcenterx.iphonecpforandroid.R;

import java.io.ByteArrayOutputStream;

public class AppPrefs {
	private SharedPreferences preferences;
	/**
	 * One editor is shared by all setters, and each setter commits straight after its put, so no
	 * write waits for a later call.
	 */
	private SharedPreferences.Editor editor;
	private Context context;

	public AppPrefs(Context c) {
		this.context = c;
		preferences = context.getSharedPreferences(Utils.prefsFileName, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public boolean isControlEnabled() {
		// Defaults to true, so the control counts as on until it is explicitly turned off.
		return preferences.getBoolean("KEY_STATUS_CONTROL", true);
	}

	public void setControlEnabled(boolean value) {
		editor.putBoolean("KEY_STATUS_CONTROL", value).commit();
	}

	public AppItem getFirstApp() {
		// When the slot has never been saved, json is null, Gson returns null for null input, and
		// the check below replaces it with the placeholder.
		String json = preferences.getString("ITEM_APP_1", null);
		Gson gson = new Gson();
		AppItem result = gson.fromJson(json, new TypeToken<AppItem>() {
		}.getType());
		if (result == null) {
			// Placeholder for an empty slot: disabled, index 0, with both package and label set to
			// NON_APP.
			result = new AppItem(false, "NON_APP", "NON_APP", 0);
		}
		return result;
	}

	public void setFirstApp(AppItem item) {
		Gson gson = new Gson();
		// All four fields are serialized, including index, which has no getter but survives the
		// round trip.
		String json = gson.toJson(item);
		editor.putString("ITEM_APP_1", json);
		editor.commit();
	}

	/**
	 * Slots 2 to 4 repeat the slot 1 logic, using the keys ITEM_APP_2 to ITEM_APP_4.
	 */
	public AppItem getSecondApp() {
		String json = preferences.getString("ITEM_APP_2", null);
		Gson gson = new Gson();
		AppItem result = gson.fromJson(json, new TypeToken<AppItem>() {
		}.getType());
		if (result == null) {
			result = new AppItem(false, "NON_APP", "NON_APP", 0);
		}
		return result;
	}

	public void setSecondApp(AppItem item) {
		Gson gson = new Gson();
		String json = gson.toJson(item);
		editor.putString("ITEM_APP_2", json);
		editor.commit();
	}

	public AppItem getThirdApp() {
		String json = preferences.getString("ITEM_APP_3", null);
		Gson gson = new Gson();
		AppItem result = gson.fromJson(json, new TypeToken<AppItem>() {
		}.getType());
		if (result == null) {
			result = new AppItem(false, "NON_APP", "NON_APP", 0);
		}
		return result;
	}

	public void setThirdApp(AppItem item) {
		Gson gson = new Gson();
		String json = gson.toJson(item);
		editor.putString("ITEM_APP_3", json);
		editor.commit();
	}

	public AppItem getFourthApp() {
		String json = preferences.getString("ITEM_APP_4", null);
		Gson gson = new Gson();
		AppItem result = gson.fromJson(json, new TypeToken<AppItem>() {
		}.getType());
		if (result == null) {
			result = new AppItem(false, "NON_APP", "NON_APP", 0);
		}
		return result;
	}

	public void setFourthApp(AppItem item) {
		Gson gson = new Gson();
		String json = gson.toJson(item);
		editor.putString("ITEM_APP_4", json);
		editor.commit();
	}

	public String getMusicName() {
		// The default comes from a string resource that is resolved through the context each time
		// the value is read.
		return preferences.getString("MUSIC_NAME", context.getString(R.string.str_default_music));
	}

	public void setMusicName(String name) {
		editor.putString("MUSIC_NAME", name).commit();
	}

	public String getSingerName() {
		return preferences.getString("SINGER_NAME", "");
	}

	public void setSingerName(String singer) {
		editor.putString("SINGER_NAME", singer).commit();
	}

	public boolean isPlaying() {
		return preferences.getBoolean("STATUS_PLAY", false);
	}

	public void setPlaying(boolean isPlaying) {
		editor.putBoolean("STATUS_PLAY", isPlaying).commit();
	}

	public Bitmap getAlbumArt() {
		// The empty string means no art, both as the default and as the value setAlbumArt stores
		// for a null bitmap.
		String image = preferences.getString("BITMAP_IMAGE", "");
		Bitmap bitmap = null;
		if (image.equalsIgnoreCase("")) {
			bitmap = null;
		} else {
			byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
			// If the decoded bytes are not a valid image, decodeByteArray returns null, which
			// callers see the same as no art.
			bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
		return bitmap;
	}

	public void setAlbumArt(Bitmap bitmap) {
		String encodedImage = "";
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Saving at JPEG quality 100 drops any alpha channel. Base64 then grows the data by a
			// third, so a 30,000-byte JPEG becomes 40,000 characters, and DEFAULT also adds line
			// breaks.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] imageBytes = baos.toByteArray();
			encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		}
		// A null bitmap stores the empty string, which getAlbumArt reads back as null.
		editor.putString("BITMAP_IMAGE", encodedImage).commit();
	}

	public boolean isVibrationOn() {
		return preferences.getBoolean("STATUS_VIBRATION", false);
	}

	public void setVibrationOn(boolean isVibrationOn) {
		editor.putBoolean("STATUS_VIBRATION", isVibrationOn).commit();
	}

	public boolean isTouchOn() {
		return preferences.getBoolean("STATUS_TOUCH", false);
	}

	public void setTouchOn(boolean isTouchOn) {
		editor.putBoolean("STATUS_TOUCH", isTouchOn).commit();
	}

	public boolean isNotificationShown() {
		// Defaults to true, unlike the other boolean switches, which default to false.
		return preferences.getBoolean("STATUS_SHOW_NOTI", true);
	}

	public void setNotificationShown(boolean isNotificationShown) {
		editor.putBoolean("STATUS_SHOW_NOTI", isNotificationShown).commit();
	}

	public int getBackgroundIndex() {
		// Defaults to 2 when nothing has been stored.
		return preferences.getInt("INDEX_BACKGROUND", 2);
	}

	public void setBackgroundIndex(int index) {
		editor.putInt("INDEX_BACKGROUND", index).commit();
	}

	public int getViewSize() {
		// Defaults to 150 when nothing has been stored.
		return preferences.getInt("SIZE_VIEW", 150);
	}

	public void setViewSize(int viewSize) {
		editor.putInt("SIZE_VIEW", viewSize).commit();
	}

	public int getTemperature() {
		return preferences.getInt("TEMPERATURE", 20);
	}

	public void setTemperature(int temperature) {
		editor.putInt("TEMPERATURE", temperature).commit();
	}

	public void setIntensity(int intensity) {
		editor.putInt("INTENSITY", intensity).commit();
	}

	public int getIntensity() {
		return preferences.getInt("INTENSITY", 50);
	}

	public int getPositionIndex() {
		// The key string must stay exactly as written, or values already stored under it are no
		// longer read.
		return preferences.getInt("INDEX_POSTION", 2);
	}

	public void setPositionIndex(int position) {
		editor.putInt("INDEX_POSTION", position).commit();
	}

}
