// Stand-in (part of the replacement of the school's server): the order commands.
package school.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.server.SchoolServer.Call;
import school.server.SchoolServer.Failure;

/**
 * Delivery ways per school, the user's addresses and students, coupons and returning-student offers, orders with
 * their lines and payment numbers, and class change (type 2) and withdrawal (type 3) applications.
 * Records of a user carry its "uid". Order states: 0 unpaid, 2 paid, 5 cancelled. Nothing here
 * takes a payment: PayBefore answers the payment's parameters and the order stays unpaid; only a
 * test's own call of markPaid marks one paid.
 */
public class OrderCommands {
	static final String[] ADDRESS = { "sName", "sDistrictCode", "sDistrictName", "sStreet", "sPostCode", "sMobile" };
	static final String APP_ID = "wx5c40e8b0school", PARTNER_ID = "1230000109";

	static void register(SchoolServer s) {
		s.add("GetDeliverWay", c -> ways(c.server, c.get("SchoolId")));
		s.add("GetDeliverAddress", c -> mine(c, "addresses"));
		s.add("AddOrUpdateDeliverAddress", c -> {
			c.user();
			for (String key : ADDRESS)
				if (c.get(key).trim().isEmpty())
					throw new Failure(402, "请输入完整信息");
			mobile(c.get("sMobile"));
			return save(c, "addresses", "ID", ADDRESS);
		});
		s.add("DeleteDeliverAddress", c -> remove(c, "addresses", own(c, "addresses", "ID", c.get("ID"))));
		s.add("GetUserEnroll", c -> mine(c, "students"));
		s.add("AddOrUpdateUserEnroll", c -> {
			c.user();
			boolean old = Boolean.parseBoolean(c.get("bOldStudent"));
			if (c.get("Name").trim().isEmpty() || !c.get("Gender").matches("[12]") || c.get("IdCard").trim().isEmpty()
					|| old && c.get("sStudentCode").trim().isEmpty())
				throw new Failure(402, "请输入完整信息");
			mobile(c.get("Mobile"));
			if (!c.get("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new Failure(301, "邮箱格式不正确");
			return save(c, "students", "Id", "Name", "Mobile", "IdCard", "Email", "Gender", "sStudentCode").put("bOldStudent", old);
		});
		s.add("DeleteUserEnroll", c -> remove(c, "students", own(c, "students", "Id", c.get("Id"))));
		s.add("GetOldUserInfo", c -> offers(c, own(c, "students", "Id", c.get("Id")), c.get("ClassCode")));
		s.add("IsRecommendClass", c -> {
			c.user();
			JSONArray codes = new JSONArray(c.get("ClassCodes")), offered = c.server.list("recommendClasses"), list = new JSONArray();
			for (int i = 0; i < codes.length(); i++)
				for (int j = 0; j < offered.length(); j++)
					if (codes.getString(i).equals(offered.getString(j)))
						list.put(codes.getString(i));
			return list;
		});
		s.add("IsCouponsOK", c -> {
			c.user();
			JSONObject cls = classByCode(c.server, c.get("ClassCode"));
			JSONArray codes = new JSONArray(c.get("VoucherCodes")), list = new JSONArray();
			for (int i = 0; i < codes.length(); i++)
				list.put(coupon(c, codes.getString(i), cls, 0));
			return list;
		});
		s.add("GetClassPrice", c -> {
			JSONArray list = new JSONArray();
			priceOrder(c, new JSONObject(c.get("Order")), null, list);
			return list;
		});
		s.add("CommitOrder", c -> commit(c, new JSONObject(c.get("Order"))));
		s.add("GetOrderList", c -> {
			boolean finished = c.getInt("orderState", 0) == 1;
			int range = c.getInt("orderTimeRange", 0);
			String since = range == 1 || range == 2 ? time(System.currentTimeMillis() - (range == 1 ? 30 : 90) * 86400000L) : "";
			JSONArray orders = mine(c, "orders"), list = new JSONArray();
			for (int i = orders.length() - 1; i >= 0; i--) {
				JSONObject order = orders.getJSONObject(i);
				if (paid(order) != finished || order.getString("CreateTime").compareTo(since) < 0)
					continue;
				JSONArray lines = order.getJSONArray("CourseList"), items = new JSONArray();
				for (int j = 0; j < lines.length(); j++) {
					JSONObject line = lines.getJSONObject(j);
					items.put(new JSONObject().put("Code", line.get("sOrderCode")).put("Price", line.get("dWebBookingPrice"))
							.put("ClassName", line.get("sExpectClassName")).put("ClassCode", line.get("sExpectClassCode")));
				}
				list.put(new JSONObject(order, new String[] { "SchoolId", "TotalPrice", "Code", "OrderState", "CreateTime" }).put("OrderItems", items));
			}
			return list;
		});
		s.add("GetOrderDetail", c -> own(c, "orders", "Code", c.get("Code")));
		s.add("CancelOrder", c -> unpaid(own(c, "orders", "Code", c.get("Code"))).put("OrderState", 5));
		s.add("GetPayID", c -> unpaid(own(c, "orders", "Code", c.get("Code"))).getInt("PayId"));
		s.add("PayBefore", c -> pay(c, c.get("PayNo"), c.get("BankId")));
		s.add("CommitChangeClass", OrderCommands::apply);
		s.add("GetApplayList", c -> {
			JSONArray all = mine(c, "applications"), page = new JSONArray();
			int size = Math.max(c.getInt("pageSize", 10), 1), from = (Math.max(c.getInt("pageIndex", 1), 1) - 1) * size;
			for (int i = all.length() - 1 - from; i >= 0 && page.length() < size; i--)
				page.put(all.get(i));
			return page;
		});
		s.add("CancelApplay", c -> {
			JSONObject application = own(c, "applications", "Id", c.get("Id"));
			int state = state(application).getInt("OrderStateId");
			if (application.getInt("ApplyType") == 2 ? state >= 13 && state != 111 : state >= 23 && state != 211)
				throw new Failure(402, "申请已在处理中，不能取消");
			return remove(c, "applications", application);
		});
		s.add("GetSupplement", c -> {
			JSONObject application = own(c, "applications", "Id", c.get("Id"));
			JSONObject state = state(application);
			if (state.getInt("OrderStateId") != 19 && state.getInt("OrderStateId") != 29 || state.getDouble("Submoney") <= 0)
				throw new Failure(402, "该申请无需补款");
			if (!application.has("PayId"))
				application.put("PayId", next(c.server));
			return application.getString("PayId");
		});
		s.add("GetChangeClassList", c -> enrolments(c, false));
		s.add("GetContinueClassList", c -> enrolments(c, true));
	}

	/** Marks an order paid. Only a test calls it: no command reaches it. */
	public static void markPaid(SchoolServer s, String orderCode) throws JSONException {
		synchronized (s) {
			JSONArray orders = s.list("orders");
			for (int i = 0; i < orders.length(); i++)
				if (orderCode.equals(orders.getJSONObject(i).optString("Code")))
					orders.getJSONObject(i).put("OrderState", 2);
		}
	}

	/** The records of the list that belong to the session's user. */
	static JSONArray mine(Call c, String name) throws Exception {
		String uid = c.user().getString("uid");
		JSONArray all = c.server.list(name), mine = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (uid.equals(all.getJSONObject(i).optString("uid")))
				mine.put(all.getJSONObject(i));
		return mine;
	}

	/** The user's record whose key holds the value. */
	static JSONObject own(Call c, String name, String key, String value) throws Exception {
		JSONObject record = find(mine(c, name), key, value);
		if (record == null)
			throw new Failure(402, "参数不对");
		return record;
	}

	static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++)
			if (String.valueOf(list.getJSONObject(i).opt(key)).equals(value))
				return list.getJSONObject(i);
		return null;
	}

	/** Creates (id 0) or changes a record of the user from the request's fields. */
	static JSONObject save(Call c, String name, String idKey, String... keys) throws Exception {
		JSONArray list = c.server.list(name);
		JSONObject record;
		if (c.getInt(idKey, 0) == 0) {
			int id = 0;
			for (int i = 0; i < list.length(); i++)
				id = Math.max(id, list.getJSONObject(i).optInt(idKey));
			record = new JSONObject().put("uid", c.user().getString("uid")).put(idKey, id + 1);
			list.put(record);
		} else
			record = own(c, name, idKey, c.get(idKey));
		for (String key : keys)
			record.put(key, c.get(key).trim());
		return record;
	}

	static JSONObject remove(Call c, String name, JSONObject record) {
		JSONArray list = c.server.list(name);
		for (int i = list.length() - 1; i >= 0; i--)
			if (list.opt(i) == record)
				list.remove(i);
		return record;
	}

	static void mobile(String mobile) throws Failure {
		if (!mobile.matches("1\\d{10}"))
			throw new Failure(300, "电话号码格式不正确");
	}

	/** A new number for payments, order lines, orders and applications. */
	static int next(SchoolServer s) throws JSONException {
		int n = s.data.optInt("sequence", 10000) + 1;
		s.data.put("sequence", n);
		return n;
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/** The delivery ways of a school (DeliverWayInfo keys). */
	static JSONArray ways(SchoolServer s, String schoolId) throws JSONException {
		JSONArray all = s.list("deliverWays"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("SchoolId").equals(schoolId))
				list.put(all.getJSONObject(i));
		return list;
	}

	/** The delivery way chosen for a class, and the address it needs unless it is self pickup. */
	static JSONObject way(Call c, JSONObject cls, String wayId, String addressId) throws Exception {
		JSONObject way = find(ways(c.server, cls.getString("SchoolId")), "Id", wayId);
		if (way == null)
			throw new Failure(402, "请选择配送方式");
		if (!way.getBoolean("IsReceiveOwn") && find(mine(c, "addresses"), "ID", addressId) == null)
			throw new Failure(402, "请选择配送地址");
		return way;
	}

	/** A class of the course part's seed by its code. */
	static JSONObject classByCode(SchoolServer s, String code) throws Exception {
		JSONObject cls = find(s.list("classes"), "Code", code);
		if (cls == null)
			throw new Failure(405, "商品过期或下架");
		return cls;
	}

	static double price(JSONObject cls) {
		return cls.has("Price") ? cls.optDouble("Price") : cls.optDouble("Fees", 0);
	}

	static String day(String time) {
		return time.length() > 10 ? time.substring(0, 10) : time;
	}

	/**
	 * The check of a coupon of the messages for a class (TicketCoupons.parse keys). A coupon serves
	 * one class place per user: its uses are the lines of the user's orders not cancelled, and
	 * pending those earlier in the order being made.
	 */
	static JSONObject coupon(Call c, String code, JSONObject cls, int pending) throws Exception {
		JSONObject coupon = null;
		JSONArray messages = c.server.list("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i).optJSONObject("coupon");
			if (m != null && m.optString("sVoucherCode").equalsIgnoreCase(code))
				coupon = m;
		}
		if (coupon == null)
			throw new Failure(402, "优惠券不存在");
		int left = 1 - pending;
		JSONArray orders = mine(c, "orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONArray lines = orders.getJSONObject(i).getJSONArray("CourseList");
			for (int j = 0; j < lines.length(); j++)
				if (orders.getJSONObject(i).getInt("OrderState") != 5 && lines.getJSONObject(j).optString("sVoucherCode").equalsIgnoreCase(code))
					left--;
		}
		String today = day(time(System.currentTimeMillis())), start = day(cls.optString("StartDate"));
		String error = today.compareTo(day(coupon.getString("dtVoucherBegin"))) < 0 ? "优惠券尚未到使用时间"
				: today.compareTo(day(coupon.getString("dtVoucherEnd"))) > 0 ? "优惠券已过期"
				: start.compareTo(day(coupon.getString("dtClassBegin"))) < 0 || start.compareTo(day(coupon.getString("dtClassEnd"))) > 0 ? "该班级不能使用此优惠券"
				: price(cls) < coupon.getDouble("dClassMinPrice") ? "班级金额未达到此优惠券的使用条件"
				: left <= 0 ? "优惠券已使用" : "";
		return new JSONObject().put("VoucherCode", coupon.getString("sVoucherCode")).put("VoucherTicketPrice", coupon.getDouble("dVoucherValue"))
				.put("CanUseVoucherCount", Math.max(left, 0)).put("AllVoucherCount", 1).put("HasErrorInfo", error.length() > 0).put("ErrorMessage", error);
	}

	/** The user's returning-student offers for a student (by ID card) and a class (OldStudentCoupons keys). */
	static JSONArray offers(Call c, JSONObject student, String classCode) throws Exception {
		JSONArray all = mine(c, "oldStudents"), list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject offer = all.getJSONObject(i);
			if (offer.optString("IdCard").equals(student.optString("IdCard")) && offer.optString("ClassCode").equals(classCode))
				list.put(offer);
		}
		return list;
	}

	/**
	 * Prices an order: the places of its classes, less each student's coupon and returning-student
	 * offer and the automatic class discount (put in autoCoupons with AutoCoupons keys: each student
	 * after the first in a class has 5% off). With order lines given, fills them and the students.
	 */
	static double priceOrder(Call c, JSONObject order, JSONObject made, JSONArray autoCoupons) throws Exception {
		JSONArray classes = order.getJSONArray("Classes");
		Map<String, Integer> uses = new HashMap<String, Integer>();
		double total = 0;
		for (int i = 0; i < classes.length(); i++) {
			JSONObject cls = classByCode(c.server, classes.getJSONObject(i).getString("Code"));
			JSONArray students = classes.getJSONObject(i).getJSONArray("Students");
			for (int j = 0; j < students.length(); j++) {
				JSONObject chosen = students.getJSONObject(j);
				JSONObject student = own(c, "students", "Id", chosen.optString("Id"));
				total += price(cls);
				String code = chosen.optString("VoucherCode"), card = "";
				if (code.length() > 0) {
					JSONObject check = coupon(c, code, cls, uses.containsKey(code) ? uses.get(code) : 0);
					if (check.getBoolean("HasErrorInfo"))
						throw new Failure(402, check.getString("ErrorMessage"));
					uses.put(code, uses.containsKey(code) ? uses.get(code) + 1 : 1);
					total -= check.getDouble("VoucherTicketPrice");
				}
				if (chosen.has("StudentCode")) {
					JSONObject offer = find(offers(c, student, cls.getString("Code")), "StudentCode", chosen.getString("StudentCode"));
					if (offer == null)
						throw new Failure(402, "老生优惠不可用");
					total -= offer.getDouble("VoucherFee");
					card = offer.getString("CardCode");
				}
				if (j > 0) {
					JSONObject auto = new JSONObject().put("TypeId", 1).put("Tag", student.getString("Name")).put("ClassCode", cls.getString("Code"))
							.put("VoucherCode", "TB" + cls.getString("Code")).put("VoucherName", "多人同报优惠").put("Fees", Math.round(price(cls) * 5) / 100.0);
					autoCoupons.put(auto);
					total -= auto.getDouble("Fees");
				}
				if (made == null)
					continue;
				made.getJSONArray("CourseList").put(new JSONObject().put("iOrderItemsID", next(c.server)).put("sOrderCode", made.getString("Code"))
						.put("dWebBookingPrice", price(cls)).put("sExpectClassName", cls.getString("FullName")).put("sExpectClassCode", cls.getString("Code"))
						.put("sCardCode", card).put("sStudentInfoID", student.getInt("Id")).put("sVoucherCode", code));
				if (find(made.getJSONArray("StudentInfoList"), "iStudentId", student.getString("Id")) == null)
					made.getJSONArray("StudentInfoList").put(new JSONObject().put("Id", student.getInt("Id")).put("iStudentId", student.getInt("Id"))
							.put("sStudentName", student.getString("Name")).put("sMobile", student.getString("Mobile")).put("sIdCard", student.getString("IdCard"))
							.put("sEmail", student.getString("Email")).put("nGender", student.getString("Gender"))
							.put("bOldStudent", card.length() > 0 || student.optBoolean("bOldStudent"))
							.put("sStudentCode", chosen.has("StudentCode") ? chosen.getString("StudentCode") : student.optString("sStudentCode")));
			}
		}
		return total;
	}

	/** Makes the order, unpaid, and answers its payment number and amount (OrderStateInfo keys). */
	static JSONObject commit(Call c, JSONObject order) throws Exception {
		JSONArray classes = order.getJSONArray("Classes");
		if (classes.length() == 0)
			throw new Failure(402, "参数不对");
		JSONObject cls = classByCode(c.server, classes.getJSONObject(0).getString("Code"));
		JSONObject way = way(c, cls, order.optString("DeliverWayId"), order.optString("AddressId"));
		JSONObject made = new JSONObject().put("uid", c.user().getString("uid")).put("Code", "D" + next(c.server)).put("PayId", next(c.server))
				.put("SchoolId", cls.get("SchoolId")).put("OrderState", 0).put("CreateTime", time(System.currentTimeMillis()))
				.put("sAgentName", order.optString("sAgentName")).put("sAgentPhone", order.optString("sAgentPhone")).put("sMemo", order.optString("sMemo"))
				.put("sFapiao", order.optString("sFapiao")).put("DeliverWayId", way.get("Id")).put("AddressId", order.optString("AddressId"))
				.put("StudentInfoList", new JSONArray()).put("CourseList", new JSONArray());
		double total = priceOrder(c, order, made, new JSONArray()) + (int) way.getDouble("Fees");
		if (made.getJSONArray("CourseList").length() == 0)
			throw new Failure(402, "请选择学员");
		c.server.list("orders").put(made.put("TotalPrice", total));
		return new JSONObject().put("iExit", made.getInt("PayId")).put("sExit", String.valueOf(total)).put("State", 0).put("ErrMessage", "");
	}

	static boolean paid(JSONObject order) throws JSONException {
		return order.getInt("OrderState") == 2 || order.getInt("OrderState") == 3;
	}

	static JSONObject unpaid(JSONObject order) throws Exception {
		if (order.getInt("OrderState") > 1)
			throw new Failure(402, "订单已支付或已关闭");
		return order;
	}

	/**
	 * The parameters of a payment of an unpaid order or of an application's extra amount: WeChat's
	 * prepay fields for bank "17", else the address of the web payment. Nothing is paid here.
	 */
	static JSONObject pay(Call c, String payNo, String bankId) throws Exception {
		JSONObject bill = find(mine(c, "orders"), "PayId", payNo);
		double amount;
		if (bill != null)
			amount = unpaid(bill).getDouble("TotalPrice");
		else if ((bill = find(mine(c, "applications"), "PayId", payNo)) != null)
			amount = state(bill).getDouble("Submoney");
		else
			throw new Failure(402, "支付单不存在");
		if (!"17".equals(bankId))
			return new JSONObject().put("url", c.server.url() + "pay?payno=" + payNo + "&amount=" + amount);
		String nonce = UUID.randomUUID().toString().replace("-", "");
		JSONObject pay = new JSONObject().put("appid", APP_ID).put("noncestr", nonce).put("package", "Sign=WXPay").put("partnerid", PARTNER_ID)
				.put("prepayid", "wx" + payNo + nonce.substring(0, 12)).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		String signed = "appid=" + APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + PARTNER_ID + "&prepayid=" + pay.getString("prepayid")
				+ "&timestamp=" + pay.getString("timestamp");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
		return pay.put("sign", String.format("%032X", new BigInteger(1, md5)));
	}

	/** The current state of an application (ApplayStatus keys). */
	static JSONObject state(JSONObject application) throws JSONException {
		return application.getJSONArray("Status").getJSONObject(0);
	}

	/** The open application of an order line, or null. */
	static JSONObject application(Call c, JSONObject line) throws Exception {
		return find(mine(c, "applications"), "OrderItemId", line.getString("iOrderItemsID"));
	}

	/**
	 * Applies to change (type 2) or withdraw from (type 3) the class of a paid order line. A change
	 * to a dearer class awaits the difference (state 19), otherwise it awaits review (10); a
	 * withdrawal awaits review (20).
	 */
	static Object apply(Call c) throws Exception {
		int type = c.getInt("ApplyType", 0);
		JSONObject order = own(c, "orders", "Code", c.get("OrderCode"));
		JSONObject line = find(order.getJSONArray("CourseList"), "iOrderItemsID", c.get("OrderItemId"));
		if (line == null || !paid(order) || type != 2 && type != 3)
			throw new Failure(402, "参数不对");
		if (application(c, line) != null)
			throw new Failure(402, "该班级已有转退班申请");
		if (c.get("ReasonContent").trim().isEmpty() || c.get("ApplyPerson").trim().isEmpty() || c.get("ApplyPersonPhone").trim().isEmpty())
			throw new Failure(402, "请输入完整信息");
		int id = next(c.server);
		double extra = 0;
		JSONObject made = new JSONObject().put("uid", c.user().getString("uid")).put("Id", id).put("ApplyCode", "A" + id).put("SchoolId", order.get("SchoolId"))
				.put("ReasonContent", c.get("ReasonContent")).put("NewClassCode", "").put("OldClassCode", line.get("sExpectClassCode"))
				.put("ApplyPerson", c.get("ApplyPerson")).put("ApplyPersonPhone", c.get("ApplyPersonPhone")).put("OrderCode", order.get("Code"))
				.put("ApplyType", type).put("OrderItemId", line.get("iOrderItemsID")).put("sFapiao", c.get("sFapiao"));
		if (type == 2) {
			JSONObject cls = classByCode(c.server, c.get("NewClassCode"));
			if (cls.getString("Code").equals(line.getString("sExpectClassCode")))
				throw new Failure(402, "转入班级与原班级相同");
			made.put("NewClassCode", cls.get("Code")).put("DeliverWay", way(c, cls, c.get("DeliverWayId"), c.get("AddressId"))).put("AddressId", c.get("AddressId"));
			extra = Math.max(0, price(cls) - line.getDouble("dWebBookingPrice"));
		}
		int state = type == 3 ? 20 : extra > 0 ? 19 : 10;
		made.put("Status", new JSONArray().put(new JSONObject().put("ID", id).put("OrderStateId", state).put("ApplyCode", "A" + id)
				.put("StateName", state == 20 ? "退班申请待审核" : state == 19 ? "待补交差价" : "转班申请待审核").put("Submoney", extra)
				.put("CardCode", line.get("sCardCode")).put("DealDateTime", time(System.currentTimeMillis())).put("Memo", "")
				.put("OperatorName", "").put("OperatorCode", "")));
		c.server.list("applications").put(made);
		return made;
	}

	/**
	 * The classes of the user's paid order lines with no open application, with the line's order
	 * and card (EnrollClassInfo.parse keys and WebPayOrderItemId, WebPayOrderCode, WebPayCreateTime,
	 * CardCode); for next, instead the later classes of the same course, each with the class taken
	 * as PreClass.
	 */
	static JSONArray enrolments(Call c, boolean next) throws Exception {
		JSONArray orders = mine(c, "orders"), classes = c.server.list("classes"), list = new JSONArray();
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.getJSONObject(i);
			JSONArray lines = order.getJSONArray("CourseList");
			for (int j = 0; paid(order) && j < lines.length(); j++) {
				JSONObject line = lines.getJSONObject(j), taken = find(classes, "Code", line.getString("sExpectClassCode"));
				if (taken == null || !next && application(c, line) != null)
					continue;
				for (int k = 0; k < (next ? classes.length() : 1); k++) {
					JSONObject cls = next ? classes.getJSONObject(k) : taken;
					if (next && !(cls.optString("CourseCode").equals(taken.optString("CourseCode"))
							&& cls.optString("StartDate").compareTo(taken.optString("EndDate")) > 0))
						continue;
					JSONObject row = new JSONObject(cls.toString()).put("WebPayOrderItemId", line.get("iOrderItemsID")).put("WebPayOrderCode", order.get("Code"))
							.put("WebPayCreateTime", order.get("CreateTime")).put("CardCode", line.get("sCardCode"));
					list.put(next ? row.put("PreClass", taken) : row);
				}
			}
		}
		return list;
	}
}
