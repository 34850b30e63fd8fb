// Stand-in (part of the replacement of the school's server): the account, home, message and
// news commands.
package school.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import school.server.SchoolServer.Call;
import school.server.SchoolServer.Failure;

/**
 * Passwords, refresh tokens, phones, claimed coupons and the profile live in the
 * user's record of "users"; SMS codes go to server.smsCodes.
 */
class AccountCommands {

	static final Random random = new Random();

	static void register(SchoolServer s) {
		s.add("BindPhone", AccountCommands::bindPhone);
		s.add("BindStudentCode", AccountCommands::bindStudentCode);
		s.add("ChangePassWord", AccountCommands::changePassWord);
		s.add("ChangeUserFace", AccountCommands::changeUserFace);
		s.add("ChangeUserInfo", AccountCommands::changeUserInfo);
		s.add("CommitDeviceID", AccountCommands::commitDeviceID);
		s.add("GetAllIdentityCategory", AccountCommands::getAllIdentityCategory);
		s.add("GetAppWall", call -> pictures(call, call.server.list("appWall"), "pic"));
		s.add("GetArea", AccountCommands::getArea);
		s.add("GetCityByName", AccountCommands::getCityByName);
		s.add("GetMessage", AccountCommands::getMessage);
		s.add("GetNewCouponInfo", AccountCommands::getNewCouponInfo);
		s.add("GetNewsCategoryList", call -> call.server.list("newsCategories"));
		s.add("GetNewsDetail", AccountCommands::getNewsDetail);
		s.add("GetNewsList", AccountCommands::getNewsList);
		s.add("GetScheduleInfo", AccountCommands::getScheduleInfo);
		s.add("GetUserInfo", AccountCommands::getUserInfo);
		s.add("GetWeathAndLucky", AccountCommands::getWeathAndLucky);
		s.add("Login", AccountCommands::login);
		s.add("Regist", AccountCommands::regist);
		s.add("ResetPwdStep1SendCode", call -> sendCode(call, userByPhone(call).getString("phone")));
		s.add("ResetPwdStep2VerifyCode", call -> checkCode(call, userByPhone(call).getString("phone"), call.get("code")));
		s.add("ResetPwdStep3SetNewPwd", AccountCommands::resetPwd);
		s.add("SendSms", AccountCommands::sendSms);
		s.add("SetIdentity", AccountCommands::setIdentity);
		s.add("UnBindStudentCode", AccountCommands::unBindStudentCode);
		s.add("Verify", AccountCommands::verify);
	}

	/** The first object of the list whose key has that value, or null. */
	static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++) {
			if (list.optJSONObject(i).optString(key).equals(value))
				return list.optJSONObject(i);
		}
		return null;
	}

	/** The objects of a list as a Java list, to sort and page. */
	static List<JSONObject> items(JSONArray list) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++)
			items.add(list.optJSONObject(i));
		return items;
	}

	/** Page number page (from 1) of count items; empty after the end. */
	static JSONArray page(List<JSONObject> items, int page, int count) {
		JSONArray answer = new JSONArray();
		for (int i = Math.max(0, (page - 1) * count); i < items.size() && i < page * count; i++)
			answer.put(items.get(i));
		return answer;
	}

	/** Copies of the objects with their picture key turned into the address of the file. */
	static JSONArray pictures(Call call, JSONArray list, String key) throws JSONException {
		JSONArray answer = new JSONArray();
		for (JSONObject o : items(list))
			answer.put(new JSONObject(o.toString()).put(key, call.fileUrl(o.getString(key))));
		return answer;
	}

	// ---- account ----

	static Object login(Call call) throws Exception {
		JSONArray users = call.server.list("users");
		JSONObject user;
		boolean token = call.getInt("type", 0) == 1;
		if (token) {
			user = find(users, "uid", call.get("param0"));
			if (user == null || user.optString("refreshToken").isEmpty() || !user.optString("refreshToken").equals(call.get("param1")))
				throw new Failure(201, "登录已失效，请重新登录");
		} else {
			user = find(users, "email", call.get("param0").trim());
			if (user == null)
				throw new Failure(203, "此账号不存在");
			if (!user.getString("password").equals(call.get("param1")))
				throw new Failure(201, "密码输入不正确");
		}
		if (call.get("bGetFreshToken").equals("true")) {
			user.put("refreshToken", UUID.randomUUID().toString());
			token = true;
		}
		return new JSONObject().put("uid", user.getString("uid")).put("nickName", user.optString("nickName"))
				.put("email", user.getString("email")).put("type", user.optInt("type")).put("face", call.fileUrl(user.optString("face", "face/default.png")))
				.put("MobileHide", hide(user.optString("phone"))).put("MobileStatus", user.optInt("MobileStatus"))
				.put("Member", user.optInt("Member")).put("identity", user.optInt("identity"))
				.put("studentCode", user.optString("studentCode")).put("refreshToken", token ? user.getString("refreshToken") : "")
				.put("categories", categories(call, user.optJSONArray("categories")))
				.put("cookie", call.server.login(user.getString("uid")));
	}

	static Object regist(Call call) throws Exception {
		String email = call.get("email").trim();
		if (email.isEmpty())
			throw new Failure(303, "邮箱不能为空");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Failure(301, "邮箱格式不正确");
		if (call.get("password").isEmpty())
			throw new Failure(305, "密码不能为空");
		JSONArray users = call.server.list("users");
		if (find(users, "email", email) != null)
			throw new Failure(309, "此邮箱已被使用");
		String uid = String.valueOf(1001 + users.length());
		String nickName = call.get("nickName").trim();
		users.put(new JSONObject().put("uid", uid).put("email", email).put("password", call.get("password"))
				.put("nickName", nickName.isEmpty() ? email.substring(0, email.indexOf('@')) : nickName)
				.put("face", "face/default.png").put("categories", new JSONArray()));
		return uid;
	}

	static Object changePassWord(Call call) throws Exception {
		JSONObject user = call.user();
		if (!user.getString("password").equals(call.get("oldPassword")))
			throw new Failure(201, "原密码输入不正确");
		if (call.get("password").isEmpty())
			throw new Failure(305, "密码不能为空");
		user.put("password", call.get("password"));
		return "";
	}

	/** The multipart body's part "avatarUrl" becomes the user's face. */
	static Object changeUserFace(Call call) throws Exception {
		JSONObject user = call.user();
		byte[] face = call.parts().get("avatarUrl");
		if (face == null)
			throw new Failure(402, "参数不对");
		String name = "face-" + user.getString("uid") + "-" + UUID.randomUUID() + ".jpg";
		call.server.upload(name, face);
		user.put("face", "upload/" + name);
		return call.fileUrl("upload/" + name);
	}

	static Object changeUserInfo(Call call) throws Exception {
		JSONObject user = call.user();
		for (String key : new String[] { "Name", "Province", "City", "Area", "Birthday" })
			user.put(key, call.get(key));
		user.put("Sex", call.getInt("Sex", 0));
		return "";
	}

	static Object getUserInfo(Call call) throws Exception {
		JSONObject user = call.user();
		JSONArray areas = call.server.list("areas");
		JSONObject answer = new JSONObject().put("NickName", user.optString("nickName")).put("Name", user.optString("Name"))
				.put("Birthday", user.optString("Birthday")).put("Sex", user.optInt("Sex"));
		for (String key : new String[] { "Province", "City", "Area" }) {
			JSONObject area = find(areas, "sCode", user.optString(key));
			answer.put(key, user.optString(key)).put(key + "Name", area == null ? "" : area.getString("sName"));
		}
		return answer;
	}

	/** Remembers the push id of a device and whose it is; a logout leaves it to nobody. */
	static Object commitDeviceID(Call call) throws Exception {
		if (call.get("UUID").isEmpty())
			throw new Failure(402, "参数不对");
		JSONArray devices = call.server.list("devices");
		JSONObject device = find(devices, "UUID", call.get("UUID"));
		if (device == null)
			devices.put(device = new JSONObject().put("UUID", call.get("UUID")));
		JSONObject user = call.userOrNull();
		boolean logout = call.get("bLogout").equals("true");
		device.put("uid", user == null || logout ? "" : user.getString("uid"));
		if (logout)
			call.server.sessions.remove(call.cookie);
		return "";
	}

	static Object bindStudentCode(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject student = find(call.server.list("studentCodes"), "code", call.get("studentCode"));
		if (student == null || !student.getString("verifyCode").equals(call.get("text")))
			throw new Failure(402, "学员号或验证码不正确");
		user.put("studentCode", student.getString("code")).put("type", call.getInt("role", 1) == 9 ? 9 : 1);
		return "";
	}

	static Object unBindStudentCode(Call call) throws Exception {
		JSONObject user = call.user();
		if (user.optString("studentCode").isEmpty())
			throw new Failure(402, "没有绑定学员号");
		user.put("studentCode", "").put("type", 0);
		return "";
	}

	// ---- phone and SMS codes ----

	/** 138****0000 */
	static String hide(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	/** "Sends" a new code to the phone: the server keeps it in smsCodes. */
	static Object sendCode(Call call, String phone) throws Failure {
		if (!phone.matches("1\\d{10}"))
			throw new Failure(300, "电话号码格式不正确");
		call.server.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return "";
	}

	static Object checkCode(Call call, String phone, String code) throws Failure {
		if (code.isEmpty() || !code.equals(call.server.smsCodes.get(phone)))
			throw new Failure(402, "验证码不正确");
		return "";
	}

	static JSONObject userByPhone(Call call) throws Failure {
		JSONObject user = call.get("phone").isEmpty() ? null : find(call.server.list("users"), "phone", call.get("phone"));
		if (user == null)
			throw new Failure(203, "此账号不存在");
		return user;
	}

	static Object resetPwd(Call call) throws Exception {
		JSONObject user = userByPhone(call);
		checkCode(call, user.getString("phone"), call.get("code"));
		if (call.get("pwd").isEmpty())
			throw new Failure(305, "密码不能为空");
		user.put("password", call.get("pwd"));
		call.server.smsCodes.remove(user.getString("phone"));
		return "";
	}

	static Object sendSms(Call call) throws Exception {
		return sendCode(call, call.get("phone").isEmpty() ? call.user().optString("phone") : call.get("phone"));
	}

	static Object verify(Call call) throws Exception {
		JSONObject user = call.user();
		checkCode(call, user.optString("phone"), call.get("smsCode"));
		user.put("MobileStatus", 1);
		return new JSONObject().put("MobileHide", hide(user.getString("phone"))).put("MobileStatus", 1);
	}

	static Object bindPhone(Call call) throws Exception {
		JSONObject user = call.user();
		String phone = call.get("phone");
		checkCode(call, phone, call.get("smsCode"));
		JSONObject other = find(call.server.list("users"), "phone", phone);
		if (other != null && other != user)
			throw new Failure(300, "此手机号已被其他账号绑定");
		user.put("phone", phone).put("MobileStatus", 1);
		return new JSONObject().put("MobileHide", hide(phone)).put("MobileStatus", 1);
	}

	// ---- home: identity categories, city, weather ----

	/**
	 * A category of the catalogue as the app reads it; one of type "1" carries its word category
	 * (the "wordCategories" entry whose category_id is its subid) as "data".
	 */
	static JSONObject category(Call call, JSONObject c) throws JSONException {
		JSONObject answer = new JSONObject(c.toString());
		JSONArray words = call.server.data.optJSONArray("wordCategories");
		JSONObject word = words == null ? null : find(words, "category_id", c.optString("subid"));
		if (c.optString("type").equals("1") && word != null)
			answer.put("data", word);
		return answer;
	}

	/** The categories of the catalogue with these ids, in that order. */
	static JSONArray categories(Call call, JSONArray ids) throws JSONException {
		Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
		for (JSONObject group : items(call.server.list("identityCategories")))
			for (JSONObject c : items(group.getJSONArray("data")))
				byId.put(c.optString("id"), c);
		JSONArray answer = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (byId.containsKey(ids.optString(i)))
				answer.put(category(call, byId.get(ids.optString(i))));
		}
		return answer;
	}

	/** The catalogue by group ("all") and the categories of the given ids ("categories"). */
	static Object getAllIdentityCategory(Call call) throws Exception {
		JSONArray all = new JSONArray();
		for (JSONObject group : items(call.server.list("identityCategories"))) {
			JSONArray data = new JSONArray();
			for (JSONObject c : items(group.getJSONArray("data")))
				data.put(category(call, c));
			all.put(new JSONObject().put("name", group.getString("name")).put("data", data));
		}
		return new JSONObject().put("all", all).put("categories", categories(call, new JSONArray(call.get("ids").split(","))));
	}

	static Object setIdentity(Call call) throws Exception {
		JSONObject user = call.user();
		user.put("identity", call.getInt("identity", 0));
		if (call.params.containsKey("ids"))
			user.put("categories", new JSONArray(call.get("ids").isEmpty() ? new String[0] : call.get("ids").split(",")));
		return "";
	}

	/** The regions whose parent is the given code (the provinces for none). */
	static Object getArea(Call call) throws Exception {
		JSONArray answer = new JSONArray();
		for (JSONObject area : items(call.server.list("areas"))) {
			if (area.getString("parent").equals(call.get("code")))
				answer.put(area);
		}
		return answer;
	}

	/** A located city name (with or without 市) to the app's city id and weather id. */
	static Object getCityByName(Call call) throws Exception {
		String name = call.get("cityName").trim().replaceAll("市$", "");
		JSONObject city = find(call.server.list("weather"), "cityName", name);
		if (name.isEmpty() || city == null)
			throw new Failure(402, "暂不支持该城市");
		return new JSONObject().put("cityID", city.getString("cityID")).put("weathID", city.getString("weathID")).put("cityName", name);
	}

	/** The weather of the city, the luck of the day and the exam that ends next. */
	static Object getWeathAndLucky(Call call) throws Exception {
		JSONObject city = find(call.server.list("weather"), "weathID", call.get("weathID"));
		if (city == null)
			throw new Failure(402, "暂无该城市的天气");
		Calendar now = Calendar.getInstance();
		JSONArray lucky = call.server.list("lucky");
		JSONObject exam = null;
		Calendar examEnd = null;
		for (JSONObject e : items(call.server.list("exams"))) {
			Calendar end = Calendar.getInstance();
			end.set(now.get(Calendar.YEAR), e.getInt("month") - 1, e.getInt("day"), 17, 0, 0);
			if (end.before(now))
				end.add(Calendar.YEAR, 1);
			if (examEnd == null || end.before(examEnd)) {
				exam = e;
				examEnd = end;
			}
		}
		return new JSONObject().put("weath", city.getString("weath")).put("lucky", lucky.getString(now.get(Calendar.DAY_OF_YEAR) % lucky.length()))
				.put("exam", exam.getString("name")).put("examEnd", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(examEnd.getTime()));
	}

	/** The lessons of the student bound to the user between begin and end ("yyyy-MM-dd"); "day" counts from today. */
	static Object getScheduleInfo(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject student = find(call.server.list("studentCodes"), "code", user.optString("studentCode"));
		JSONArray answer = new JSONArray();
		for (JSONObject lesson : items(call.server.list("schedules"))) {
			Calendar date = Calendar.getInstance();
			date.add(Calendar.DAY_OF_YEAR, lesson.getInt("day"));
			String day = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
			if (student == null || !lesson.getString("studentCode").equals(student.getString("code"))
					|| day.compareTo(call.get("begin")) < 0 || day.compareTo(call.get("end")) > 0)
				continue;
			answer.put(new JSONObject(lesson.toString()).put("SectBegin", day.replace('-', '/') + " " + lesson.getString("begin") + ":00")
					.put("SectEnd", day.replace('-', '/') + " " + lesson.getString("end") + ":00")
					.put("StudentNames", user.optInt("type") == 9 ? student.getString("name") : ""));
		}
		return answer;
	}

	// ---- messages and news ----

	static final String[] MESSAGE_KEYS = { "id", "title", "content", "message", "action", "canUse" };

	/** The messages, newest first, without their coupons. */
	static Object getMessage(Call call) throws Exception {
		List<JSONObject> messages = items(call.server.list("messages"));
		messages.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("id")).reversed());
		JSONArray answer = new JSONArray();
		for (JSONObject m : messages)
			answer.put(new JSONObject(m, MESSAGE_KEYS));
		return answer;
	}

	/** The coupon of a message, once per user (the session's, or the account of "email"). */
	static Object getNewCouponInfo(Call call) throws Exception {
		JSONObject user = call.userOrNull();
		if (user == null && !call.get("email").isEmpty())
			user = find(call.server.list("users"), "email", call.get("email"));
		if (user == null)
			throw new Failure(999, "用户没有登陆");
		JSONObject message = find(call.server.list("messages"), "id", call.get("id"));
		JSONObject coupon = message == null ? null : message.optJSONObject("coupon");
		if (coupon == null)
			throw new Failure(402, "参数不对");
		if (message.optInt("canUse") == 0)
			throw new Failure(405, message.optString("message"));
		if (!user.has("coupons"))
			user.put("coupons", new JSONArray());
		if (find(user.getJSONArray("coupons"), "sVoucherCode", coupon.getString("sVoucherCode")) != null)
			throw new Failure(403, "您已经参与过本次活动");
		user.getJSONArray("coupons").put(coupon);
		return coupon;
	}

	static Object getNewsDetail(Call call) throws Exception {
		JSONObject news = find(call.server.list("news"), "aid", call.get("aid"));
		if (news == null)
			throw new Failure(402, "参数不对");
		return new JSONObject().put("title", news.getString("title")).put("body", news.getString("body"));
	}

	/** Page pageid of count news of the catalog ids typeids (all when empty), newest first. */
	static Object getNewsList(Call call) throws Exception {
		List<String> types = Arrays.asList(call.get("typeids").split(","));
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject n : items(call.server.list("news"))) {
			if (call.get("typeids").isEmpty() || types.contains(n.getString("catalog_id")))
				news.add(n);
		}
		news.sort(Comparator.comparing((JSONObject n) -> n.optString("createDate")).reversed());
		JSONArray answer = new JSONArray();
		for (JSONObject n : items(page(news, call.getInt("pageid", 1), call.getInt("count", 10))))
			answer.put(new JSONObject(n, new String[] { "aid", "catalog_id", "createDate", "title", "description" })
					.put("imageUrl", call.fileUrl(n.getString("imageUrl"))));
		return answer;
	}
}
