/*
 * Shows a reminder notification when a broadcast arrives. onReceive reads a numeric id and a
 * message from the intent, builds a notification that vibrates, plays the default sound and clears
 * itself when tapped, and posts it through the system NotificationManager under that id.
 */
package com.tallatra.android.traintime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder notification to show that each train is running out of time.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing "id" extra falls back to 0, so such alarms all share one notification slot.
		long id = intent.getLongExtra("id", 0);
		String msg = intent.getStringExtra("msg");
		mContext = context;
	    Notification n = new Notification(R.drawable.ic_launcher, msg, 
                System.currentTimeMillis());
			// The wrapped Intent is empty, so the tap has no target activity; it only supplies the
			// content intent the notification needs.
			PendingIntent pi = PendingIntent.getActivity(context, 0, 
			            new Intent(), 0);
			n.setLatestEventInfo(context, "Remind Me", 
			            "Hurry Up!! Do not miss your train...", pi);
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager notificationManager = 
			            (NotificationManager) context
			            .getSystemService(Context.NOTIFICATION_SERVICE);

			// The long id is cast to int, so a repeated id replaces the earlier notification
			// instead of adding another.
			notificationManager.notify((int) id, n);
	}



}
