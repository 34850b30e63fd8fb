/*
 * Handles a reminder alarm. It reads the alarm's "message", chooses the setting key from how the
 * message starts, and posts a notification only when that setting is on or absent. The
 * notification has the app name as title and the message as text, and on Android 8 and later it
 * goes through the "remind" channel.
 */
package pocket.xdf.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import pocket.xdf.R;

/**
 * The alarm of a reminder (LocalNotificationManager) posts its "message" as a notification,
 * unless the setting for its kind is off: "b1" for classes, "b2" for schedules.
 */
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// Utils.ClassInfo.getMessget starts a class reminder with "您的课程".
		SharedPreferences setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A missing setting counts as on. Any message without the class prefix is treated as a
		// schedule.
		if (!setting.getBoolean(message.startsWith("您的课程") ? "b1" : "b2", true))
			return;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Creating a channel that already exists keeps the existing one, so this line runs on
			// every alarm.
			manager.createNotificationChannel(new NotificationChannel("remind", "提醒", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "remind");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(message);
		// The id is the message's hash: the same message replaces its earlier notification, and
		// different messages are shown side by side.
		manager.notify(message.hashCode(), builder.build());
	}
}
