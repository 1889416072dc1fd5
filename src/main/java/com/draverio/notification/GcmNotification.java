/*
 * Builds and posts system notifications through one shared instance that holds a Context and the
 * NotificationManager taken from it. generate turns a title, an optional message and an optional
 * summary into an expanded big-text notification; the same drawable resource supplies both its
 * small and large icons. show then posts it under a caller-chosen id. Both methods print and
 * swallow exceptions, so generate returns null when building fails.
 */
package com.draverio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.draverio.util.StringUtils;

/**
 * GcmNotification:
 *
 */
public class GcmNotification {

	/** The notification gcm. */
	private static GcmNotification gcmNotification = null;

	/** The context. */
	protected Context context;

	/**
	 * The first caller's context is kept, and later calls return that same instance whatever
	 * context they pass.
	 */
	public static GcmNotification getInstance(Context context) {
		if (gcmNotification == null) {
			gcmNotification = new GcmNotification(context);
		}
		return gcmNotification;
	}

	/**
	 * Instantiates a new notification.
	 * 
	 * @param context
	 *            the context
	 */
	public GcmNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification manager. */
	protected NotificationManager notificationManager;

	public Notification generate(PendingIntent pendingIntent,
			@DrawableRes int iconId, String contentTitle,
			@Nullable String message,
			@Nullable String summaryText, boolean autoCancel) {
		NotificationCompat.Builder builder = null;
		Notification notification = null;
		try {
			// big text style
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			// An empty or null message or summary is skipped, so the expanded view can show the
			// title alone.
			if (!StringUtils.isEmpty(message)) {
				bigTextStyle.bigText(message);
			}
			bigTextStyle.setBigContentTitle(contentTitle);
			if (!StringUtils.isEmpty(summaryText)) {
				bigTextStyle.setSummaryText(summaryText);
			}

			// set large icon
			Resources res = context.getResources();
			// The same resource id serves as the small icon and, once decoded to a bitmap, as the
			// large icon.
			Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, iconId);
			builder = new NotificationCompat.Builder(context)
					.setContentIntent(pendingIntent).setSmallIcon(iconId)
					.setLargeIcon(largeIconBitmap)
					.setContentTitle(contentTitle).setContentText(message)
					.setTicker(contentTitle).setStyle(bigTextStyle)
					.setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(autoCancel);
			notification = builder.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notification;
	}

	public void show(int notificationId, Notification notification) {
		try {
			// Posting again with the same id replaces the notification already shown under that
			// id.
			notificationManager.notify(notificationId, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
