/*
 * Drives the shopping app's order screens under Robolectric against a local school server started
 * before each test, checking what the screens show, which toasts they raise and what the server
 * ends up storing. Each test logs in or registers, seeds orders or cart items through the NetWork
 * tasks, then walks screens by consuming the next started intent with next or pick. Screen results
 * are handed back by hand with receiveResult or callOnActivityResult. Static state in Utils,
 * EditOrderActivity and OrderDetailActivity is shared across screens and tests, so setUp logs out
 * and empties the cart before each test.
 */
package pocket.xdf.b2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pocket.xdf.TestServer.idleUntil;
import static pocket.xdf.TestServer.run;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.more.AreaSelectActivity;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;
import school.server.OrderCommands;
import school.server.SchoolServer;

/** The cart, the order from filling to payment, the order lists, addresses, students and class changes. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Replaced in every setUp; tests read its url and data and synchronize on it to hold back its
	 * answers.
	 */
	SchoolServer server;

	@Before
	public void setUp() throws Exception {
		// The cart lists are static and outlive a test, so they are emptied here along with the
		// login; otherwise one test's items would show up in the next test's cart.
		server = TestServer.start();
		Utils.UserLogout();
		Utils.shoppingCars.clear();
		Utils.shoppingCarsSelect.clear();
	}

	/** The screen that was started last, built as Android builds it. */
	static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so each call takes the next
		// screen in start order; calls must follow the order in which the screens were started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume, so the screen's loading begins here, and callers
		// wait on mWaitingDialog before reading it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a row of the list of the screen that caller started for a result, and hands its result back. */
	static void pick(Activity caller, Class<? extends Activity> type, int listId, final int row) throws Exception {
		// The same request intent is passed to receiveResult below, so the result is matched to
		// the start that asked for it.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), request.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(type, request).setup().get();
		final ListView list = (ListView) picker.findViewById(listId);
		// Rows appear only once the picker's data has loaded, so the click waits until the list
		// has more than row children.
		idleUntil(() -> list.getChildCount() > row);
		shadowOf(list).performItemClick(row);
		// A picker that did not finish has set no result, and the result code and intent read
		// below would not be the ones the caller expects.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static String text(View root, int id) {
		// Reads any TextView subclass, such as a radio button or the checkbox labels, by its id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// The decor view holds the whole window, so ids anywhere on the screen are found.
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * Sets the text directly, with no key events, which is enough for screens that read the field
	 * when a button is pressed.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static void click(Activity screen, int id) {
		click(screen.getWindow().getDecorView(), id);
	}

	/** Presses the form's button and waits until the form closes. */
	static void save(final Activity form, int button) throws Exception {
		click(form, button);
		// Saving talks to the server, so the form may close only after the reply; the wait ensures
		// the next step sees the saved data.
		idleUntil(() -> form.isFinishing());
	}

	/** Types into the latest dialog's text box and presses its OK button. */
	static void type(String text) {
		// Assumes the latest dialog's custom view is an EditText; the caller must have just opened
		// a dialog of that kind.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static void toast(final String text) throws Exception {
		// Waits for this exact text, then resets, so a stale toast of the same text can never
		// satisfy a later wait.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	static Utils.EnrollClassInfo classByCode(String code) throws Exception {
		NetWork.NetWorkGetClassByCode task = new NetWork.NetWorkGetClassByCode();
		// Every class code the tests use is looked up at school "1".
		task.schoolId = "1";
		task.classCode = code;
		return run(task).classInfo;
	}

	/** Registers a new user and logs in. */
	static void register() throws Exception {
		NetWork.NetWorkRegist regist = new NetWork.NetWorkRegist();
		// nanoTime makes each address unique, so repeated runs against one server never collide on
		// an existing user.
		regist.email = "order" + System.nanoTime() + "@school.test";
		regist.password = "123456";
		// An mCode of 1 is what these tests treat as success; a failed register or login stops the
		// test here.
		assertEquals(1, run(regist).mCode);
		assertEquals(1, TestServer.login(regist.email, "123456").mCode);
	}

	/** Registers a new user, logs in and adds one student. */
	static Utils.StudentInfo newUser() throws Exception {
		register();
		NetWork.NetWorkAddOrUpdateUserEnroll student = new NetWork.NetWorkAddOrUpdateUserEnroll();
		student.studentInfo = new Utils.StudentInfo();
		student.studentInfo.Name = "张三";
		student.studentInfo.Mobile = "13700001111";
		student.studentInfo.IdCard = "110108201001010011";
		student.studentInfo.Email = "zhangsan@school.test";
		student.studentInfo.Gender = "1";
		assertEquals(1, run(student).mCode);
		// The new user has exactly one student, the one just added, so index 0 is that student as
		// the server stored it.
		return (Utils.StudentInfo) run(new NetWork.NetWorkGetUserEnroll()).datas.get(0);
	}

	/** Commits an order for the student in the classes, picked up at the campus; answers its code. */
	static String commit(Utils.StudentInfo student, String... codes) throws Exception {
		Utils.Order2Pay order = new Utils.Order2Pay();
		// classInfos and students are parallel lists: index i of students holds the students
		// enrolled in class i, here the one student for every class.
		for (String code : codes) {
			order.classInfos.add(classByCode(code));
			order.students.add(new ArrayList<Utils.StudentInfo>(Arrays.asList(student)));
		}
		NetWork.NetWorkGetDeliverWay ways = new NetWork.NetWorkGetDeliverWay();
		ways.schoolID = "1";
		// The first delivery way of school "1" is used; the test's comment calls it campus pickup,
		// so no address is needed.
		order.deliverWayInfo = (Utils.DeliverWayInfo) run(ways).datas.get(0);
		NetWork.NetWorkCommitOrder commit = new NetWork.NetWorkCommitOrder();
		commit.order2Pay = order;
		assertEquals(1, run(commit).mCode);
		// Relies on the order list putting the just committed order first; orderListsShow...
		// commits two orders in turn and gets two different codes this way.
		return ((Utils.OrderInfo) run(new NetWork.NetWorkGetOrderList()).datas.get(0)).code;
	}

	static ListView list(Activity screen, int id) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		// Waits for at least one laid-out row, so callers may read getChildAt(0) at once; a list
		// that stays empty keeps the wait from ending.
		idleUntil(() -> list.getChildCount() > 0);
		return list;
	}

	/** Picks the item of the choice dialog that the button opens. */
	static void choose(final Activity screen, final int button, int item) throws Exception {
		click(screen, button);
		// The wait ends once the button carries a tag, the condition the test takes to mean the
		// choice dialog is ready; only then is the item clicked in the latest dialog.
		idleUntil(() -> screen.findViewById(button).getTag() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Opens a row of the order menu. */
	static void menu(int row) {
		MyOrderActivity menu = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The menu screen starts the chosen screen; callers take it with next.
		shadowOf((ListView) menu.findViewById(R.id.listView)).performItemClick(row);
	}

	@Test
	public void cartCheckoutFillsConfirmsAndPaysAnOrderThatStaysUnpaid() throws Exception {
		// An account the server already knows, with the two students and the address used below.
		assertEquals(1, TestServer.login("parent@school.test", "123456").mCode);
		Utils.addToShoppingCar(classByCode("BJ1011"));
		Utils.addToShoppingCar(classByCode("BJ1012"));
		final ShoppingKartActivity cart = Robolectric.buildActivity(ShoppingKartActivity.class).setup().get();
		// Nothing is selected yet, so checkout must refuse with a toast rather than start a
		// screen.
		click(cart, R.id.textViewCount);
		toast("请选择商品");
		idleUntil(() -> ((ListView) cart.findViewById(R.id.goodslist)).getChildCount() == 2);
		// Only the second cart row is checked, so checkout carries just that class, BJ1012, as the
		// assertion shows.
		click(((ListView) cart.findViewById(R.id.goodslist)).getChildAt(1), R.id.checkBox);
		click(cart, R.id.textViewCount);
		// The cart hands the chosen classes to the order form through this static list, not
		// through the intent.
		assertEquals(Arrays.asList(Utils.shoppingCars.get(1)), EditOrderActivity.enrollClassInfos);

		// Fill: delivery ways of the class's school, self pickup first; two students; offers and coupons.
		final EditOrderActivity edit = next(EditOrderActivity.class);
		idleUntil(() -> edit.mWaitingDialog == null);
		assertEquals("校区自取", text(edit, R.id.radio1));
		assertEquals("同城速递", text(edit, R.id.radio3));
		// Campus pickup is checked at the start, so the address section stays hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.radio4).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.course_shipping_address_RelativeLayout).getVisibility());
		click(edit, R.id.btnsubmit);
		// Submit is checked before any student is added, so the first rule met is the missing
		// student.
		toast("请选择学员");

		click(edit, R.id.bt_onaddstudent);
		pick(edit, StudentSelectActivity.class, R.id.studentmgrlist, 0);
		idleUntil(() -> edit.mWaitingDialog == null);
		ViewGroup students = (ViewGroup) edit.findViewById(R.id.layoutstudent);
		View first = students.getChildAt(0);
		assertEquals("王小明", text(first, R.id.textViewName));
		ViewGroup offers = (ViewGroup) first.findViewById(R.id.RG);
		assertEquals(View.VISIBLE, first.findViewById(R.id.oldLayout).getVisibility());
		// The first student is a returning student and gets an offer of 200.0 off; clicking it
		// shows its radio mark.
		assertEquals("您可以使用老生优惠1，订单直减200.0元", ((TextView) offers.getChildAt(0)).getText().toString());
		offers.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.radio).getVisibility());
		click(first, R.id.button);
		// The coupon list is empty for this account, so only a typed code can be used.
		toast("您当前没有可用的优惠券");
		click(first, R.id.buttonWrite);
		type("WINTER50");
		// WINTER50 is expired, so no coupon line appears yet; NEW100 below succeeds with one use
		// left.
		toast("优惠券已过期");
		click(first, R.id.buttonWrite);
		type("NEW100");
		idleUntil(() -> first.findViewById(R.id.textViewCoupon).getVisibility() == View.VISIBLE);
		assertEquals("100.0元 可使用次数1", text(first, R.id.textViewCoupon));

		// Turned while the student list was open: the student comes back while the delivery ways
		// still load (the server holds them) and gets a row.
		synchronized (server) {
			// Built fresh and handed a student pick at once, while the server's monitor is held so
			// the delivery ways cannot arrive first.
			EditOrderActivity turned = Robolectric.buildActivity(EditOrderActivity.class).setup().get();
			shadowOf(turned).callOnActivityResult(1, Activity.RESULT_OK, null);
			assertEquals("王小明", text(((ViewGroup) turned.findViewById(R.id.layoutstudent)).getChildAt(0), R.id.textViewName));
		}
		// When the delivery ways fail to load, submit asks for one.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		// Points requests away from the test server so the delivery way load fails; the URL is
		// restored before the student pick so that load succeeds.
		final EditOrderActivity noWays = Robolectric.buildActivity(EditOrderActivity.class).setup().get();
		idleUntil(() -> noWays.mWaitingDialog == null);
		NetWork.serverUrl = server.url();
		shadowOf(noWays).callOnActivityResult(1, Activity.RESULT_OK, null);
		idleUntil(() -> noWays.mWaitingDialog == null);
		click(noWays, R.id.btnsubmit);
		// With no delivery ways the form asks for one even though a student is present.
		toast("请选择配送方式");

		click(edit, R.id.bt_onaddstudent);
		pick(edit, StudentSelectActivity.class, R.id.studentmgrlist, 1);
		idleUntil(() -> edit.mWaitingDialog == null);
		View second = students.getChildAt(1);
		assertEquals("王小雪", text(second, R.id.textViewName));
		// The second student gets no returning student offer, so the offer block stays hidden.
		assertEquals(View.GONE, second.findViewById(R.id.oldLayout).getVisibility());
		click(second, R.id.buttonWrite);
		type("NEW100");
		// NEW100 had one use and the first student took it, so the same code is refused for the
		// second.
		toast("您使用的优惠券已没有使用次数");

		click(edit, R.id.radio2);
		// Choosing express delivery shows the address section, and submit then needs an address.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.course_shipping_address_RelativeLayout).getVisibility());
		click(edit, R.id.btnsubmit);
		toast("请选择配送地址");
		click(edit, R.id.course_shipping_address_text_v);
		pick(edit, SelectAddressActivity.class, R.id.addressmgrlist, 0);
		// The picked address is shown as area, street line and name with phone, on three lines.
		assertEquals("上海市上海市徐汇区\n漕溪北路88号1502室\n李芳  13900002222", text(edit, R.id.course_shipping_address_text_v));
		type(edit, R.id.course_remark_info_text_v, "周末上课");
		click(edit, R.id.btnsubmit);

		// Confirm: two places less the coupon, the offer and the second student's class discount, plus delivery.
		final ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
		// Worked total: 2 places × 2400 = 4800, less 120 class discount, less 200 offer, less 100
		// coupon, plus 10 delivery = 4390.
		idleUntil(() -> confirm.mWaitingDialog == null);
		assertEquals("4390.0", text(confirm, R.id.textview_price));
		assertEquals("课程总金额：￥4800.0      配送费：￥10", text(confirm, R.id.textview_course_price));
		assertEquals("班级优惠金额：-￥120.0", text(confirm, R.id.textview_banji_youhui_price));
		assertEquals("老生优惠金额：-￥200.0", text(confirm, R.id.textview_old_youhui_price));
		assertEquals("快递：快递到家", text(confirm, R.id.textview_delivery));
		// Confirming commits the order; the pay screen opens only after the waiting dialog has
		// gone.
		click(confirm, R.id.btnconfirm);
		idleUntil(() -> confirm.mWaitingDialog == null);

		// Pay: the web link and the WeChat request; neither pays the order.
		final OrderPayActivity pay = next(OrderPayActivity.class);
		// The pay screen shows the same 4390 with two decimals.
		assertEquals("4390.00", text(pay, R.id.course_price));
		String payNo = text(pay, R.id.order_no_v);
		click(pay, R.id.btnpay2);
		idleUntil(() -> pay.mWaitingDialog == null);
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The web link carries the pay number shown on the screen, so that number ties the page to
		// this order.
		assertTrue(web.getDataString().startsWith(server.url() + "pay?payno=" + payNo));
		click(pay, R.id.btnpay1);
		idleUntil(() -> pay.mWaitingDialog == null);
		assertEquals(1, pay.mtask.mCode);
		// The WeChat request answers code 1 but starts no screen, and the order below stays
		// unpaid.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		NetWork.NetWorkGetOrderList unpaid = run(new NetWork.NetWorkGetOrderList());
		Utils.OrderInfo order = (Utils.OrderInfo) unpaid.datas.get(0);
		// State 0 is unpaid; the order holds only BJ1012, the one class checked in the cart.
		assertEquals(0, order.orderState);
		assertEquals(4390.0, order.totalPrice, 0);
		assertEquals("BJ1012", order.itemInfos.get(0).ClassCode);
	}

	@Test
	public void orderListsShowFinishedAndOpenOrdersAndTheDetailPaysOrCancels() throws Exception {
		Utils.StudentInfo student = newUser();
		// Two orders for the same student; only the second is marked paid on the server, so each
		// list has one row.
		String open = commit(student, "BJ1011");
		String paid = commit(student, "BJ1021");
		OrderCommands.markPaid(server, paid);
		// Menu row 0 opens the finished orders, row 1 the open ones.
		menu(0);
		CompleteOrderActivity finished = next(CompleteOrderActivity.class);
		ListView rows = list(finished, R.id.orderlist);
		assertEquals(1, rows.getCount());
		assertEquals(paid, text(rows.getChildAt(0), R.id.textView_orderno_v));
		// The row shows the class name of BJ1021 from the server's class data.
		assertEquals("初二数学同步大班(寒假)", text(rows.getChildAt(0), R.id.textView_course_name));
		// Another time range fails to load: the row shown still opens its order.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		((ViewGroup) finished.findViewById(R.id.bcSegmentButton)).getChildAt(2).performClick();
		// The third segment's load fails, yet the row already shown stays, as the click below
		// proves.
		idleUntil(() -> finished.mWaitingDialog == null);
		NetWork.serverUrl = server.url();
		shadowOf(rows).performItemClick(0);
		next(OrderDetailActivity.class);
		// The detail screen reads the order from this static field, set by the list before it
		// starts the screen.
		assertEquals(paid, OrderDetailActivity.orderInfo.code);

		menu(1);
		final UnCompleteOrderActivity unfinished = next(UnCompleteOrderActivity.class);
		rows = list(unfinished, R.id.orderlist);
		assertEquals(1, rows.getCount());
		assertEquals(open, text(rows.getChildAt(0), R.id.textView_orderno_v));
		// The open order is shown as unpaid in the list.
		assertEquals("未支付", text(rows.getChildAt(0), R.id.textViewstate1));
		shadowOf(rows).performItemClick(0);
		// peek leaves the intent in the queue for next, and keeps it to hand the detail's result
		// back to the list later.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		final OrderDetailActivity detail = next(OrderDetailActivity.class);
		idleUntil(() -> detail.mWaitingDialog == null);
		assertEquals("未支付", text(detail, R.id.order_state_v));
		assertEquals("￥1600.0", text(detail, R.id.textView_orderprice));
		View item = ((ViewGroup) detail.findViewById(R.id.layoutClass)).getChildAt(0);
		// A class item's inner block stays hidden until the item is tapped; the tap then loads the
		// class and student.
		assertEquals(View.GONE, item.findViewById(R.id.layoutClass).getVisibility());
		item.performClick();
		idleUntil(() -> detail.mWaitingDialog == null);
		assertEquals("班号：BJ1011", text(item, R.id.class_code));
		assertEquals("学员名：张三", text(item, R.id.studentName));

		// Pay starts the pay screen for this order, priced 1600.00, the single BJ1011 place.
		click(detail, R.id.btnnavsave);
		idleUntil(() -> detail.mWaitingDialog == null);
		OrderPayActivity pay = next(OrderPayActivity.class);
		assertEquals("1600.00", text(pay, R.id.course_price));
		click(detail, R.id.btncancel);
		toast("取消订单成功");
		// Cancelling closes the detail; its result code is passed to the list, which then reloads.
		assertTrue(detail.isFinishing());
		shadowOf(unfinished).receiveResult(request, shadowOf(detail).getResultCode(), null);
		idleUntil(() -> unfinished.mWaitingDialog == null);
		// After the reload the row shows the cancelled state instead of unpaid.
		assertEquals("撤单", text(((ListView) unfinished.findViewById(R.id.orderlist)).getChildAt(0), R.id.textViewstate1));
	}

	@Test
	public void addressIsAddedWithTheAreaPickerThenEditedAndDeleted() throws Exception {
		register();
		// The controller is kept so pause and resume can make the list reload after each save.
		ActivityController<AddressMgrActivity> controller = Robolectric.buildActivity(AddressMgrActivity.class).setup();
		final AddressMgrActivity addresses = controller.get();
		idleUntil(() -> addresses.mWaitingDialog == null);
		// A user with no address is sent straight to the add form on opening the list.
		final AddressAddActivity add = next(AddressAddActivity.class);
		// The delete button is hidden while adding a new address.
		assertEquals(View.INVISIBLE, add.findViewById(R.id.btndel).getVisibility());
		type(add, R.id.textview_name, "张三");
		type(add, R.id.textview_mobil, "13700001111");
		type(add, R.id.textview_personno, "100020");
		type(add, R.id.textview_address_placedetail, "工体北路1号");
		click(add, R.id.btnnavsave);
		// Name, phone, postcode and street are filled, but the area is not, so the form is
		// incomplete.
		toast("请输入完整信息");
		click(add, R.id.textview_address_place);
		AreaSelectActivity area = next(AreaSelectActivity.class);
		// Province, city and district are chosen in that order; each choice fills the next
		// button's list.
		choose(area, R.id.button1, 0);
		choose(area, R.id.button2, 0);
		choose(area, R.id.button3, 1);
		click(area, R.id.btnnavsave);
		assertTrue(area.isFinishing());
		// The area screen writes the chosen area back into the form's field.
		assertEquals("北京市北京市朝阳区", text(add, R.id.textview_address_place));
		save(add, R.id.btnnavsave);

		// The list reloads on resume; pause then resume forces that after the form has saved.
		controller.pause().resume();
		final ListView rows = list(addresses, R.id.addressmgrlist);
		assertEquals("北京市北京市朝阳区", text(rows.getChildAt(0), R.id.textView_area));
		assertEquals("13700001111", text(rows.getChildAt(0), R.id.textView_phone));
		shadowOf(rows).performItemClick(0);
		AddressAddActivity edit = next(AddressAddActivity.class);
		assertEquals("张三", text(edit, R.id.textview_name));
		type(edit, R.id.textview_address_placedetail, "工体北路2号");
		save(edit, R.id.btnnavsave);
		controller.pause().resume();
		idleUntil(() -> addresses.mWaitingDialog == null);
		// Editing replaces the address rather than adding one, so the count stays 1.
		assertEquals(1, rows.getCount());
		assertEquals("工体北路2号", text(list(addresses, R.id.addressmgrlist).getChildAt(0), R.id.textView_street));

		shadowOf(rows).performItemClick(0);
		AddressAddActivity delete = next(AddressAddActivity.class);
		// In edit mode the delete button is shown, and deleting closes the form.
		save(delete, R.id.btndel);
		controller.pause().resume();
		idleUntil(() -> addresses.mWaitingDialog == null);
		assertEquals(0, rows.getCount());
		// Once the last address is gone, the list starts no new screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void studentIsAddedCheckedEditedAndDeleted() throws Exception {
		register();
		ActivityController<StudentMgrActivity> controller = Robolectric.buildActivity(StudentMgrActivity.class).setup();
		final StudentMgrActivity students = controller.get();
		// A user with no students is sent straight to the add form.
		idleUntil(() -> students._waitingDialog == null);
		final StudentAddActivity add = next(StudentAddActivity.class);
		assertEquals("增加新学员", text(add, R.id.btndelandsave));
		// While adding, the top save button is hidden and the bottom button adds the student.
		assertEquals(View.INVISIBLE, add.findViewById(R.id.btnnavsave).getVisibility());
		type(add, R.id.textview_name, "李四");
		click(add, R.id.btndelandsave);
		// Only the name is filled, so the form refuses.
		toast("请输入完整信息");
		click(add, R.id.textview_checkbox_female);
		click(add, R.id.textview_checkbox_male);
		// The gender boxes exclude each other: checking male clears female.
		assertFalse(((CheckBox) add.findViewById(R.id.textview_checkbox_female)).isChecked());
		type(add, R.id.textview_mobil, "13600002222");
		type(add, R.id.textview_personno, "110105201105050033");
		type(add, R.id.textview_emails, "lisi");
		click(add, R.id.radioOldStudent);
		// Marking a returning student shows an extra field, which must be filled too; unmarking
		// below removes that need.
		assertEquals(View.VISIBLE, add.findViewById(R.id.textview_old).getVisibility());
		click(add, R.id.btndelandsave);
		toast("请输入完整信息");
		click(add, R.id.radioOldStudent);
		click(add, R.id.btndelandsave);
		// An address without an @ is refused for its format.
		toast("邮箱格式不正确");
		type(add, R.id.textview_emails, "lisi@school.test");
		save(add, R.id.btndelandsave);

		controller.pause().resume();
		final ListView rows = list(students, R.id.studentmgrlist);
		assertEquals("李四", text(rows.getChildAt(0), R.id.textView_name));
		shadowOf(rows).performItemClick(0);
		StudentAddActivity edit = next(StudentAddActivity.class);
		// The name cannot be changed once the student exists; the saved gender is shown checked.
		assertFalse(edit.findViewById(R.id.textview_name).isEnabled());
		assertTrue(((CheckBox) edit.findViewById(R.id.textview_checkbox_male)).isChecked());
		type(edit, R.id.textview_mobil, "13600003333");
		save(edit, R.id.btnnavsave);
		controller.pause().resume();
		idleUntil(() -> students._waitingDialog == null);
		// Each reload builds the rows anew, so the list is read again rather than through the old
		// row views.
		assertEquals("13600003333", text(list(students, R.id.studentmgrlist).getChildAt(0), R.id.textView_phone));

		shadowOf(rows).performItemClick(0);
		StudentAddActivity delete = next(StudentAddActivity.class);
		// In edit mode the bottom button deletes the student.
		save(delete, R.id.btndelandsave);
		controller.pause().resume();
		idleUntil(() -> students._waitingDialog == null);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void paidClassIsChangedOrWithdrawnAndTheApplicationsArePaidOrCancelled() throws Exception {
		// Both classes are in one paid order, so both may be changed or withdrawn; BJ1012 comes
		// first, as the list below shows.
		OrderCommands.markPaid(server, commit(newUser(), "BJ1012", "BJ1011"));
		menu(4);
		// Paused and resumed while the list loads, then a refresh that fails: the rows shown stay
		// and open their own classes.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Built, paused and resumed while the server's monitor holds its answers, so two loads are
		// pending when the answers come.
		ActivityController<ChangeClassActivity> controller;
		synchronized (server) {
			controller = Robolectric.buildActivity(ChangeClassActivity.class, intent).setup().pause().resume();
		}
		final ChangeClassActivity changes = controller.get();
		assertEquals("可转班级列表", text(changes, R.id.nav_title));
		ListView rows = list(changes, R.id.listView);
		// A refresh against an unreachable URL fails; the two rows from the first load must stay.
		NetWork.serverUrl = "http://127.0.0.1:1/";
		controller.pause().resume();
		idleUntil(() -> changes.mWaitingDialog == null);
		NetWork.serverUrl = server.url();
		assertEquals(2, rows.getCount());
		assertEquals("BJ1012", text(rows.getChildAt(0), R.id.classcode));
		click(changes, R.id.button);
		XuzhiActivity notice = next(XuzhiActivity.class);
		assertEquals("转班须知", text(notice, R.id.nav_title));
		// The change notice screen shows the rules text for class changes.
		assertTrue(text(notice, R.id.content).startsWith("A、转班"));

		// A school without delivery ways: a change with no address asks for one.
		JSONArray ways = server.data.getJSONArray("deliverWays");
		// The saved ways are put back in the finally block, so a failing step cannot leave the
		// server with no delivery ways.
		server.data.put("deliverWays", new JSONArray());
		final EditChangeActivity noWays;
		try {
			shadowOf(rows).performItemClick(0);
			noWays = next(EditChangeActivity.class);
			// The form opens while the server has no ways, so none is checked and an address is
			// asked for on submit.
			idleUntil(() -> noWays.mWaitingDialog == null);
		} finally {
			server.data.put("deliverWays", ways);
		}
		type(noWays, R.id.course_invoice_info_text_v, "时间冲突");
		type(noWays, R.id.course_invoice_info_text_v1, "BJ1015");
		click(noWays, R.id.btnsubmit);
		// Reason and target class are filled; the only missing field is the address.
		toast("请填写配送地址");

		shadowOf(rows).performItemClick(0);
		final EditChangeActivity change = next(EditChangeActivity.class);
		// The radio buttons appear only after the delivery ways load, so the wait covers both
		// conditions.
		idleUntil(() -> change.mWaitingDialog == null && change.findViewById(R.id.radio11).getVisibility() == View.VISIBLE);
		// The row opens BJ1012's change form, with its price 2400.0 and the order's student.
		assertEquals("￥2400.0", text(change, R.id.price));
		assertEquals("张三", text(change, R.id.student));
		assertEquals("快递到家", text(change, R.id.radio21));
		// The first way, self pickup, is checked at the start.
		assertEquals(View.GONE, change.findViewById(R.id.course_shipping_address_RelativeLayout).getVisibility());
		// Submit checks the reason first, then the target class, then the address for express
		// delivery.
		click(change, R.id.btnsubmit);
		toast("请填写原因");
		type(change, R.id.course_invoice_info_text_v, "时间冲突");
		click(change, R.id.btnsubmit);
		toast("请填写转入班级");
		type(change, R.id.course_invoice_info_text_v1, "BJ1015");
		click(change, R.id.radio21);
		click(change, R.id.btnsubmit);
		toast("请填写配送地址");
		// Going back to pickup hides the address again, and submit no longer needs it.
		click(change, R.id.radio11);
		assertEquals(View.GONE, change.findViewById(R.id.course_shipping_address_RelativeLayout).getVisibility());
		click(change, R.id.btnsubmit);
		// The change is filed, and the form closes.
		toast("申请成功");
		assertTrue(change.isFinishing());

		menu(5);
		ChangeClassActivity withdrawals = next(ChangeClassActivity.class);
		rows = list(withdrawals, R.id.listView);
		// Only BJ1011 is listed for withdrawal; BJ1012 already has its change application.
		assertEquals(1, rows.getCount());
		assertEquals("BJ1011", text(rows.getChildAt(0), R.id.classcode));
		shadowOf(rows).performItemClick(0);
		final EditChangeActivity withdraw = next(EditChangeActivity.class);
		idleUntil(() -> withdraw.mWaitingDialog == null);
		assertEquals("退班申请", text(withdraw, R.id.nav_title));
		// The withdrawal form has no target class block, so only a reason is needed.
		assertEquals(View.GONE, withdraw.findViewById(R.id.layoutclass).getVisibility());
		type(withdraw, R.id.course_invoice_info_text_v, "搬家");
		click(withdraw, R.id.btnsubmit);
		toast("申请成功");

		// Newest first: the withdrawal may be cancelled, the change to a dearer class awaits the difference.
		menu(6);
		// Lists the change and withdrawal applications, with the newest first.
		final ApplayListActivity applications = next(ApplayListActivity.class);
		idleUntil(() -> applications.mWaitingDialog == null);
		ListView list = list(applications, R.id.listView);
		// The adapter's count is read because only laid-out rows are children of the list.
		assertEquals(2, applications.simpleAdapter.getCount());
		assertEquals("退班原因：", text(list.getChildAt(0), R.id.reasonpre));
		assertEquals("取消转退班申请", text(list.getChildAt(0), R.id.cancel));
		assertEquals("补款", text(list.getChildAt(1), R.id.cancel));
		// The change to BJ1015 waits for the difference, paid through the same pay screen.
		assertEquals("待补交差价", text(list.getChildAt(1), R.id.status));
		click(list.getChildAt(1), R.id.cancel);
		idleUntil(() -> applications.simpleAdapter.mWaitingDialog == null);
		// The difference of 200.00 is what the pay screen shows for this application.
		assertEquals("200.00", text(next(OrderPayActivity.class), R.id.course_price));
		click(list.getChildAt(0), R.id.cancel);
		// Cancelling asks for confirmation first; OK sends the cancel to the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("取消成功");
		assertEquals(1, applications.simpleAdapter.getCount());
		// The server list agrees: one application, the change, is left.
		assertEquals(1, run(new NetWork.NetWorkGetApplayList()).datas.size());
	}
}
