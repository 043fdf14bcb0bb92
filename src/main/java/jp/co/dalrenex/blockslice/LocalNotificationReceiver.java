/*
 * Turns an alarm broadcast into a notification that opens AppActivity when tapped, posted under
 * the id the alarm carried.
 */
package jp.co.dalrenex.blockslice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that AppActivity.notificate schedules and posts their message as a
 * notification under notification_id, so a later alarm with the same tag replaces it.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives id 0.
		int notificationId = intent.getIntExtra("notification_id", 0);
		String message = intent.getStringExtra("message");

		// タップでアプリを開く
		Intent launch = new Intent(context, AppActivity.class);
		// The notification id is also the request code, so each id gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT updates the one already held for that id.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				notificationId, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		// With auto-cancel, tapping the notification removes it as well as opening the app.
		Notification notification = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the notification shown for it.
		nm.notify(notificationId, notification);
	}
}
