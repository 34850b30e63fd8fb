/*
 * Drives the app from its manifest launcher through the tab host into the home tab, against the
 * shared SchoolServer. Each test first resets the static login, subscribed categories and location
 * flag, because those statics outlive any one activity. launch builds TabBarActivity from the
 * package's launch intent. home waits on the main looper until the home tab's waiting dialog is
 * gone and its pager has pages. saveCity seeds the "map" preferences that the home tab reads on
 * start. The tests then check tab switching, a restored login and city, the prompt to switch to a
 * located city, subscribed tiles, banners, and a pushed message with its coupon row.
 */
package pocket.xdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pocket.xdf.b2c.CourseActivity;
import pocket.xdf.b2c.NewMainCourseListActivity;
import pocket.xdf.b2c.ShoppingKartActivity;
import pocket.xdf.more.AppWallActivity;
import pocket.xdf.more.MessageListActivity;
import pocket.xdf.more.NewsListActivity;
import pocket.xdf.schoolArea.SchoolMainActivity;
import pocket.xdf.spoken.SpokenTabBarActivity;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.Utils;
import pocket.xdf.utility.Utils.NewMainCategory;
import pocket.xdf.words.WordCourseListActivity;

/** The start: the launcher, its four tabs and the home tab's start-up. */
@RunWith(RobolectricTestRunner.class)
public class TabBarActivityTest {
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * Records the activities the app starts, so each click can be checked by taking
	 * getNextStartedActivity in order.
	 */
	ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		// Started first so that NetWork.serverUrl points at the server for every request the
		// activities send.
		TestServer.start();
		// The user, the category list and the resume flag are statics shared by all tests in the
		// run; clearing them keeps one test's login or subscriptions out of the next.
		Utils.UserLogout();
		Utils.categories.clear();
		// The second test sets this to true to make the home tab locate the device on resume;
		// resetting it here stops that from carrying over.
		MainActivity.bDingweiOnResume = false;
	}

	/** Starts the launcher activity of the manifest as Android does. */
	TabBarActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher is not TabBarActivity, so every test begins where a
		// user's tap would.
		assertEquals(TabBarActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume, so the tab host and its first tab exist on return.
		return Robolectric.buildActivity(TabBarActivity.class, launch).setup().get();
	}

	/** The home tab once its city page came back. */
	MainActivity home(TabBarActivity tabs) throws Exception {
		// The home tab is an embedded activity of the tab host's LocalActivityManager, so
		// whichever tab is current is cast here; callers must have the home tab selected.
		final MainActivity main = (MainActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// Both conditions together mark the city page as answered: the waiting dialog cleared and
		// at least one pager page built. idleUntil fails after fifteen seconds if they never hold.
		TestServer.idleUntil(() -> main.mWaitingDialog == null && main.mNewPagerAdapter.getCount() > 0);
		return main;
	}

	void saveCity(String id, String name, String weathID) {
		// commit writes synchronously, so the values are stored before launch reads them.
		app.getSharedPreferences("map", 0).edit().putString("cityID", id).putString("cityName", name).putString("weathID", weathID).commit();
	}

	@Test
	public void fourTabsComeUpAndSwitch() throws Exception {
		TabBarActivity tabs = launch();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		Class<?>[] screens = { MainActivity.class, ShoppingKartActivity.class, MessageListActivity.class, Main2Activity.class };
		// Walks from the last tab to the first so that every tab, including the already current
		// home tab, is reached by a real click. Ending on index 0 leaves the home tab current for
		// home().
		for (int i = screens.length - 1; i >= 0; i--) {
			tabs.getTabWidget().getChildTabViewAt(i).performClick();
			assertEquals(screens[i], tabs.getLocalActivityManager().getCurrentActivity().getClass());
			// isShown confirms the tab's content is attached and visible, not merely created.
			assertTrue(tabs.getTabHost().getCurrentView().isShown());
		}
		// Waits for the home tab's requests, so none is still pending when the test ends.
		home(tabs);
	}

	@Test
	public void aSavedUserAndCityAreKeptAndALocatedCityThatDiffersAsksToSwitch() throws Exception {
		saveCity("2", "上海", "101020100");
		// A saved user with a refused token stays a guest; with its token it is logged in.
		TestServer.login("student@school.test", "123456");
		// Keeps the id and refresh token that the real login produced; the logout that follows
		// clears the in-memory user, so only the saved preferences remain.
		Utils.UserInfo user = Utils.GetUserInfo();
		Utils.UserLogout();
		// A refresh token the server refuses: this launch must leave Utils.GetUserInfo null.
		app.getSharedPreferences("login", 0).edit().putString("userid", user.m_uID).putString("refreshToken", "refused").commit();
		home(launch());
		assertNull(Utils.GetUserInfo());
		// Puts the real token back under the same key; the second launch should log the user in
		// from it.
		app.getSharedPreferences("login", 0).edit().putString("refreshToken", user.refreshToken).commit();
		TabBarActivity tabs = launch();
		MainActivity main = home(tabs);
		assertEquals("小明同学", Utils.GetUserInfo().m_strNickName);
		assertEquals("2", Utils.cityID);
		// City 2 shows one page, while city 1 shows four, so the pager count tells which city's
		// page loaded.
		assertEquals(1, main.mNewPagerAdapter.getCount());
		assertNull(main.locationManager);

		// Back from IdentityActivity, which asks for a new location; the device is in Beijing.
		tabs.getTabHost().setCurrentTab(3);
		// Leaving the home tab and coming back runs its onResume with this flag set, which is what
		// starts the locating.
		MainActivity.bDingweiOnResume = true;
		LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		// The shadow location manager hands this fix back as the GPS provider's last known
		// location.
		shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		tabs.getTabHost().setCurrentTab(0);
		Address beijing = new Address(Locale.CHINA);
		beijing.setLocality("北京市");
		// The geocoder belongs to the location manager that the home tab creates on resume, so it
		// can only be fed after switching back; the locality set here is the name the prompt
		// shows.
		shadowOf(main.locationManager.geocoder).setFromLocation(Arrays.asList(beijing));
		// String.valueOf turns a missing message into "null", so the equals simply fails until the
		// prompt appears.
		TestServer.idleUntil(() -> "您当前城市在北京,是否切换？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting loads city 1's page, whose four pages tell it apart from city 2's single page.
		TestServer.idleUntil(() -> main.mNewPagerAdapter.getCount() == 4);
		// The switch is also saved, so the next launch starts in city 1.
		assertEquals("1", app.getSharedPreferences("map", 0).getString("cityID", ""));
	}

	@Test
	public void theSubscribedTilesComeFromTheServerAndTheButtonsOpenTheirScreens() throws Exception {
		saveCity("1", "北京", "101010100");
		// Chosen earlier in SubscriptionActivity while logged out: kept locally by id and title.
		Utils.IdentityCategory words = new Utils.IdentityCategory();
		words.id = 1;
		Utils.IdentityCategory maths = new Utils.IdentityCategory();
		maths.id = 5;
		Utils.categories.addAll(Arrays.asList(words, maths));
		// setIdentity stores the chosen categories. Clearing the in-memory list right after shows
		// that the home tab builds its tiles from what was stored and from the server.
		Utils.setIdentity(app);
		Utils.categories.clear();

		MainActivity main = home(launch());
		ArrayList<String> titles = new ArrayList<String>();
		// A filled tile carries its category title as the first child TextView; an empty tile is
		// the add button, recorded here as "+".
		for (RelativeLayout tile : main.mButtons)
			titles.add(tile.getChildCount() > 0 ? ((TextView) tile.getChildAt(0)).getText().toString() : "+");
		assertEquals(Arrays.asList("四级词汇", "中考数学", "+"), titles);

		// The first tile opens the word course list with its category id set statically, "1" here.
		main.mButtons.get(0).performClick();
		assertEquals(WordCourseListActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", WordCourseListActivity.wordsCategory.categoryID);
		// The empty tile opens the subscription screen.
		main.mButtons.get(2).performClick();
		assertEquals(SubscriptionActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());

		// buttons and screens are parallel arrays: the i-th button must start the i-th screen, so
		// both must be edited together.
		int[] buttons = { R.id.btncourse, R.id.btnschool, R.id.btnspokencourse, R.id.btnword, R.id.btnapp, R.id.btnself, R.id.btnnews };
		Class<?>[] screens = { CourseActivity.class, SchoolMainActivity.class, SpokenTabBarActivity.class, ShoppingKartActivity.class,
				AppWallActivity.class, Main1Activity.class, NewsListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes each intent off the queue, so every click is checked
			// against exactly the activity it started.
			assertEquals(screens[i].getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theCityBannersComeFromTheServerAndOpenTheirCourseList() throws Exception {
		saveCity("1", "北京", "101010100");
		MainActivity main = home(launch());
		assertEquals(4, main.mNewPagerAdapter.getCount());
		// Index 1 is the second banner; its category travels as a serializable extra under
		// NewMainCategory.
		main.mNewScrollViews.get(1).performClick();
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(NewMainCourseListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("中考冲刺", ((NewMainCategory) opened.getSerializableExtra("NewMainCategory")).name);
	}

	@Test
	public void aNewerMessagePopsUpAndItsCouponLandsInTheCouponTable() throws Exception {
		saveCity("1", "北京", "101010100");
		// Only a saved email is set and no user is logged in; the pop-up and coupon are still
		// expected.
		app.getSharedPreferences("login", 0).edit().putString("email", "parent@school.test").commit();
		home(launch());
		// The popup is matched on its message prefix only.
		TestServer.idleUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("暑期班满2000减200"));
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// The coupon row is written later than the popup, so it is polled for separately.
		TestServer.idleUntil(() -> coupons().getCount() == 1);
		Cursor coupon = coupons();
		coupon.moveToFirst();
		assertEquals("SUMMER200", coupon.getString(0));
		// The coupon's mid column must equal the message id saved in the "message" preferences,
		// tying the row to the message that brought it.
		assertEquals(app.getSharedPreferences("message", 0).getInt("messageid", 0), coupon.getInt(1));

		// The message list opens only after the click is processed, so peekNextStartedActivity is
		// polled; it looks at the queue without taking from it.
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.idleUntil(() -> shadowApp.peekNextStartedActivity() != null);
		Intent opened = shadowApp.getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), opened.getComponent().getClassName());
		// push marks the list as opened from a pushed message.
		assertTrue(opened.getBooleanExtra("push", false));
	}

	Cursor coupons() {
		// A new helper and query on each call, so every poll sees the latest rows. Columns are
		// read by index: code at 0 and mid at 1.
		return new DBHelper(app, DBHelper.COUPON + ".db").getReadableDatabase().query(DBHelper.COUPON, new String[] { "code", "mid" }, null, null, null, null, null);
	}
}
