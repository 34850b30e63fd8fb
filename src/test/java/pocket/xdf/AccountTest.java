/*
 * Runs the account screens under Robolectric against TestServer, checking on-screen text, toasts,
 * started intents, shared preferences and the server's stored user. Each test begins logged out,
 * with no categories and identity 0. A failing network is made by pointing NetWork.serverUrl at an
 * unreachable URL, then calling TestServer.start() again before the next step needs the server.
 */
package pocket.xdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import pocket.xdf.b2c.MyOrderActivity;
import pocket.xdf.more.AboutActivity;
import pocket.xdf.more.AppWallActivity;
import pocket.xdf.more.CouponListActivity;
import pocket.xdf.more.MessageListActivity;
import pocket.xdf.more.ProfileInfoActivity;
import pocket.xdf.more.SettingActivity;
import pocket.xdf.profile.BindStudentActivity;
import pocket.xdf.profile.DailyCourseActivity;
import pocket.xdf.sns.SNSMainActivity;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/** The guide, subscriptions, identity, the more tab, logging in and the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The application context, whose preferences are shared by all screens built in one test.
	 */
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the application, used to pop the activities the screens start.
	 */
	ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Utils.categories and Utils.identity are static, so each test resets them along with the
		// login to start from the same state.
		Utils.UserLogout();
		Utils.categories.clear();
		Utils.identity = 0;
	}

	/** Registers a new account and logs in with it, for tests that change their user. */
	public static String newUser() throws Exception {
		NetWork.NetWorkRegist regist = new NetWork.NetWorkRegist();
		// Eight hex digits of a random UUID give each call a fresh address on the shared server.
		regist.email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@school.test";
		regist.nickName = "新同学";
		regist.password = "123456";
		// Registering and logging in must both answer code 1; the login makes this account the one
		// Utils.GetUserInfo() returns.
		assertEquals(1, TestServer.run(regist).mCode);
		assertEquals(1, TestServer.login(regist.email, "123456").mCode);
		return regist.email;
	}

	/** The server's record of the logged-in user. */
	public static JSONObject serverUser() throws Exception {
		// The user list is fetched again on each pass and matched by the logged-in uid, so a user
		// must be logged in; null means the server has no such record.
		for (int i = 0; i < TestServer.start().list("users").length(); i++) {
			JSONObject user = TestServer.start().list("users").getJSONObject(i);
			if (user.getString("uid").equals(Utils.GetUserInfo().m_uID))
				return user;
		}
		return null;
	}

	/** The screen started last, which must be one of that class. */
	public static Intent opened(Class<?> screen) {
		// Each call pops one started intent; with none started, next is null and getComponent
		// throws.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	MainActivity launchHome() throws Exception {
		// Stores a city, with its name and weather id, in the map preferences before the launch.
		app.getSharedPreferences("map", 0).edit().putString("cityID", "1").putString("cityName", "北京").putString("weathID", "101010100").commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class, launch).setup().get();
		// The home screen is the current child activity of the tab host built from the package's
		// launch intent.
		final MainActivity main = (MainActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// Home is ready once its waiting dialog is cleared and the news pager has at least one
		// page.
		TestServer.idleUntil(() -> main.mWaitingDialog == null && main.mNewPagerAdapter.getCount() > 0);
		return main;
	}

	@Test
	public void theGuideShowsOnTheFirstRunOnlyAndBackOnHomeAsksBeforeLeaving() throws Exception {
		MainActivity main = launchHome();
		ViewGroup guide = (ViewGroup) main.findViewById(R.id.welcomView);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The guide's third child is the control that closes it.
		guide.getChildAt(2).performClick();
		assertEquals(View.GONE, guide.getVisibility());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", shadowOf(ask).getMessage().toString());
		// On this dialog the negative button keeps the app open, as the next assertion shows.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.idleUntil(() -> !ask.isShowing());
		assertFalse(main.isFinishing());

		// A second launch shares the application's preferences, and the guide stays hidden.
		assertEquals(View.INVISIBLE, launchHome().findViewById(R.id.welcomView).getVisibility());
	}

	@Test
	public void subscriptionsAreSavedLocallyOrOnTheServer() throws Exception {
		// The categories can't be had: done saves nothing and says why.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		SubscriptionActivity none = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
		// Loading ends with the dialog cleared even when the categories could not be fetched.
		TestServer.idleUntil(() -> none.mWaitingDialog == null);
		none.findViewById(R.id.done).performClick();
		assertEquals("网络状况不好", ShadowToast.getTextOfLatestToast());
		assertFalse(none.isFinishing());
		TestServer.start();

		SubscriptionActivity pick = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
		TestServer.idleUntil(() -> pick.mWaitingDialog == null);
		// Shown categories come first, those still in development last.
		assertEquals(9, pick.mButtons.size());
		pick.mButtons.get(0).performClick();
		pick.mButtons.get(3).performClick();
		pick.mButtons.get(8).performClick();
		assertEquals("正在开发，敬请期待", ShadowToast.getTextOfLatestToast());
		pick.findViewById(R.id.done).performClick();
		assertTrue(pick.isFinishing());
		// Clearing the in-memory list and reloading it through getIdentity checks what was stored
		// locally, not what the screen held.
		Utils.categories.clear();
		Utils.getIdentity(app);
		assertEquals(Arrays.asList("四级词汇", "中考数学"), titles(Utils.categories));

		// Logged in, the choice goes to the server; the drop-down shows one group.
		newUser();
		SubscriptionActivity mine = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
		TestServer.idleUntil(() -> mine.mWaitingDialog == null);
		// Picking row 2 of the drop-down narrows the buttons to that group's three.
		mine.listView.performItemClick(null, 2, 2);
		assertEquals("课程学习", text(mine, R.id.title));
		assertEquals(3, mine.mButtons.size());
		mine.mButtons.get(1).performClick();
		// A save that fails keeps the screen and the user's categories.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		mine.findViewById(R.id.done).performClick();
		// The save runs in the background; the waiting dialog hides when it fails.
		TestServer.idleUntil(() -> !mine.mWaitingDialog.isShowing());
		assertEquals("网络状况不好", ShadowToast.getTextOfLatestToast());
		assertFalse(mine.isFinishing());
		// The new user started with no categories, and a failed save leaves it so.
		assertEquals(0, Utils.GetUserInfo().categories.size());
		TestServer.start();
		mine.findViewById(R.id.done).performClick();
		TestServer.idleUntil(() -> mine.isFinishing());
		// The server keeps the chosen category ids as strings.
		assertEquals("[\"6\"]", serverUser().getJSONArray("categories").toString());
		assertEquals(Arrays.asList("高考英语"), titles(Utils.GetUserInfo().categories));
	}

	static List<String> titles(List<Utils.IdentityCategory> categories) {
		List<String> titles = new ArrayList<String>();
		for (Utils.IdentityCategory c : categories)
			titles.add(c.title);
		return titles;
	}

	@Test
	public void theRoleRowOfSettingsPicksAnIdentityKeptLocallyOrOnTheServer() throws Exception {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		settings.get().findViewById(R.id.settingrole).performClick();
		// The role row starts IdentityActivity; its intent is reused below for each new instance.
		Intent opened = opened(IdentityActivity.class);
		IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class, opened).setup().get();
		// Back can't leave before a choice.
		identity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(identity.isFinishing());
		// Logged out, the choice lands in the Identity preferences.
		identity.findViewById(R.id.layout2).performClick();
		TestServer.idleUntil(() -> identity.isFinishing());
		assertEquals(2, app.getSharedPreferences("Identity", 0).getInt("Identity", 0));
		// Pausing and resuming makes the settings screen read the role again.
		settings.pause().resume();
		assertEquals("大学生", text(settings.get(), R.id.settingrole));

		newUser();
		// The server can't be reached: the identity stays as it was, and the user is told.
		int before = Utils.GetUserInfo().identity;
		NetWork.serverUrl = "http://127.0.0.1:1/";
		IdentityActivity failed = Robolectric.buildActivity(IdentityActivity.class, opened).setup().get();
		failed.findViewById(R.id.layout3).performClick();
		// The screen closes whether or not the save reached the server.
		TestServer.idleUntil(() -> failed.isFinishing());
		assertEquals(before, Utils.GetUserInfo().identity);
		assertEquals("网络状况不好", ShadowToast.getTextOfLatestToast());
		TestServer.start();
		IdentityActivity mine = Robolectric.buildActivity(IdentityActivity.class, opened).setup().get();
		mine.findViewById(R.id.layout3).performClick();
		TestServer.idleUntil(() -> mine.isFinishing());
		// With the server back, the same choice is stored on the server's user record.
		assertEquals(3, serverUser().getInt("identity"));
		settings.pause().resume();
		assertEquals("在职人士", text(settings.get(), R.id.settingrole));
	}

	@Test
	public void theMoreTabOpensItsEntries() throws Exception {
		Main2Activity more = Robolectric.buildActivity(Main2Activity.class).setup().get();
		int[] entries = { R.id.textview_setting, R.id.textview_about, R.id.textview_moreapp, R.id.textview_huodong };
		Class<?>[] screens = { SettingActivity.class, AboutActivity.class, AppWallActivity.class, MessageListActivity.class };
		// Keeps the intent of the last entry, the message list, for the next step.
		Intent opened = null;
		for (int i = 0; i < entries.length; i++) {
			more.findViewById(entries[i]).performClick();
			opened = opened(screens[i]);
		}
		// The message list opens over the tabs, not as one: Back closes it.
		MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class, opened).setup().get();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.nav_back).getVisibility());
		// Down and up are both sent, as a real Back press would be.
		messages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		messages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(messages.isFinishing());

		more.findViewById(R.id.textview_feedback).performClick();
		assertEquals("反馈功能在此不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMoreTabLogsInForTheProfileAndLogsOut() throws Exception {
		Main2Activity more = Robolectric.buildActivity(Main2Activity.class).setup().get();
		TextView button = (TextView) more.findViewById(R.id.btnlogin_out);
		assertEquals("登录", button.getText().toString());
		// Asking for the profile while logged out shows the login dialog instead.
		more.findViewById(R.id.textview_profileinfo).performClick();
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.txtname)).setText("parent@school.test");
		((EditText) login.findViewById(R.id.txtpwd)).setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		TestServer.idleUntil(() -> !login.isShowing());
		// After logging in, the profile screen that was asked for opens.
		opened(ProfileInfoActivity.class);
		assertEquals("退出当前账号", button.getText().toString());

		button.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否注销", shadowOf(ask).getMessage().toString());
		// Here the negative button confirms the logout.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.idleUntil(() -> Utils.GetUserInfo() == null);
		assertEquals("登录", button.getText().toString());
		// The default x makes a missing key fail; logout leaves the token stored as an empty
		// string.
		assertEquals("", more.getSharedPreferences("login", 0).getString("refreshToken", "x"));
	}

	@Test
	public void theLoginFormOfThePersonalCentreShowsTheServersErrorThenLogsIn() throws Exception {
		Main1Activity me = Robolectric.buildActivity(Main1Activity.class).setup().get();
		// The personal centre's first page holds both the login form and the user details.
		View page = me.mScrollViews.get(0);
		assertEquals(View.VISIBLE, me.loginView.getVisibility());
		// Tapping login with empty fields stops at a toast.
		page.findViewById(R.id.btnlogin).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.txtname)).setText("student@school.test");
		((EditText) page.findViewById(R.id.txtpwd)).setText("654321");
		page.findViewById(R.id.btnlogin).performClick();
		// Each attempt waits for its waiting dialog to clear before the toast is read.
		TestServer.idleUntil(() -> me.mWaitingDialog == null);
		assertEquals("登陆失败，密码输入不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, me.loginView.getVisibility());

		((EditText) page.findViewById(R.id.txtpwd)).setText("123456");
		page.findViewById(R.id.btnlogin).performClick();
		TestServer.idleUntil(() -> me.mWaitingDialog == null);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, me.loginView.getVisibility());
		assertEquals("小明同学", text(page, R.id.textViewName));
		SharedPreferences login = me.getSharedPreferences("login", 0);
		// The login stores the user id and refresh token in the login preferences.
		assertEquals("1001", login.getString("userid", ""));
		assertEquals(Utils.GetUserInfo().refreshToken, login.getString("refreshToken", ""));
	}

	@Test
	public void thePersonalCentreShowsTheUserAndOpensItsScreens() throws Exception {
		// Logging in before the screen is built makes it open with the user's details.
		TestServer.login("parent@school.test", "123456");
		Main1Activity me = Robolectric.buildActivity(Main1Activity.class).setup().get();
		View page = me.mScrollViews.get(0);
		assertEquals(View.INVISIBLE, me.loginView.getVisibility());
		assertEquals("小明妈妈", text(page, R.id.textViewName));
		assertEquals("家长", text(page, R.id.textViewRole));
		// The face image is set later, so the test waits for it.
		TestServer.idleUntil(() -> me.userFace.getDrawable() != null);

		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7 };
		Class<?>[] screens = { ProfileInfoActivity.class, DailyCourseActivity.class, MyOrderActivity.class, CouponListActivity.class,
				BindStudentActivity.class, SNSMainActivity.class, ProfileInfoActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			page.findViewById(buttons[i]).performClick();
			// Every button opens its screen with select 0, except button7, which opens the profile
			// with select 1.
			assertEquals(i == 6 ? 1 : 0, opened(screens[i]).getIntExtra("select", 0));
		}

		// A student has a number bound already: the bind button opens nothing.
		TestServer.login("student@school.test", "123456");
		Main1Activity student = Robolectric.buildActivity(Main1Activity.class).setup().get();
		assertEquals("学员", text(student.mScrollViews.get(0), R.id.textViewRole));
		student.mScrollViews.get(0).findViewById(R.id.button5).performClick();
		assertNull(shadowApp.getNextStartedActivity());
	}
}
