/*
 * Covers the spoken-English screens under Robolectric: the tab host with its random button and
 * login-gated records tab, the paged course list with shake-to-open, the study and practice
 * records kept in local SQLite tables, a course's detail with votes, download and video, and the
 * recording exercise. Each test starts the test server logged out and creates the app's folders
 * the downloads and recordings are written into. The helpers build a detail from a course map as a
 * list row would, tap play to download its files, and read a course's title back from a record
 * table so the tests can check what the screens stored. Screens started by a tap are followed with
 * next(), which builds the started intent through setup.
 */
package pocket.xdf.spoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/** Spoken English: the tab host, the course list and shake, the records, a course, the exercise. */
@RunWith(RobolectricTestRunner.class)
public class SpokenTest {
	/**
	 * Context for opening the local databases and system services.
	 */
	Context app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Logged out, the record tabs and the flower button ask for a login.
		Utils.UserLogout();
		// The home screen makes the app's folders on start-up.
		Utils.CreatAllFolder();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Goes through the decor view so the lookup also works for activities inside the tab host.
	 */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The screen that the last tap started, created as Android creates it. */
	public static <T extends Activity> ActivityController<T> next(Class<T> screen) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the views exist on return.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A course's detail, opened as a row of the course list opens it. */
	ActivityController<SpokenDetailActivity> detail(String id, String title) throws Exception {
		// A course list row passes a map with these two keys as the "course" extra.
		HashMap<String, Object> course = new HashMap<String, Object>();
		course.put("courseid", id);
		course.put("title", title);
		ActivityController<SpokenDetailActivity> c = Robolectric
				.buildActivity(SpokenDetailActivity.class, new Intent(app, SpokenDetailActivity.class).putExtra("course", course)).setup();
		// The waiting dialog is cleared once the detail's load has finished.
		TestServer.idleUntil(() -> c.get().mwaitingDialog == null);
		return c;
	}

	/** Taps play on a course not yet on the device and waits for the download. */
	void download(SpokenDetailActivity detail) throws Exception {
		// On a course not on the device the first tap fetches its files; a later tap plays the
		// video.
		detail.btnplay.performClick();
		TestServer.idleUntil(() -> "下载完毕".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The title kept for the course in a local table, or null. */
	String stored(String table, String courseID) {
		// Each table lives in its own database file named after it; the title of the first
		// matching row is returned.
		SQLiteDatabase db = new DBHelper(app, table + ".db").getReadableDatabase();
		Cursor c = db.query(table, new String[] { "title" }, "courseID=?", new String[] { courseID }, null, null, null);
		String title = c.moveToFirst() ? c.getString(0) : null;
		db.close();
		return title;
	}

	@Test
	public void theTabsOpenOnTheCoursesTheRandomButtonOpensACourseAndTheRecordTabsAskForALogin() throws Exception {
		SpokenTabBarActivity tabs = Robolectric.buildActivity(SpokenTabBarActivity.class, new Intent(app, SpokenTabBarActivity.class))
				.setup().get();
		// Three tabs, opening on the course list.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		SpokenMainActivity main = (SpokenMainActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// The first page holds eight courses.
		TestServer.idleUntil(() -> main.datas.size() == 8);
		View random = tabs.findViewById(R.id.gifView);
		assertEquals(View.VISIBLE, random.getVisibility());

		random.performClick();
		// The random course is started once the server answers.
		TestServer.idleUntil(() -> shadowApp.peekNextStartedActivity() != null);
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(SpokenDetailActivity.class.getName(), opened.getComponent().getClassName());
		HashMap<?, ?> course = (HashMap<?, ?>) opened.getSerializableExtra("course");
		// Titles begin with "第", the course id, "课" and a space, so the title matches the id it
		// was sent with.
		assertTrue(course.get("title").toString().startsWith("第" + course.get("courseid") + "课 "));

		// Logged out, the study records tab shows the login first and opens once logged in.
		tabs.getTabWidget().getChildTabViewAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(SpokenTabBarActivity.TAB_2, tabs.getTabHost().getCurrentTabTag());
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.txtname)).setText("student@school.test");
		((EditText) login.findViewById(R.id.txtpwd)).setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		// After the login the host switches to TAB_1 on its own.
		TestServer.idleUntil(() -> SpokenTabBarActivity.TAB_1.equals(tabs.getTabHost().getCurrentTabTag()));
		assertEquals("我的学习记录", text(tabs.getLocalActivityManager().getCurrentActivity(), R.id.nav_title));
		// The random button is hidden away from the course tab.
		assertEquals(View.INVISIBLE, random.getVisibility());
	}

	@Test
	public void theCoursesComeEightAPageAsTheListIsScrolledAndAShakeOpensARandomOne() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// With an accelerometer present the list screen registers for its readings.
		shadowOf(sensors).addSensor(accelerometer);
		SpokenMainActivity main = Robolectric.buildActivity(SpokenMainActivity.class, new Intent(app, SpokenMainActivity.class)).setup().get();
		TestServer.idleUntil(() -> main.datas.size() == 8);
		assertEquals("第1课 日常问候", main.datas.get(0).get("title"));

		// The user drags the list up; when it stops at the end, the next page comes.
		ListView list = main.spokenmainlist;
		// A drag from y 300 up to 0 in steps of 20, each event later than the last.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 280; y >= 0; y -= 20)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
		// Ten courses in all: a page of eight, then two, after which mEnd is set.
		TestServer.idleUntil(() -> main.datas.size() == 10 && main.mwaintingDialog == null);
		assertEquals("第10课 告别", main.datas.get(9).get("title"));
		assertTrue(main.mEnd);
		// The loading footer below the last course opens nothing.
		list.performItemClick(null, 10, 10);
		assertNull(shadowApp.getNextStartedActivity());

		// A shake: two readings 0.1 s apart, the second 20 m/s² off the first.
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.8f }).build());
		// The real pause makes the readings about 0.1 s apart as the shake check sees them.
		Thread.sleep(100);
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 9.8f }).build());
		TestServer.idleUntil(() -> shadowApp.peekNextStartedActivity() != null);
		HashMap<?, ?> course = (HashMap<?, ?>) shadowApp.getNextStartedActivity().getSerializableExtra("course");
		assertTrue(course.get("title").toString().startsWith("第" + course.get("courseid") + "课 "));
	}

	@Test
	public void theRecordsListTheLocalTablesNewestFirstOpenTheirCourseAndTheStudyOnesClear() throws Exception {
		// Records for ids 1 and 6 with lastTime strings differing by id, so 6 is the latest and
		// lists first.
		SQLiteDatabase study = new DBHelper(app, DBHelper.SPOKENSTUDY + ".db").getWritableDatabase();
		for (String id : new String[] { "1", "6" }) {
			ContentValues row = new ContentValues();
			row.put("courseID", id);
			row.put("title", "课" + id);
			row.put("lastTime", "2024-05-0" + id + " 10:00");
			study.insert(DBHelper.SPOKENSTUDY, null, row);
		}
		study.close();
		SQLiteDatabase test = new DBHelper(app, DBHelper.SPOKENTEST + ".db").getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("courseID", "7");
		row.put("title", "第7课 打电话");
		test.insert(DBHelper.SPOKENTEST, null, row);
		test.close();

		// The "b" extra selects study records; without it the screen lists practice recordings.
		SpokenListActivity records = Robolectric.buildActivity(SpokenListActivity.class,
				new Intent(app, SpokenListActivity.class).putExtra("b", true)).setup().get();
		assertEquals("我的学习记录", text(records, R.id.nav_title));
		ListView list = (ListView) records.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("学习主题：课6", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("最后一次学习时间：2024-05-06 10:00", ((TextView) first.findViewById(R.id.time)).getText().toString());
		// A record row opens its course as a course list row does.
		list.performItemClick(first, 0, 0);
		assertEquals("6", ((HashMap<?, ?>) shadowApp.getNextStartedActivity().getSerializableExtra("course")).get("courseid"));

		records.findViewById(R.id.btnClear).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否清空？", shadowOf(ask).getMessage().toString());
		// The negative button is the one that clears.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.idleUntil(() -> list.getAdapter().getCount() == 0);
		// The clear empties the table as well as the list.
		assertNull(stored(DBHelper.SPOKENSTUDY, "1"));

		SpokenListActivity recordings = Robolectric.buildActivity(SpokenListActivity.class, new Intent(app, SpokenListActivity.class)).setup().get();
		assertEquals("我的练习记录", text(recordings, R.id.nav_title));
		// Practice recordings cannot be cleared here.
		assertEquals(View.INVISIBLE, recordings.findViewById(R.id.btnClear).getVisibility());
		ListView tests = (ListView) recordings.findViewById(R.id.listView);
		assertEquals("主题：第7课 打电话 的录音", ((TextView) tests.getAdapter().getView(0, null, tests).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aCourseLoadsIsKeptAsStudiedTakesVotesOnceLoggedInAndItsVideoDownloadsAndPlays() throws Exception {
		// Opening the course stores it in the study table with the server's full title, not the
		// one passed in.
		SpokenDetailActivity detail = detail("5", "第5课").get();
		assertEquals("本课学习购物时常用的英语表达，先看视频，再跟读练习。", text(detail, R.id.spokencontent));
		assertEquals("第5课 购物", stored(DBHelper.SPOKENSTUDY, "5"));

		// A flower needs a user; once logged in it counts on the server.
		detail.btnflower.performClick();
		assertEquals("要先登录哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		TestServer.login("student@school.test", "123456");
		// The count before the vote, so the check holds whatever the server starts with.
		long flowers = detail.flower;
		detail.btnflower.performClick();
		TestServer.idleUntil(() -> detail.flower == flowers + 1);
		assertEquals("鲜花   " + (flowers + 1), detail.btnflower.getText().toString());
		// A fresh request shows the vote was kept on the server.
		NetWork.NetWorkGetSpokenCourseDetail again = new NetWork.NetWorkGetSpokenCourseDetail();
		again.courseInfo.courseID = "5";
		assertEquals(flowers + 1, TestServer.run(again).courseInfo.flower);

		detail.findViewById(R.id.btnshare).performClick();
		assertEquals("分享中...", ShadowToast.getTextOfLatestToast());

		// Play fetches the video and the test audio into the app's folder, then plays the video.
		download(detail);
		// The local copy sits under the app root's Spoken folder.
		String video = Utils.GetSpokenLocalPath(detail.DetailCourseInfo.video);
		assertTrue(video.startsWith(Utils.getRoot() + File.separator + "Spoken"));
		// The sizes are those of the test server's files, so both downloads completed.
		assertEquals(1572, new File(video).length());
		assertEquals(765, new File(Utils.GetSpokenLocalPath(detail.DetailCourseInfo.testAudio)).length());
		// With the files present the second tap starts the player.
		detail.btnplay.performClick();
		ActivityController<SpokenFullVideoActivity> player = next(SpokenFullVideoActivity.class);
		ShadowVideoView shadowVideo = shadowOf((VideoView) player.get().findViewById(R.id.fullvideo));
		assertEquals(video, shadowVideo.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		// Tearing the player screen down stops the video.
		player.pause().stop().destroy();
		assertEquals(ShadowVideoView.STOP, shadowVideo.getCurrentVideoState());

		// Without the server, a course never opened here has no video to play or fetch.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		// Course 9 has no local files, so play tries to fetch them, fails and starts nothing.
		detail("9", "第9课").get().btnplay.performClick();
		TestServer.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void theExercisePlaysTheTestAudioRecordsKeepsTheRecordingAndStopsRecordingWhenLeft() throws Exception {
		// The device plays what it is given, and its players refuse calls in a wrong state.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
		SpokenDetailActivity detail = detail("4", "第4课 点餐").get();
		download(detail);
		detail.findViewById(R.id.btnexercise).performClick();
		ActivityController<SpokenExerciseActivity> c = next(SpokenExerciseActivity.class);
		SpokenExerciseActivity exercise = c.get();
		assertEquals("第4课 点餐", text(exercise, R.id.nav_title));
		assertEquals("I'd like a cup of coffee, please.", text(exercise, R.id.content));

		SpokenPlayView play = exercise.spokenPlayView;
		// The play view is pointed at the downloaded test audio.
		assertEquals(Utils.GetSpokenLocalPath(detail.DetailCourseInfo.testAudio), play.uri.getPath());
		assertTrue(new File(play.uri.getPath()).exists());
		// The play button exists only after the player is prepared.
		TestServer.idleUntil(() -> play.button != null);
		play.button.performClick();
		assertTrue(play.mPlayer.isPlaying());

		SpokenRecordView record = exercise.spokenRecordView;
		RecordCoverView cover = record.recordCoverView;
		// The recording file is named from the course id.
		assertEquals(Utils.getRoot() + "/Spoken/record4.3gp", cover.path);
		// Starting a recording shows the cover and stores the course in the practice table.
		record.buttonRecord.performClick();
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("第4课 点餐", stored(DBHelper.SPOKENTEST, "4"));
		cover.buttonDone.performClick();
		assertEquals(View.INVISIBLE, cover.getVisibility());

		assertEquals(View.VISIBLE, record.buttonPlay.getVisibility());
		record.buttonPlay.performClick();
		// While playing, the bottom compound drawable, index 3, is the pause icon.
		assertEquals(R.drawable.a_kouyuketang_wodejilu_icon_pause,
				shadowOf(record.buttonPlay.getCompoundDrawables()[3]).getCreatedFromResId());

		// Recording again, then leaving the screen, ends the recording.
		record.buttonReRecord.performClick();
		assertEquals(View.VISIBLE, cover.getVisibility());
		// Pausing the screen ends the recording and hides the cover.
		c.pause();
		assertEquals(View.INVISIBLE, cover.getVisibility());
		// A tick of the audio's progress waits on the screen's thread while the screen closes.
		c.stop();
		// The sleep lets the progress thread post its tick; idling the main looper after destroy
		// runs it against a closed screen.
		Thread.sleep(600);
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The property is global, so it is cleared to keep other tests on the default player
		// behaviour.
		System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
	}
}
