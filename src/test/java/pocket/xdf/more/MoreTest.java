/*
 * Drives the more-package screens through Robolectric against TestServer. Each test builds an
 * activity, clicks or types, and idles the main looper until background work ends. It then checks
 * toasts, views, shared preferences, the local coupon table or the stored server user. setUp logs
 * out before every test, so tests that need an account call AccountTest.newUser first. A screen
 * started by another is rebuilt from the intent that opened() returns, since Robolectric records
 * started activities rather than running them. The static fields that carry data between screens
 * are nulled to check that a screen recreated without them closes itself.
 */
package pocket.xdf.more;

import static pocket.xdf.AccountTest.opened;
import static pocket.xdf.AccountTest.text;
import static pocket.xdf.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pocket.xdf.AccountTest;
import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.b2c.CurrentAreaActivity;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/** The profile, password, settings, about, app wall, messages, coupons and news. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * JUnit makes a new instance per test, so these are read again for each one; shadowApp records
	 * activities started through the application context for getNextStartedActivity.
	 */
	Context app = RuntimeEnvironment.getApplication();
	ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Logging out before each test keeps an earlier test's session from leaking in; tests that
		// need a user sign one up themselves.
		Utils.UserLogout();
	}

	/** Picks an entry of the province, city or district button's list. */
	static void pick(AreaSelectActivity area, int button, int item) throws Exception {
		area.findViewById(button).performClick();
		// The list dialog appears only after its data loads, so the wait needs both the dialog and
		// its list view before an item can be clicked.
		TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Resetting makes the next pick wait for its own new dialog instead of finding this one
		// again.
		ShadowAlertDialog.reset();
	}

	@Test
	public void theProfileLoadsAndSavesItsFormWithBirthdayAreaAndAvatar() throws Exception {
		AccountTest.newUser();
		ProfileInfoActivity profile = Robolectric.buildActivity(ProfileInfoActivity.class).setup().get();
		Profile1Fragment form = (Profile1Fragment) profile.mFragments.get(0);
		// The fragment clears mwaitingDialog once its load ends, so null here means the form holds
		// the server's values.
		TestServer.idleUntil(() -> form.mwaitingDialog == null);
		assertEquals("新同学", text(profile, R.id.textview_nickname));
		profile.findViewById(R.id.btnsave).performClick();
		// Nothing is sent while the form has empty fields; the incomplete-form toast is shown
		// instead.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

		type(profile, R.id.textview_edit_realname, "赵小雨");
		profile.findViewById(R.id.textview_checkbox_female).performClick();
		profile.findViewById(R.id.textview_edit_dateofbirth).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2009, Calendar.MARCH, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK queues the date listener, and idling the looper lets it write the field.
		shadowOf(Looper.getMainLooper()).idle();
		// The month index is shown plus one and nothing is zero-padded: 2009, MARCH (index 2) and
		// 5 become 2009-3-5.
		assertEquals("2009-3-5", text(profile, R.id.textview_edit_dateofbirth));

		profile.findViewById(R.id.textview_edit_locaiton).performClick();
		// The picker is built from the intent the location field started; it writes its result
		// back into the profile's field held in its static textView.
		AreaSelectActivity area = Robolectric.buildActivity(AreaSelectActivity.class, opened(AreaSelectActivity.class)).setup().get();
		area.findViewById(R.id.button3).performClick();
		// The district button refuses to open before a city is chosen.
		assertEquals("请先选择市", ShadowToast.getTextOfLatestToast());
		// Province 3, then city 1 and district 1 further down, give the text asserted after
		// saving.
		pick(area, R.id.button1, 3);
		// A city with no districts: its empty district list chooses nothing.
		JSONArray areas = TestServer.start().list("areas");
		// The appended city gets a parent code so that it is listed among that province's cities,
		// with no district of its own.
		areas.put(new JSONObject().put("sCode", "441900").put("sName", "东莞市").put("parent", "440000"));
		try {
			pick(area, R.id.button2, 2);
			area.findViewById(R.id.button3).performClick();
			// task3 fetches the districts; once it has finished with an empty list, the button
			// keeps its placeholder label.
			TestServer.idleUntil(() -> area.task3.getStatus() == AsyncTask.Status.FINISHED);
			assertEquals("区", text(area, R.id.button3));
		} finally {
			// Removing the added city in finally keeps it out of the server's area list even if an
			// assertion above fails.
			areas.remove(areas.length() - 1);
		}
		pick(area, R.id.button2, 1);
		pick(area, R.id.button3, 1);
		area.findViewById(R.id.btnnavsave).performClick();
		assertTrue(area.isFinishing());
		// Saving closes the picker and writes province, city and district into the profile field,
		// joined with no separator.
		assertEquals("广东省深圳市南山区", text(profile, R.id.textview_edit_locaiton));
		// Back after the process was killed, the field to fill is gone with it: the picker closes.
		AreaSelectActivity.textView = null;
		// create with a non-null Bundle stands for a restore after the process died, when the
		// static field is already null.
		assertTrue(Robolectric.buildActivity(AreaSelectActivity.class).create(new Bundle()).get().isFinishing());

		// Clearing toasts makes the wait below stop at the save's own toast, not the earlier
		// incomplete-form one.
		ShadowToast.reset();
		profile.findViewById(R.id.btnsave).performClick();
		TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
		// A second screen loads from the server again, so these checks prove the save reached it
		// and did not just change the views.
		ProfileInfoActivity again = Robolectric.buildActivity(ProfileInfoActivity.class).setup().get();
		TestServer.idleUntil(() -> ((Profile1Fragment) again.mFragments.get(0)).mwaitingDialog == null);
		assertEquals("赵小雨", text(again, R.id.textview_edit_realname));
		assertEquals("2009-3-5", text(again, R.id.textview_edit_dateofbirth));
		assertEquals("广东省深圳市南山区", text(again, R.id.textview_edit_locaiton));
		// The two gender boxes are exclusive: the female one saved checked comes back checked, and
		// the other unchecked.
		assertTrue(((CheckBox) again.findViewById(R.id.textview_checkbox_female)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.textview_checkbox_mail)).isChecked());

		// Avatar: a picture of the gallery, cropped, goes to the server.
		profile.findViewById(R.id.textview_face).performClick();
		// Item 1 of the avatar chooser starts the gallery with ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity shadow = shadowOf(profile);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Returning a picked image URI makes the screen start the crop intent next.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		ShadowToast.reset();
		// The cropped bitmap comes back in the data extra; the upload then toasts success and the
		// server stores a face path starting with upload/face-.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AccountTest.serverUser().getString("face").startsWith("upload/face-"));
	}

	@Test
	public void thePasswordChangesOnlyWithTheOldOne() throws Exception {
		// A new user is given the old password 123456, as the last attempt shows.
		String email = AccountTest.newUser();
		ProfileInfoActivity profile = Robolectric.buildActivity(ProfileInfoActivity.class).setup().get();
		profile.findViewById(R.id.btnChange).performClick();
		// Both attempts reuse the intent the profile's change button started.
		Intent change = opened(ChangePasswordActivity.class);

		ChangePasswordActivity wrong = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
		type(wrong, R.id.textview_edit_1, "111111");
		type(wrong, R.id.textview_edit_2, "abcdef");
		wrong.findViewById(R.id.btnsave).performClick();
		// The confirmation field is still empty, so the form is refused before any request.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		type(wrong, R.id.textview_edit_3, "abcdeg");
		wrong.findViewById(R.id.btnsave).performClick();
		// A mismatched confirmation is caught on the device, again before any request.
		assertEquals("两次填写的密码不一致", ShadowToast.getTextOfLatestToast());
		type(wrong, R.id.textview_edit_3, "abcdef");
		wrong.findViewById(R.id.btnsave).performClick();
		// The screen closes even when the server rejects the old password, so the wait is on
		// isFinishing and the reason is read from the toast.
		TestServer.idleUntil(() -> wrong.isFinishing());
		assertEquals("原密码输入不正确", ShadowToast.getTextOfLatestToast());

		ChangePasswordActivity right = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
		type(right, R.id.textview_edit_1, "123456");
		type(right, R.id.textview_edit_2, "abcdef");
		type(right, R.id.textview_edit_3, "abcdef");
		right.findViewById(R.id.btnsave).performClick();
		TestServer.idleUntil(() -> right.isFinishing());
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// After the change, logging in with the old password returns 201 while the new one returns
		// 1.
		assertEquals(201, TestServer.login(email, "123456").mCode);
		assertEquals(1, TestServer.login(email, "abcdef").mCode);
	}

	@Test
	public void settingsKeepTheirSwitchesAndOpenTheCityChoice() throws Exception {
		// cityName is static and read when the screen is built, so it is set first.
		Utils.cityName = "上海";
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox update = (CheckBox) settings.findViewById(R.id.textview_location_checkupdate_check);
		// With no stored preference, the update switch starts checked.
		assertTrue(update.isChecked());
		update.performClick();
		// The click stores b3 false, and b1 now holds a stored true although its default read here
		// is false.
		assertFalse(app.getSharedPreferences("setting", 0).getBoolean("b3", true));
		assertTrue(app.getSharedPreferences("setting", 0).getBoolean("b1", false));
		// A newly built screen reads the stored false back.
		assertFalse(((CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.textview_location_checkupdate_check)).isChecked());
		assertEquals("上海", text(settings, R.id.settinglbsset_city_result));
		settings.findViewById(R.id.settinglbsset_city_result).performClick();
		// The city row must start CurrentAreaActivity; opened looks up the intent it started.
		opened(CurrentAreaActivity.class);
	}

	@Test
	public void aboutShowsTheVersion() {
		assertEquals("版本：1.0", text(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.textViewVersion));
	}

	@Test
	public void theAppWallListsTheAppsWithTheirIconsAndOpensTheirLinks() throws Exception {
		AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class).setup().get();
		// The wall clears mWaitingDialog when its list has arrived.
		TestServer.idleUntil(() -> wall.mWaitingDialog == null);
		ListView list = (ListView) wall.findViewById(R.id.appwalllist);
		assertEquals(4, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("口语练习", ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.imageViewApp);
		// Icons load after the row is built, so the check waits for the drawable.
		TestServer.idleUntil(() -> icon.getDrawable() != null);
		list.performItemClick(row, 1, 1);
		// A row click views the app's download address with ACTION_VIEW.
		Intent link = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://app.example/apps/spoken.apk", link.getDataString());
	}

	MessageDetailActivity message(MessageListActivity list, int row) {
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, row, row);
		return Robolectric.buildActivity(MessageDetailActivity.class, opened(MessageDetailActivity.class)).setup().get();
	}

	@Test
	public void messagesOpenTheirDetailWhereACouponIsClaimedOnce() throws Exception {
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		TestServer.idleUntil(() -> list.mWaitingDialog == null);
		// This list is opened with its back button hidden, and the server supplies four messages.
		assertEquals(View.GONE, list.findViewById(R.id.nav_back).getVisibility());
		assertEquals(4, list.mDatas.size());
		assertEquals("暑期班满2000减200", list.mDatas.get(0).get("name"));

		MessageDetailActivity plain = message(list, 3);
		assertEquals("春季班报名开始", text(plain, R.id.name));
		// A plain notice has no coupon, so its claim button is hidden.
		assertEquals(View.GONE, plain.findViewById(R.id.button).getVisibility());
		// Back after the process was killed, the message is gone with it: the detail closes.
		MessageDetailActivity.messageInfo = null;
		assertTrue(Robolectric.buildActivity(MessageDetailActivity.class).create(new Bundle()).get().isFinishing());

		MessageDetailActivity coupon = message(list, 2);
		assertEquals("新学员报名任意班级可使用100元优惠券，班级金额满1000元可用。", text(coupon, R.id.intro));
		coupon.findViewById(R.id.button).performClick();
		// Claiming while logged out opens the LoginDialog and sends nothing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		AccountTest.newUser();
		coupon.findViewById(R.id.button).performClick();
		TestServer.idleUntil(() -> coupon.mWaitingDialog == null);
		// Once signed up, the claim succeeds: an alert reports it and the button turns to the
		// claimed label.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("恭喜您领用成功"));
		assertEquals("已领取", text(coupon, R.id.button));
		// Reopening the message keeps the claimed label, taken from the local coupon table.
		assertEquals("已领取", text(message(list, 2), R.id.button));
		Cursor row = new DBHelper(app, DBHelper.COUPON + ".db").getReadableDatabase().query(DBHelper.COUPON, new String[] { "code", "mid" }, null, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("NEW100", row.getString(0));
		// The stored row keeps the coupon code and the id of the message it came from.
		assertEquals(2, row.getInt(1));
		row.close();

		message(list, 1).findViewById(R.id.button).performClick();
		// This message's campaign has ended, so a toast replaces the claim.
		assertEquals("本次活动已结束，感谢您的关注", ShadowToast.getTextOfLatestToast());

		// Claimed elsewhere (the home popup) but not in this phone's table: the server refuses.
		NetWork.NetWorkGetNewCouponInfo claim = new NetWork.NetWorkGetNewCouponInfo();
		claim.id = "4";
		// Claiming id 4 on the server leaves no local row, so the button on row 0 still offers the
		// claim and the server answers that it was already taken.
		assertEquals(1, TestServer.run(claim).mCode);
		MessageDetailActivity again = message(list, 0);
		again.findViewById(R.id.button).performClick();
		TestServer.idleUntil(() -> again.mWaitingDialog == null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("亲爱的用户，您已经参与过本次活动"));
	}

	/**
	 * Writes a coupon straight into the local table the list reads, with a fixed price and
	 * validity range so the list's formatting can be checked.
	 */
	void coupon(String code, int mid, String title) {
		ContentValues row = new ContentValues();
		row.put("code", code);
		row.put("timeBegin", "2024-01-01");
		row.put("timeEnd", "2030-12-31");
		row.put("price", 100.0);
		row.put("mid", mid);
		row.put("title", title);
		row.put("content", title + "的说明");
		// Each call opens its own DBHelper on the same database file the list uses.
		new DBHelper(app, DBHelper.COUPON + ".db").getWritableDatabase().insert(DBHelper.COUPON, null, row);
	}

	@Test
	public void couponsListTheLocalTableNewestFirstAndCopyTheirCode() throws Exception {
		CouponListActivity empty = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		// With the table empty, the tip view shows instead of rows.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.tip).getVisibility());

		coupon("NEW100", 2, "新学员优惠券");
		coupon("SUMMER200", 4, "暑期班满2000减200");
		// The list reads the table when it is created, so it is built after the inserts;
		// SUMMER200, inserted last, comes first.
		CouponListActivity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("优惠码：SUMMER200", ((TextView) row.findViewById(R.id.code)).getText().toString());
		// The price is shown as a double, 100.0, and the dates swap their dashes for dots.
		assertEquals("优惠金额：100.0元", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals("有效期：2024.01.01-2030.12.31", ((TextView) row.findViewById(R.id.time)).getText().toString());
		list.getAdapter().getView(1, null, list).findViewById(R.id.button).performClick();
		assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
		// The button on row 1, NEW100, copies its code to the clipboard as the first clip item.
		assertEquals("NEW100", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		list.performItemClick(row, 0, 0);
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened(MessageDetailActivity.class)).setup().get();
		assertEquals("暑期班满2000减200", text(detail, R.id.name));
		assertEquals("暑期班满2000减200的说明", text(detail, R.id.intro));
		// A coupon opens its message detail from its title and content, with the claim button
		// hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void newsPageOnScrollingFilterByTheCategoryMenuAndOpenTheirDetail() throws Exception {
		NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
		TestServer.idleUntil(() -> news.mWaitingDialog == null);
		// The first page holds 10 news items.
		assertEquals(10, news.newsInfos.size());
		AbsListView.OnScrollListener scroll = shadowOf(news.listView).getOnScrollListener();
		news.listView.setSelection(news.listView.getCount() - 1);
		// The list loads more only when its last row is visible, so the wait for the selection to
		// lay out comes before the idle scroll event.
		TestServer.idleUntil(() -> news.listView.getLastVisiblePosition() == news.listView.getCount() - 1);
		scroll.onScrollStateChanged(news.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.idleUntil(() -> news.mWaitingDialog == null);
		// The next page adds 4 items, for 14 in all.
		assertEquals(14, news.newsInfos.size());
		assertEquals("优秀学员表彰", news.newsInfos.get(13).title);

		// The menu: every category is on; the last one can't be turned off.
		news.findViewById(R.id.nav_right).performClick();
		// nav_right opens the side menu at index 1.
		assertEquals(1, news.sideMenuView.mIndex);
		// Each tap turns a category off until only one would remain; that last tap is refused with
		// a toast.
		for (int i = 0; i < 4; i++)
			news.cateogrylistView.performItemClick(null, i, i);
		assertEquals("必须选择一个分类", ShadowToast.getTextOfLatestToast());
		news.findViewById(R.id.nav_back).performClick();
		TestServer.idleUntil(() -> news.mWaitingDialog == null);
		// Closing the menu reloads with only the remaining category, which is stored under key 4
		// in newscategory.
		assertEquals(2, news.newsInfos.size());
		assertEquals("六一亲子英语活动", news.newsInfos.get(0).title);
		assertTrue(app.getSharedPreferences("newscategory", 0).getBoolean("4", false));

		news.listView.performItemClick(null, 0, 0);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened(NewsDetailActivity.class)).setup().get();
		TestServer.idleUntil(() -> detail.mWaitingDialog == null);
		// The detail puts the article into the WebView through loadDataWithBaseURL, with the title
		// in an h3 before the body.
		String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("六一亲子英语活动</h3><p>"));
	}
}
