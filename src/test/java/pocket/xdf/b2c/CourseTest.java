/*
 * Exercises the city chooser, course home, category tree, course lists, search, class lists,
 * detail screens and campus map against the server. Each test resets login, city 1 and the cart
 * statics first. Screens are started through Robolectric and count as loaded once their latest
 * dialog stops showing (answered). List rows are read as maps by key, and dialogs, footer paging
 * and login-gated sign-up are driven by small helpers. Most screens take their input from static
 * fields, so tests assign those before starting a screen, and a later start in the same test sees
 * whatever was left there.
 */
package pocket.xdf.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.style.URLSpan;
import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;

import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/** A9 and C1-C9: the city choice, the course screens, the class detail and the campus map. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	/**
	 * Every activity the app starts is queued here and taken off in order by started or
	 * getNextStartedActivity.
	 */
	ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		Utils.UserLogout();
		// City 1 (北京) is every test's default; tests that need another city, or none, overwrite
		// these statics.
		Utils.cityID = "1";
		Utils.cityName = "北京";
		Utils.weathID = "101010100";
		// The cart lists are static, so they are emptied to keep the add-to-cart check counting
		// from zero.
		Utils.shoppingCars.clear();
		Utils.shoppingCarsSelect.clear();
	}

	/** Waits until the request the screen has just sent is answered (its waiting dialog closes). */
	public static void answered() throws InterruptedException {
		// Takes the latest dialog at call time, which must be the waiting dialog the last action
		// showed. If no new dialog was shown, an older dialog that is already closed makes this
		// return at once.
		final Dialog waiting = ShadowDialog.getLatestDialog();
		TestServer.idleUntil(() -> !waiting.isShowing());
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		// setup runs the lifecycle to resumed, which is when the screens send their first request;
		// answered then waits for its answer.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		answered();
		return activity;
	}

	static <T extends Activity> T start(Class<T> screen) throws InterruptedException {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** The values of key in the rows a list shows (its footer left out). */
	public static List<Object> rows(ListView list, String key) {
		List<Object> values = new ArrayList<Object>();
		// Stops before the footer views, which the list counts at its end, so only data rows are
		// read; each row is a Map from key to value.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++)
			values.add(((Map<?, ?>) list.getItemAtPosition(i)).get(key));
		return values;
	}

	public static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		// Searches the decor view, so ids anywhere in the window are found.
		return text(screen.getWindow().getDecorView(), id);
	}

	Intent started(Class<?> screen) {
		// Takes the next started intent and fails if it names another class; if nothing was
		// started, the null intent throws a NullPointerException.
		Intent intent = app.getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Chooses an item of the single-choice dialog that the filter button opens. */
	static void choose(View button, int item) throws InterruptedException {
		button.performClick();
		// The button may first show a ProgressDialog while options load, so this waits for a
		// showing alert dialog of another kind before clicking the given item index.
		TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Scrolls the list to its end, where the footer asks for the next page. */
	static void scrollToEnd(final ListView list) throws InterruptedException {
		// Selecting the last row scrolls to it. After layout shows it, an idle scroll state is
		// sent by hand, because no real gesture fires the scroll listener.
		list.setSelection(list.getCount() - 1);
		TestServer.idleUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the next page, which is the last: the footer hides, and a tap on it starts nothing. */
	void toTheLastPage(ListView list) throws InterruptedException {
		scrollToEnd(list);
		answered();
		// INVISIBLE rather than GONE, so the footer still counts as the last position, and
		// clicking that position must start nothing.
		assertEquals(View.INVISIBLE, shadowOf(list).getFooterViews().get(0).getVisibility());
		list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
		assertNull(app.getNextStartedActivity());
	}

	/** Signing up: logged out it asks for a login; logged in it opens the order form for that class alone. */
	void signsUp(View button, Utils.EnrollClassInfo klass) throws InterruptedException {
		button.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertNull(app.getNextStartedActivity());
		// Logs in through the network task, not the dialog, so the second tap sees a logged-in
		// user.
		TestServer.login("student@school.test", "123456");
		button.performClick();
		started(EditOrderActivity.class);
		// The list comparison relies on the equals of EnrollClassInfo.
		assertEquals(Arrays.asList(klass), EditOrderActivity.enrollClassInfos);
	}

	static Utils.EnrollClassInfo classByCode(String code) throws InterruptedException {
		NetWork.NetWorkGetClassByCode task = new NetWork.NetWorkGetClassByCode();
		task.classCode = code;
		// Uses the same task as the app, so the detail test starts from the class data the server
		// returns.
		return TestServer.run(task).classInfo;
	}

	@Test
	public void theCitiesOfAreaXmlAreListedAndATapStoresTheChosenOne() throws Exception {
		// With city 3 current, its row, the third, is drawn white while the others stay black.
		Utils.cityID = "3";
		CurrentAreaActivity area = Robolectric.buildActivity(CurrentAreaActivity.class).setup().get();
		final ListView list = (ListView) area.findViewById(R.id.arealist);
		// Polls until the four rows are laid out as children, since they are read by child index.
		TestServer.idleUntil(() -> list.getChildCount() == 4);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 4; i++)
			names.add(((TextView) list.getChildAt(i)).getText().toString());
		assertEquals(Arrays.asList("北京", "上海", "广州", "武汉"), names);
		assertEquals(0xffffffff, ((TextView) list.getChildAt(2)).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) list.getChildAt(0)).getCurrentTextColor());

		// Row 1 chooses the second city: its id, name and weather id go to the statics and the map
		// preferences, and the screen returns the name under "area" and finishes.
		shadowOf(list).performItemClick(1);
		assertEquals(Arrays.asList("2", "上海", "101020100"), Arrays.asList(Utils.cityID, Utils.cityName, Utils.weathID));
		assertEquals("2", area.getSharedPreferences("map", 0).getString("cityID", ""));
		assertEquals("101020100", area.getSharedPreferences("map", 0).getString("weathID", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
		assertEquals("上海", shadowOf(area).getResultIntent().getStringExtra("area"));
		assertTrue(area.isFinishing());
	}

	@Test
	public void theCourseHomeShowsTheCitysTopicsAndClassesAndLeadsOn() throws Exception {
		// An empty city id makes the course home fall back to city 1, as the next assertions show.
		Utils.cityID = "";
		// The controller is kept so the screen can be paused and resumed around the city result
		// below.
		ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class).setup();
		CourseActivity home = controller.get();
		answered();
		assertEquals("1", Utils.cityID);
		assertEquals("北京", text(home, R.id.btncurrent));
		assertEquals(Arrays.asList("寒假同步", "中考冲刺", "四六级备考", "留学考试"),
				Arrays.asList(text(home, R.id.tv1), text(home, R.id.tv2), text(home, R.id.tv3), text(home, R.id.tv4)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageView).getVisibility());
		ListView list = (ListView) home.findViewById(R.id.listView);
		// The header, then a title and three classes for each of the two groups.
		assertEquals(9, list.getCount());
		assertEquals("热门班级", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals("初一数学同步精品班(寒假)", ((TextView) list.getChildAt(2)).getText().toString());

		// img2 is the second topic tile; its category goes out as a serializable extra.
		home.findViewById(R.id.img2).performClick();
		assertEquals("中考冲刺", ((Utils.NewMainCategory) started(NewMainCourseListActivity.class).getSerializableExtra("NewMainCategory")).name);
		// Child 2 is the first class row, below the header and the group title.
		list.getChildAt(2).performClick();
		started(CourseDetailActivity.class);
		assertEquals("BJ1011", CourseDetailActivity.enrollClassInfo.classCode);
		home.findViewById(R.id.search).performClick();
		started(CourseSearchActivity.class);
		home.findViewById(R.id.nav_right).performClick();
		started(CategoryActivity.class);

		// Another city chosen: its page comes instead.
		home.findViewById(R.id.btncurrent).performClick();
		Intent choose = started(CurrentAreaActivity.class);
		// Pausing first and resuming afterwards mimics a return from the chooser: the result
		// arrives while paused, and the new city's request is answered before resume.
		controller.pause();
		// The chooser never actually runs, so the statics it would set are assigned here.
		Utils.cityID = "2";
		Utils.cityName = "上海";
		shadowOf(home).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("area", "上海"));
		answered();
		controller.resume();
		assertEquals("上海", text(home, R.id.btncurrent));
		assertEquals("四六级备考", text(home, R.id.tv1));
		// City 2's page has a single topic, hides the image and lists four rows in all.
		assertEquals("", text(home, R.id.tv2));
		assertEquals(View.GONE, home.findViewById(R.id.imageView).getVisibility());
		assertEquals(4, list.getCount());
	}

	@Test
	public void theCategoryButtonsShowTheirSectionsWhoseLeavesOpenACourseListOrALink() throws Exception {
		CategoryActivity categories = start(CategoryActivity.class);
		// buttons holds the eight top-level buttons; the selected one is white and the others
		// black.
		Button first = categories.buttons.get(0), third = categories.buttons.get(2);
		assertEquals(Arrays.asList("中学", "英语", "留学", "小学", "少儿", "大学", "职场", "兴趣"), names(categories.buttons));
		assertEquals(0xffffffff, first.getCurrentTextColor());
		ListView list = (ListView) categories.findViewById(R.id.listView);
		// 初中 with two leaves, 高中 with two.
		assertEquals(6, list.getCount());

		// The third button replaces the sections; the poll waits for its five rows.
		third.performClick();
		assertEquals(0xffffffff, third.getCurrentTextColor());
		assertEquals(0xff000000, first.getCurrentTextColor());
		TestServer.idleUntil(() -> list.getChildCount() == 5);
		assertEquals("托福", ((TextView) list.getChildAt(1)).getText().toString());
		// A leaf with a category code opens the course list with that category set statically.
		list.getChildAt(1).performClick();
		started(CourseListActivity.class);
		assertEquals("toefl", CourseListActivity.classCategory.categoryCode);
		// The last row is a link leaf: it starts an ACTION_VIEW intent for its URL.
		list.getChildAt(4).performClick();
		Intent link = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.school.example", link.getDataString());

		// In every city each of the eight buttons shows its sections and leaves.
		for (String city : new String[] { "1", "2", "3", "4" }) {
			Utils.cityID = city;
			// start waits for each city's categories before any button is clicked.
			CategoryActivity screen = start(CategoryActivity.class);
			for (Button button : screen.buttons) {
				button.performClick();
				assertTrue(button.getText().length() > 0);
				// At least two items: a section and one or more leaves.
				assertTrue(screen.mAdpter.getCount() >= 2);
			}
		}

		// Without categories (the request fails) a tap on a button changes nothing.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		CategoryActivity none = start(CategoryActivity.class);
		none.buttons.get(0).performClick();
		assertEquals(0, none.mAdpter.getCount());
	}

	static List<String> names(List<? extends TextView> views) {
		List<String> names = new ArrayList<String>();
		for (TextView view : views)
			names.add(view.getText().toString());
		return names;
	}

	@Test
	public void theCoursesOfACategoryAreSortedAndFilteredByTheirProperties() throws Exception {
		Utils.ClassCategory category = new Utils.ClassCategory();
		category.categoryCode = "cz-sx";
		category.name = "初中数学";
		// The course list reads its category from this static when it starts.
		CourseListActivity.classCategory = category;
		// Turned while the first page loads (the server holds it): the old screen's waiting dialog
		// closes with it.
		Dialog loading;
		// The lock is released only after recreate, so the first page is still unanswered when the
		// screen is turned.
		synchronized (TestServer.start()) {
			ActivityController<CourseListActivity> turned = Robolectric.buildActivity(CourseListActivity.class).setup();
			loading = ShadowDialog.getLatestDialog();
			turned.recreate();
		}
		// The old dialog must close with the recreate itself; answered then waits on the newest
		// dialog, which belongs to the new instance.
		assertFalse(loading.isShowing());
		answered();
		CourseListActivity courses = start(CourseListActivity.class);
		// menu is the filter pane; main holds the title and the course list.
		View menu = courses.menu;
		ListView list = (ListView) courses.main.findViewById(R.id.listView);
		assertEquals("初中数学", text(courses.main, R.id.nav_title));
		// Latest start first, ten a page: the footer shows, and at the end the short second page
		// is the last. A tap on the footer does nothing.
		assertEquals("初一数学思维拓展班", rows(list, "name").get(0));
		assertEquals(10, rows(list, "name").size());
		assertEquals(View.VISIBLE, shadowOf(list).getFooterViews().get(0).getVisibility());
		toTheLastPage(list);
		// Ten plus one: the last page holds a single course.
		assertEquals(11, rows(list, "name").size());

		B2cSegmentButton sort = (B2cSegmentButton) courses.main.findViewById(R.id.bcSegmentButton);
		assertEquals("价格", ((TextView) sort.getChildAt(1)).getText().toString());
		// The second segment sorts by price. The first tap sorts high to low, and a second tap
		// reverses the order, so 800.0 leads.
		sort.getChildAt(1).performClick();
		answered();
		assertEquals(Arrays.asList("6800.0", "5600.0", "2800.0"), rows(list, "price").subList(0, 3));
		sort.getChildAt(1).performClick();
		answered();
		assertEquals("800.0", rows(list, "price").get(0));

		// The property facets of these courses: 年级 and 班型.
		assertEquals("年级", text(menu, R.id.btn1));
		assertEquals("班型", text(menu, R.id.btn2));
		// Only two facets exist for these courses, so the third button is hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.btn3).getVisibility());
		// Item 0 of the 年级 options is 初一, and the button then shows the choice as its text.
		choose(menu.findViewById(R.id.btn1), 0);
		assertEquals("初一", text(menu, R.id.btn1));
		// The filter applies only on OK; the new request returns just the two 初一 courses.
		menu.findViewById(R.id.btnOK).performClick();
		answered();
		assertEquals(Arrays.asList("初一数学同步精品班", "初一数学思维拓展班"), rows(list, "name"));
		// Clearing sets the button's text back to its facet name.
		menu.findViewById(R.id.btnclear).performClick();
		assertEquals("年级", text(menu, R.id.btn1));

		// A category with a property condition asks with it and shows it chosen.
		category = new Utils.ClassCategory();
		category.categoryCode = "gk";
		category.name = "高考冲刺";
		// The category's condition is preselected: the menu shows the matching value as chosen
		// before any tap.
		category.propertyValuePairs = "g12";
		CourseListActivity.classCategory = category;
		courses = start(CourseListActivity.class);
		assertEquals("高三", text(courses.menu, R.id.btn1));
	}

	@Test
	public void aKeywordSearchIsPagedAndNarrowedByTheCategoryMenu() throws Exception {
		CourseSearchActivity search = Robolectric.buildActivity(CourseSearchActivity.class).setup().get();
		// An empty keyword only shows a toast and starts nothing.
		search.findViewById(R.id.searchbt).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(app.getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_text)).setText("班");
		search.findViewById(R.id.searchbt).performClick();
		started(CourseSearchListActivity.class);
		// The keyword travels as a static field, not as an extra.
		assertEquals("班", CourseSearchListActivity.keyword);

		CourseSearchListActivity found = start(CourseSearchListActivity.class);
		assertEquals("班", text(found.main, R.id.nav_title));
		ListView list = found.listView;
		assertEquals(10, rows(list, "name").size());
		scrollToEnd(list);
		answered();
		// Fourteen courses of Beijing are named with it: the second page is the last.
		assertEquals(14, rows(list, "name").size());
		assertEquals(View.INVISIBLE, shadowOf(list).getFooterViews().get(0).getVisibility());

		// Each menu row is named section|leaf.
		ListView menu = (ListView) found.menu.findViewById(R.id.listView);
		assertEquals(Arrays.asList("中学|初中数学", "中学|初中英语", "中学|高一数学", "中学|高考冲刺", "英语|四六级", "英语|考研英语", "留学|托福",
				"留学|雅思"), rows(menu, "name"));
		// Clicking row 4 and then row 3 leaves only row 3 checked, so the menu holds one choice at
		// a time.
		shadowOf(menu).performItemClick(4);
		shadowOf(menu).performItemClick(3);
		assertEquals(Arrays.asList(false, false, false, true, false, false, false, false), rows(menu, "check"));
		found.menu.findViewById(R.id.btnOK).performClick();
		answered();
		assertEquals(Arrays.asList("高考数学冲刺班", "高考英语冲刺班"), rows(list, "name"));
		// Position 1 is the second row; it opens that course's class list with its id set
		// statically.
		list.performItemClick(null, 1, 1);
		started(ClassListActivity.class);
		assertEquals("C132", ClassListActivity.sameClassInfo.classId);
	}

	@Test
	public void aTopicListsItsCoursesInItsOrder() throws Exception {
		Utils.NewMainCategory topic = new Utils.NewMainCategory();
		topic.name = "中考冲刺";
		// ids lists the topic's courses, and the list keeps exactly this order.
		topic.ids.addAll(Arrays.asList("C103", "C104", "C112"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMainCourseListActivity.class).putExtra("NewMainCategory", topic);
		NewMainCourseListActivity courses = start(NewMainCourseListActivity.class, intent);
		assertEquals("中考冲刺", text(courses, R.id.nav_title));
		ListView list = (ListView) courses.findViewById(R.id.listView);
		assertEquals(Arrays.asList("初三数学中考冲刺班", "初三数学一对一", "中考英语冲刺班"), rows(list, "name"));
		assertEquals(Arrays.asList("2", "1", "1"), rows(list, "count"));
		list.performItemClick(null, 1, 1);
		started(ClassListActivity.class);
		assertEquals("C104", ClassListActivity.sameClassInfo.classId);
	}

	@Test
	public void theClassesOfACourseAreFilteredAndSignUpNeedsALogin() throws Exception {
		Utils.SameClassInfo course = new Utils.SameClassInfo();
		course.classId = "C101";
		course.name = "初一数学同步精品班";
		ClassListActivity.sameClassInfo = course;
		ClassListActivity classes = start(ClassListActivity.class);
		View menu = classes.menu;
		ListView list = classes.listView;
		assertEquals("初一数学同步精品班", text(classes.main, R.id.name));

		// Any start day, then only the classes of one district.
		menu.findViewById(R.id.btnclear).performClick();
		assertEquals("不限", text(menu, R.id.btnBegin));
		menu.findViewById(R.id.btnOK).performClick();
		answered();
		// Ten a page, the first to start first; the second page is the last, and a tap on the
		// footer does nothing.
		assertEquals(Arrays.asList("班号：BJ1011", "班号：BJ1012", "班号：BJ1013", "班号：BJ1014", "班号：BJ1015"), rows(list, "name").subList(0, 5));
		assertEquals(10, rows(list, "name").size());
		// time joins the start and end dates with a tilde.
		assertEquals("2027/01/16~2027/02/06", rows(list, "time").get(0));
		assertEquals(View.VISIBLE, shadowOf(list).getFooterViews().get(0).getVisibility());
		toTheLastPage(list);
		assertEquals("班号：BJ101A", rows(list, "name").get(10));
		// The district options fail to load once; the next tap asks again.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		menu.findViewById(R.id.btn1).performClick();
		answered();
		TestServer.start();
		// Item 1 of the district options is 朝阳区.
		choose(menu.findViewById(R.id.btn1), 1);
		assertEquals("朝阳区", text(menu, R.id.btn1));
		menu.findViewById(R.id.btnOK).performClick();
		answered();
		assertEquals(Arrays.asList("班号：BJ1013", "班号：BJ1015"), rows(list, "name"));

		// Position 1 is the second of the two filtered rows, BJ1015.
		list.performItemClick(null, 1, 1);
		started(CourseDetailActivity.class);
		assertEquals("BJ1015", CourseDetailActivity.enrollClassInfo.classCode);
		// layoutCourse opens the course's own detail, with the course id passed statically.
		classes.main.findViewById(R.id.layoutCourse).performClick();
		started(SameClassDetailActivity.class);
		assertEquals("C101", SameClassDetailActivity.sameClassInfo.classId);

		// The sign-up buttons sit in the row views, which exist only after layout.
		TestServer.idleUntil(() -> list.getChildCount() > 0);
		// infos holds the class data behind the rows, so index 0 matches child 0.
		signsUp(list.getChildAt(0).findViewById(R.id.button), classes.infos.get(0));
	}

	@Test
	public void theCourseDetailComesFromTheServerWithItsHtmlRemark() throws Exception {
		Utils.SameClassInfo course = new Utils.SameClassInfo();
		course.classId = "C101";
		course.name = "初一数学同步精品班";
		// The price shown comes from minPrice, formatted as a double.
		course.minPrice = 800;
		SameClassDetailActivity.sameClassInfo = course;
		SameClassDetailActivity detail = start(SameClassDetailActivity.class);
		assertEquals("初一数学同步精品班", text(detail, R.id.name));
		assertEquals("800.0", text(detail, R.id.price));
		assertEquals("初一学生", text(detail, R.id.level));
		assertEquals("掌握初一数学同步精品的重点内容\n形成稳定的解题方法", text(detail, R.id.TeachingObjective));
		TextView remark = (TextView) detail.findViewById(R.id.Remark);
		assertEquals("报名咨询请致电校区，详见学校网站", remark.getText().toString());
		// The remark is HTML: its text carries no tags, and the link survives as a URLSpan.
		URLSpan[] links = ((Spanned) remark.getText()).getSpans(0, remark.length(), URLSpan.class);
		assertEquals("http://www.school.example", links[0].getURL());
	}

	@Test
	public void theClassDetailAddsToTheCartBuysAfterALoginSharesAndShowsItsCampus() throws Exception {
		// The detail screen reads its class statically; fetching the class by code gives what a
		// list would pass.
		CourseDetailActivity.enrollClassInfo = classByCode("BJ1011");
		final CourseDetailActivity detail = start(CourseDetailActivity.class);
		assertEquals("初一数学同步精品班(寒假)", text(detail, R.id.course_name));
		assertEquals("班号    BJ1011", text(detail, R.id.course_no));
		assertEquals("￥1600.0", text(detail, R.id.course_price));
		assertEquals("2027/01/16~2027/02/06 周一至周五 08:00-10:00", text(detail, R.id.textview_course_summary_begindate));
		assertEquals("与校内进度同步，夯实代数与几何基础", text(detail, R.id.textview_course_intro));

		// The class goes into the static cart, and a toast confirms it.
		detail.findViewById(R.id.bt_onaddmarket).performClick();
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals("BJ1011", Utils.shoppingCars.get(0).classCode);

		// Buying follows the same login rule as signing up in the class list.
		signsUp(detail.findViewById(R.id.bt_onbuy), CourseDetailActivity.enrollClassInfo);

		// The share panel of the stand-in shares nothing: no success is told.
		detail.findViewById(R.id.bt_onshare).performClick();
		assertEquals("分享中...", ShadowToast.getTextOfLatestToast());

		// The campus is fetched by a separate task after the screen loads, so the map button is
		// pressed only once the campus name has come back.
		TestServer.idleUntil(() -> detail.schollTask.schollInfo.name.length() > 0);
		detail.findViewById(R.id.bt_ongomap).performClick();
		started(B2CSchoolMapActivity.class);
		assertEquals("中关村校区", B2CSchoolMapActivity.schollInfo.name);
	}

	@Test
	public void theCampusMapShowsOneMarkerWhoseWindowOpensAWebMap() throws Exception {
		Utils.SchollInfo campus = new Utils.SchollInfo();
		campus.name = "中关村校区";
		campus.address = "海淀区中关村大街27号";
		campus.telephone = "010-62600001";
		campus.latitude = 39.977;
		campus.longitude = 116.3095;
		B2CSchoolMapActivity.schollInfo = campus;
		// The map screen reads the campus from this static.
		B2CSchoolMapActivity map = Robolectric.buildActivity(B2CSchoolMapActivity.class).setup().get();
		final AMap amap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// The marker is added after the map is ready, so the test polls for it.
		TestServer.idleUntil(() -> amap.markers.size() == 1);
		Marker marker = amap.markers.get(0);
		assertEquals(39.977, marker.getPosition().latitude, 0);
		// The camera bounds widen the campus point by 0.02 in each direction: 39.977 − 0.02 =
		// 39.957 to the south and 116.3095 + 0.02 = 116.3295 to the east.
		assertEquals(39.957, amap.camera.bounds.southwest.latitude, 1e-9);
		assertEquals(116.3295, amap.camera.bounds.northeast.longitude, 1e-9);

		View window = amap.infoWindowAdapter.getInfoWindow(marker);
		assertEquals("中关村校区", text(window, R.id.title));
		// The address text is broken into lines; here the break falls after the twelfth character,
		// counting the label.
		assertEquals("地址：海淀区中关村大街2\n7号", text(window, R.id.address));
		assertEquals("电话：010-62600001", text(window, R.id.phone));
		// Tapping the window opens a web map at the marker's latitude and longitude.
		amap.onInfoWindowClickListener.onInfoWindowClick(marker);
		assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=39.977,116.3095", app.getNextStartedActivity().getDataString());
		// The listener does not consume the marker click.
		assertFalse(amap.onMarkerClickListener.onMarkerClick(marker));
	}
}
