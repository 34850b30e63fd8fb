package pocket.xdf.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationBroadcastReceiverTest {
	Application context = RuntimeEnvironment.getApplication();
	NotificationManager notifications = (NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE);

	/** Sets a reminder as the timetable does and lets its alarm go off. */
	void remindAndFire(int key, String message) throws Exception {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("message", message);
		data.put("time", System.currentTimeMillis() + 60000);
		data.put("timeindex", 1);
		LocalNotificationManager.getInstance(context).addLocalNotification(context, data, key, new Date((Long) data.get("time")));
		AlarmManager alarms = (AlarmManager) context.getSystemService(Application.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theAlarmPostsItsMessageUnlessTheSettingOfItsKindIsOff() throws Exception {
		remindAndFire(10001, "您的课程：英语听力提前30分钟要开始了");
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("您的课程：英语听力提前30分钟要开始了", notification.extras.getString(Notification.EXTRA_TEXT));

		// Settings: "remind class" (b1) off keeps class reminders quiet, not schedule ones.
		notifications.cancelAll();
		context.getSharedPreferences("setting", 0).edit().putBoolean("b1", false).commit();
		remindAndFire(10001, "您的课程：英语听力提前30分钟要开始了");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		remindAndFire(3, "您的安排：交作业提前30分钟要开始了");
		assertEquals("您的安排：交作业提前30分钟要开始了",
				shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
