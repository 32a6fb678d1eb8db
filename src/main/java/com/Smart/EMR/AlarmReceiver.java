/*
 * Turns a broadcast into a status-bar notification. The title and text come from the intent's
 * "title" and "note" extras, and tapping the notification opens Home and dismisses it.
 */
package com.Smart.EMR;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String note = intent.getStringExtra("note");

		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(context, Home.class), 0);

		Notification myNotification = new NotificationCompat.Builder(context)
		.setContentTitle(title)
		.setContentText(note)
		.setTicker("Reminder!")
		.setWhen(System.currentTimeMillis())
		.setContentIntent(pi)
		.setDefaults(Notification.DEFAULT_ALL)
		.setAutoCancel(true)
		.setSmallIcon(R.drawable.ic_launcher).build();

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the title's hash, so a later alarm with the same title replaces the earlier
		// notification instead of adding another.
		notificationManager.notify(title.hashCode(), myNotification);
	}

}
