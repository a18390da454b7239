package com.os11.controlcenterx.controlpanel.service;

import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.os11.controlcenterx.controlpanel.settings.AppPrefs;

/**
 * The app's notification listener, the one MainActivity asks access for. A player's media
 * notification, one that carries a media session, gives the track's title, singer, album art and
 * play state to AppPrefs for the panel; any other notification changes nothing.
 */
public class MusicListenerService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Notification notification = sbn.getNotification();
		Bundle extras = notification.extras;
		MediaSession.Token token = extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
		if (token == null) {
			return;
		}
		AppPrefs prefs = new AppPrefs(this);
		prefs.setMusicName(text(extras, Notification.EXTRA_TITLE));
		prefs.setSingerName(text(extras, Notification.EXTRA_TEXT));
		Icon icon = notification.getLargeIcon();
		Drawable art = icon == null ? null : icon.loadDrawable(this);
		prefs.setAlbumArt(art instanceof BitmapDrawable ? ((BitmapDrawable) art).getBitmap() : null);
		PlaybackState state = new MediaController(this, token).getPlaybackState();
		prefs.setPlaying(state != null && state.getState() == PlaybackState.STATE_PLAYING);
	}

	// A missing text is stored as null, which AppPrefs reads back as its default.
	private static String text(Bundle extras, String key) {
		CharSequence value = extras.getCharSequence(key);
		return value == null ? null : value.toString();
	}
}
