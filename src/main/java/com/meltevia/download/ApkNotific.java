/*
 * Singleton that posts and cancels one notification for each font's download, keyed by font id.
 * The constructor creates the low-importance "download" channel. Tapping the notification starts
 * PreviewActivity with the Download as a parcel and the extra "ABC" set to "YES".
 */
package com.meltevia.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meltevia.activity.PreviewActivity;
import com.meltevia.activity.R;
import com.meltevia.model.Download;

/**
 * The notification of a font's download; a tap reopens its preview with ABC=YES.
 */
public class ApkNotific {
	private static ApkNotific instance;
	private Context context;
	private NotificationManager manager;

	private ApkNotific(Context context) {
		// The application context is kept so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationChannel and the channel-id builder need Android 8.0 or later.
		manager.createNotificationChannel(new NotificationChannel("download",
				context.getString(R.string.download), NotificationManager.IMPORTANCE_LOW));
	}

	public static synchronized ApkNotific getInstance(Context context) {
		if (instance == null) {
			instance = new ApkNotific(context);
		}
		return instance;
	}

	public void registNotification(Download download) {
		Intent intent = new Intent(context, PreviewActivity.class);
		intent.putExtra("download", download);
		intent.putExtra("ABC", "YES");
		// NEW_TASK is needed because the activity is started from an application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The font id is both the request code and the notification id, so each font gets its own
		// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same font is posted
		// again.
		PendingIntent pi = PendingIntent.getActivity(context, download.getFontID(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, "download")
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(download.getLanguage().getLanguageChildList().get(0).getFontName())
				.setContentText(context.getString(R.string.waitfor_download))
				.setContentIntent(pi).setAutoCancel(true).build();
		// cancelNotification must be passed the same font id to remove this notification.
		manager.notify(download.getFontID(), notification);
	}

	public void cancelNotification(int fontID) {
		manager.cancel(fontID);
	}
}
