/*
 * Covers the timetable screens against TestServer: the month grid's lesson dots and day lists, a
 * lesson's remark and alarm, the alarm's notification and how it returns after a boot broadcast,
 * and pinning schedule items. The helpers turn a day into grid pixels from CalendarView's cell
 * constants and its first date, so dots and taps can be checked by position. Each test restarts
 * the server and logs out. It also resets ProfileSelectActivity.select, a static the offset picker
 * keeps between screens.
 */
package pocket.xdf.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pocket.xdf.TestServer.idleUntil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import pocket.xdf.AccountTest;
import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.utility.CalendarView;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/** The timetable: the month of lessons, a lesson's remark and reminder, and the reminders' alarms. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
	Application app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(app);
	/**
	 * Alarms are scheduled through the application, so this manager's shadow records what the
	 * detail screen sets.
	 */
	AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		Utils.UserLogout();
		ProfileSelectActivity.select = 0;
	}

	/** Today plus days, at midnight. */
	static Calendar day(int days) {
		// Set to midnight so the result lines up with the grid's dates and with the schedule's
		// date keys.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, days);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/** The middle of the cell of a day in the shown month's grid. */
	float[] cell(CalendarView calendar, Calendar day) {
		// Rounding the day count absorbs an hour lost or gained to daylight saving, which plain
		// division would turn into the wrong day.
		int index = (int) Math.round((day.getTimeInMillis() - calendar.getFirstDate().getTime()) / 86400000.0);
		// The rows begin below the week header drawable, whose height is this offset.
		int top = app.getResources().getDrawable(R.drawable.a_my_class_week).getMinimumHeight();
		// For index 9 the column is 9 % 7 = 2 and the row is 9 / 7 = 1, so the centre is 2.5 cell
		// widths across and top plus 1.5 cell heights down.
		return new float[] { (index % 7 + 0.5f) * CalendarView.CELL_WIDTH, top + (index / 7 + 0.5f) * CalendarView.CELL_HEIGH };
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The dot the calendar draws on a day's cell. */
	String dot(CalendarView calendar, Calendar day) {
		float[] middle = cell(calendar, day);
		// Matches the shadow canvas's text for a drawn bitmap: the tag image at the cell's left
		// edge plus IMAGE_WIDTH minus 10, level with the cell's top.
		return "a_my_class_tag1 at (" + (int) (middle[0] - CalendarView.CELL_WIDTH / 2f + CalendarView.IMAGE_WIDTH - 10) + ","
				+ (int) (middle[1] - CalendarView.CELL_HEIGH / 2f) + ")";
	}

	@Test
	public void theMonthMarksTheDaysWithLessonsAndADayListsThemAndKeepsARemarkAndAReminder() throws Exception {
		// This seeded account has lessons; the login is kept as the session for the screens below.
		TestServer.login("parent@school.test", "123456");
		DailyCourseActivity course = Robolectric.buildActivity(DailyCourseActivity.class,
				new Intent(app, DailyCourseActivity.class)).setup().get();
		idleUntil(() -> course.mWaitingDialog == null);
		View screen = course.getWindow().getDecorView();
		Calendar today = Calendar.getInstance();
		// The header shows the year and the one-based month.
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月", text(screen, R.id.textViewDate));
		// The seed's lessons are 6, 3 and 1 days ago, today, in 2, 5 and 9 days: a dot on each such day.
		CalendarView calendar = course.mCalendarView;
		Bitmap drawn = Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888);
		// Drawing onto a shadow bitmap records every bitmap drawn and its position as text, which
		// the dot checks search.
		calendar.draw(new Canvas(drawn));
		String dots = shadowOf(drawn).getDescription();
		int shown = 0;
		for (int days : new int[] { -6, -3, -1, 0, 2, 5, 9 })
			if (!day(days).getTime().before(calendar.getFirstDate()) && !day(days).getTime().after(calendar.getLastDate())) {
				assertTrue(dots.contains(dot(calendar, day(days))));
				shown++;
			}
		// Counting occurrences of the tag proves no other day got a dot.
		assertEquals(shown, dots.split("a_my_class_tag1").length - 1);
		assertFalse(dots.contains(dot(calendar, day(1))));
		ListView lessons = (ListView) screen.findViewById(R.id.listViewMonth);
		// Before any tap, the list shows today with its single lesson.
		assertEquals(1, lessons.getAdapter().getCount());
		assertEquals("18:30—20:30", text(lessons.getAdapter().getView(0, null, lessons), R.id.time));

		// A tap on the day after tomorrow (the next month's page when it falls there) lists its two lessons.
		float[] middle = cell(calendar, day(2));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle[0], middle[1], 0));
		// The wait also needs the count of 2, since the dialog can still be null before the tap's
		// load starts.
		idleUntil(() -> course.mWaitingDialog == null && lessons.getAdapter().getCount() == 2);
		View row = lessons.getAdapter().getView(0, null, lessons);
		assertEquals("08:00—10:00", text(row, R.id.time));
		assertEquals("课程：中考英语冲刺班", text(row, R.id.name));
		assertEquals("班号：BJ1121", text(row, R.id.classcode));
		assertEquals("学员：王小明", text(row, R.id.student));

		lessons.performItemClick(row, 0, 0);
		// The intent is kept to open the same lesson again later.
		Intent open = shadowApp.getNextStartedActivity();
		ActivityController<DailyCourseDetailActivity> detail = Robolectric.buildActivity(DailyCourseDetailActivity.class, open).setup();
		View form = detail.get().getWindow().getDecorView();
		assertEquals("中考英语冲刺班(春季)", text(form, R.id.editTextClassName));
		// The time field is the lesson's date as yyyy-MM-dd followed by its start time.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(2).getTime()) + " 08:00", text(form, R.id.textViewTime));
		assertEquals("王小明", text(form, R.id.textViewStudent));
		((EditText) form.findViewById(R.id.editTextRemark)).setText("带上练习册");
		form.findViewById(R.id.checkAlarm).performClick();
		// Switching the alarm on sets the offset label to the at-the-time choice.
		assertEquals("事件发生时", text(form, R.id.textViewAlarmTimeContent));
		form.findViewById(R.id.textViewAlarmTimeContent).performClick();
		ActivityController<ProfileSelectActivity> select = Robolectric.buildActivity(ProfileSelectActivity.class,
				shadowApp.getNextStartedActivity()).setup();
		ListView offsets = (ListView) select.get().findViewById(R.id.listView);
		// The picker starts on item 0; item 2, 15 minutes before, is picked and closes it.
		assertTrue(offsets.isItemChecked(0));
		offsets.performItemClick(null, 2, 2);
		assertTrue(select.get().isFinishing());
		// Pausing and resuming makes the detail reread the picked offset.
		detail.pause().resume();
		assertEquals("15分钟前", text(form, R.id.textViewAlarmTimeContent));
		// Back saves the remark and alarm and closes the screen.
		form.findViewById(R.id.nav_back).performClick();
		assertTrue(detail.get().isFinishing());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The alarm fires 15 × 60000 ms before the lesson's beginDate.
		assertEquals(DailyCourseDetailActivity.classInfo.beginDate.getTime() - 15 * 60000, alarm.triggerAtTime);

		// Opened again, the lesson shows what was kept.
		View again = Robolectric.buildActivity(DailyCourseDetailActivity.class, open).setup().get().getWindow().getDecorView();
		assertEquals("带上练习册", text(again, R.id.editTextRemark));
		assertTrue(((CheckBox) again.findViewById(R.id.checkAlarm)).isChecked());
		assertEquals("15分钟前", text(again, R.id.textViewAlarmTimeContent));
		// Back after the process was killed, the lesson is gone with it: the detail closes.
		DailyCourseDetailActivity.classInfo = null;
		assertTrue(Robolectric.buildActivity(DailyCourseDetailActivity.class, open).create(new Bundle()).get().isFinishing());
	}

	/** The detail of a lesson, opened as the timetable opens it, with its reminder switched and saved. */
	DailyCourseDetailActivity remind(Utils.ClassInfo lesson, boolean on) {
		// A bare intent carries no lesson, so the static classInfo the detail reads is set first.
		DailyCourseDetailActivity.classInfo = lesson;
		DailyCourseDetailActivity detail = Robolectric.buildActivity(DailyCourseDetailActivity.class,
				new Intent(app, DailyCourseDetailActivity.class)).setup().get();
		CheckBox alarm = (CheckBox) detail.findViewById(R.id.checkAlarm);
		// The box is clicked only when it differs from the wanted state; back then saves the
		// result.
		if (alarm.isChecked() != on)
			alarm.performClick();
		detail.findViewById(R.id.nav_back).performClick();
		return detail;
	}

	/** Android forgets the alarms on a reboot and then tells the app it has started. */
	void reboot() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			alarms.cancel(alarm.operation);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver runs on the main looper, so idling lets it set the alarms again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReminderIsRefusedForAStartedLessonRingsAndIsSetAgainAfterAReboot() throws Exception {
		TestServer.login("parent@school.test", "123456");
		// The schedule from yesterday to the day after tomorrow is fetched directly; datas is
		// keyed by yyyy-MM-dd.
		NetWork.NetWorkGetScheduleInfo schedule = TestServer.run(new NetWork.NetWorkGetScheduleInfo(), day(-1).getTime(), day(2).getTime());
		SimpleDateFormat key = new SimpleDateFormat("yyyy-MM-dd");
		Utils.ClassInfo yesterday = schedule.datas.get(key.format(day(-1).getTime())).get(0);
		Utils.ClassInfo coming = schedule.datas.get(key.format(day(2).getTime())).get(0);

		// A lesson that has already begun gets no reminder: the detail stays open, shows a toast
		// and schedules nothing.
		assertFalse(remind(yesterday, true).isFinishing());
		assertEquals("不能设置比当前时间小的提醒时间", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		assertTrue(remind(coming, true).isFinishing());
		reboot();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// After the reboot the reminder is back, set at beginDate because the offset was reset to
		// zero.
		assertEquals(coming.beginDate.getTime(), alarm.triggerAtTime);
		alarm.operation.send();
		// Sending the PendingIntent delivers the alarm broadcast, and idling runs the receiver
		// that posts the notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("您的课程：中考英语冲刺班事件发生时要开始了", notification.extras.getString(Notification.EXTRA_TEXT));
		// With the setting "remind class" (b1) off, the alarm posts nothing.
		notifications.cancelAll();
		// commit writes at once, so the receiver reads the new value on the next delivery.
		app.getSharedPreferences("setting", 0).edit().putBoolean("b1", false).commit();
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Switched off, the reminder is gone, and a reboot does not bring it back.
		remind(coming, false);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		reboot();
		// The reboot no longer brings the reminder back.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	/** The schedule's form, opened by adding a work item or by tapping the row of a name. */
	DailyScheduleDetailActivity form(ActivityController<DailyScheduleActivity> schedule, String name) {
		DailyScheduleActivity screen = schedule.get();
		// With no name, the category button and its TAG0 entry open a blank form for a new item.
		if (name == null) {
			screen.findViewById(R.id.buttonCategory).performClick();
			screen.findViewById(R.id.profileCategoryView).findViewWithTag(DailyScheduleActivity.TAG0).performClick();
		} else {
			ListView list = (ListView) screen.findViewById(R.id.listView);
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof java.util.Map && name.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("title")))
					list.performItemClick(null, i, i);
		}
		// The form is built from the intent that the click started.
		return Robolectric.buildActivity(DailyScheduleDetailActivity.class, shadowApp.getNextStartedActivity()).setup().get();
	}

	/** Saves the form and comes back to the schedule. */
	void save(ActivityController<DailyScheduleActivity> schedule, DailyScheduleDetailActivity form) {
		form.findViewById(R.id.buttonAdd).performClick();
		assertTrue(form.isFinishing());
		// Pausing and resuming makes the schedule reload its rows and exam header.
		schedule.pause().resume();
	}

	/** The names of the pinned rows. */
	String pinned() {
		Cursor rows = new DBHelper(app, DBHelper.DAILYSCHEDULE + ".db").getReadableDatabase().query(DBHelper.DAILYSCHEDULE,
				new String[] { "name" }, "top = 1", null, null, null, "name");
		String names = "";
		while (rows.moveToNext())
			names += rows.getString(0) + " ";
		rows.close();
		return names.trim();
	}

	@Test
	public void oneScheduleAtATimeIsPinnedOnTop() throws Exception {
		AccountTest.newUser();
		ActivityController<DailyScheduleActivity> schedule = Robolectric.buildActivity(DailyScheduleActivity.class).setup();
		for (String name : new String[] { "期中考试", "期末考试" }) {
			DailyScheduleDetailActivity form = form(schedule, null);
			((EditText) form.findViewById(R.id.editTextName)).setText(name);
			form.findViewById(R.id.textViewSelect).performClick();
			// The two items get dates 3 and 9 days ahead.
			Calendar day = day(name.equals("期中考试") ? 3 : 9);
			((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datepicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Each item is saved with its pin box checked.
			form.findViewById(R.id.checkUp).performClick();
			save(schedule, form);
		}
		// The later one, pinned last, is the one on top.
		assertEquals("期末考试", pinned());
		// The header names the pinned item.
		assertEquals("距离期末考试的时间还有", text(schedule.get().getWindow().getDecorView(), R.id.textViewExamTitle));
		// Saved again still pinned, it stays so.
		save(schedule, form(schedule, "期末考试"));
		assertEquals("期末考试", pinned());
		assertEquals("距离期末考试的时间还有", text(schedule.get().getWindow().getDecorView(), R.id.textViewExamTitle));
		// Pinning the other one unpins it.
		DailyScheduleDetailActivity first = form(schedule, "期中考试");
		first.findViewById(R.id.checkUp).performClick();
		save(schedule, first);
		assertEquals("期中考试", pinned());
	}
}
