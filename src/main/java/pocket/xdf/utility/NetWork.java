/*
 * Defines every client call to the school server as an AsyncTask subclass of NewWorkTask. A caller
 * sets a task's public fields, optionally sets a listener, and calls execute. On the background
 * thread, run asks params for the form fields, posts them, reads the JSON answer into mCode and
 * error, and calls parse only on success; onPostExecute then hands the task to the listener on the
 * UI thread. The static helpers form, str, list, ids, tree and order shape requests and answers,
 * and NetWorkChain runs tasks in sequence. Session state such as the user, the cookie, the city
 * and the weather id lives in Utils, which several tasks read or write.
 */
package pocket.xdf.utility;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * The school server's commands. Each task posts its fields as a form to
 * serverUrl + "api/" + its name without "NetWork" (NetWorkLogin posts to api/Login), with the
 * session cookie of the logged-in user, and reads the answer
 * {"code": 1 on success, "error": the server's text, "data": the result}.
 */
public class NetWork {

	/** The server's address: the setting (system property) "school.server", this machine by default. */
	public static String serverUrl = System.getProperty("school.server", "http://127.0.0.1:8600/");

	/**
	 * Sent by name(), so CFT_SEARCH goes as the text "CFT_SEARCH". CFT_CATEGORY and CFT_SEARCH
	 * choose course lists in NetWorkGetCourseByType; the CFT_COURSE_* values choose class filter
	 * options in NetWorkGetCourseFilterByType.
	 */
	public enum CourseFilterType {
		CFT_CATEGORY, CFT_SEARCH, CFT_COURSE_AREA, CFT_COURSE_SEASON, CFT_COURSE_CAPACITY, CFT_COURSE_TIME, CFT_COURSE_PRICE
	}

	/**
	 * A request run off the UI thread; the listener is called on the UI thread whatever the result.
	 * mCode: 1 success, -1 no answer, -2 an answer that can't be read, others the server's.
	 */
	public static abstract class NewWorkTask extends AsyncTask<Object, Integer, Integer> {
		public interface OnFinishedListener {
			void onFinished(NewWorkTask task);
		}

		/**
		 * Stays 0 until run sets it.
		 */
		public int mCode;
		/**
		 * Holds text for display whenever mCode is not 1; on success it holds whatever error text
		 * the server sent, usually none.
		 */
		public String error = "";
		/**
		 * Subclasses that declare their own typed datas hide this field, so code that holds such a
		 * task as a NewWorkTask reads this one instead.
		 */
		@SuppressWarnings("rawtypes")
		public ArrayList datas;
		public Object userInfo;
		/**
		 * Holds one listener; setting another replaces the first.
		 */
		OnFinishedListener mListener;

		public void setOnFinishedListener(OnFinishedListener l) {
			mListener = l;
		}

		/** Puts the request's fields; args are those given to execute. */
		void params(Map<String, String> p, Object... args) {
		}

		/** Reads a successful answer. */
		void parse(JSONObject answer) throws JSONException {
		}

		String command() {
			// Drops the 7-character "NetWork" prefix from the runtime class name. NetWorkLogin
			// gives "Login", and NetWorkGetHotWeibo gives "GetHotWeibo" even though it inherits
			// everything from NetWorkGetRecentWeibo, so each subclass posts to its own command.
			return getClass().getSimpleName().substring("NetWork".length());
		}

		/** Runs the request on the calling thread and fills mCode, error and the results. */
		void run(Object... args) {
			// Called from doInBackground, so params and parse run on the background thread,
			// including the Utils writes some parse methods make. The LinkedHashMap keeps the
			// order in which params puts fields, and that is their order in the body.
			Map<String, String> p = new LinkedHashMap<String, String>();
			params(p, args);
			// serverUrl must end with a slash, since "api/" and the command are appended to it
			// directly.
			String body = request(serverUrl + "api/" + command(), form(p));
			// No body, or an empty one, is taken as no answer and gives code -1.
			if (body == null || body.length() == 0) {
				mCode = -1;
				error = Utils.getErrorString(-1);
				return;
			}
			try {
				JSONObject answer = new JSONObject(body);
				// An answer without an integer "code" throws here and ends as -2.
				mCode = answer.getInt("code");
				error = answer.optString("error");
				// The server's text is kept; a local message for the code fills in only an empty
				// one. For example, {"code":5} gives mCode 5 and the error getErrorString(5).
				if (error.length() == 0 && mCode != 1)
					error = Utils.getErrorString(mCode);
				// parse runs only on code 1. A JSONException from it turns the success into -2
				// with the generic message, and any fields parse already wrote keep their values.
				if (mCode == 1)
					parse(answer);
			} catch (JSONException e) {
				// -2 uses the same message as -1, so users see one text for both cases.
				mCode = -2;
				error = Utils.getErrorString(-1);
			}
		}

		String request(String url, String form) {
			// Overridden where a command needs another transport: the login and posts with a
			// picture.
			return Utils.PostUrlStreamForHead(url, form);
		}

		@Override
		protected Integer doInBackground(Object... args) {
			// Arguments given to execute reach params unchanged.
			run(args);
			return mCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// With no listener, the result stays only on the task.
			if (mListener != null)
				mListener.onFinished(this);
		}
	}

	/**
	 * Builds an application/x-www-form-urlencoded body in the map's order. Null values are
	 * skipped, so unset fields are left out rather than sent empty. Example: {a:"x y", b:null,
	 * c:"1"} gives "a=x+y&c=1", while an empty string is kept as "name=".
	 */
	static String form(Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
		// Every Java platform supports UTF-8, so the catch below is not reached.
		try {
			for (Map.Entry<String, String> e : p.entrySet()) {
				if (e.getValue() == null)
					continue;
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	static String str(Object o) {
		// Null stays null so that form drops the field; any other value goes through
		// String.valueOf, so 0 gives "0" and false gives "false".
		return o == null ? null : String.valueOf(o);
	}

	/** The items of a JSON array, each read by the parse method of the given Utils class. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static ArrayList list(JSONArray array, Class<?> type) throws JSONException {
		// Each class needs a public no-argument constructor and a parse(JSONObject) declared on
		// that class itself, because getDeclaredMethod does not search superclasses. Items keep
		// the array's order, and an empty array gives an empty list.
		ArrayList list = new ArrayList();
		try {
			Method parse = type.getDeclaredMethod("parse", JSONObject.class);
			for (int i = 0; i < array.length(); i++) {
				Object item = type.getConstructor().newInstance();
				parse.invoke(item, array.getJSONObject(i));
				list.add(item);
			}
		} catch (InvocationTargetException e) {
			// The exception thrown inside parse is unwrapped, so run reports it as -2 like any
			// other unreadable answer.
			throw new JSONException(String.valueOf(e.getCause()));
		} catch (ReflectiveOperationException e) {
			// A missing constructor or parse method also ends as an unreadable answer.
			throw new JSONException(e.toString());
		}
		return list;
	}

	/**
	 * Runs its tasks one after another in list order. After task i, onSetpFinished(i) runs on the
	 * UI thread before task i + 1 starts; a task that fails ends the chain. The chain's code is
	 * that of its last task run.
	 */
	public static class NetWorkChain extends NewWorkTask {
		public interface OnSetpFinishedListener {
			void onSetpFinished(int step);
		}

		/**
		 * Run in index order on the chain's thread. Only each task's run is used, so its own
		 * listener is never called and it gets no execute arguments.
		 */
		public ArrayList<NewWorkTask> tasks = new ArrayList<NewWorkTask>();
		OnSetpFinishedListener mStepListener;
		/**
		 * A new latch is made for each step; the background thread waits on it until the UI thread
		 * has run the step listener.
		 */
		CountDownLatch mStepDone;

		public void setOnSepFinishedListener(OnSetpFinishedListener l) {
			mStepListener = l;
		}

		@Override
		protected Integer doInBackground(Object... args) {
			for (int i = 0; i < tasks.size(); i++) {
				NewWorkTask task = tasks.get(i);
				// Called directly with no arguments, so each task must take its input from its
				// fields.
				task.run();
				mCode = task.mCode;
				error = task.error;
				// On a failed step the step listener is not called and no later task runs; the
				// chain's listener sees this task's code and error.
				if (mCode != 1)
					break;
				mStepDone = new CountDownLatch(1);
				// The step listener runs on the UI thread, and waiting here lets it read the
				// finished task and set the next task's fields before that task starts. With three
				// tasks that all succeed the order is run 0, listener(0), run 1, listener(1), run
				// 2, listener(2), then the chain's own listener.
				publishProgress(i);
				try {
					mStepDone.await();
				} catch (InterruptedException e) {
					// An interrupt ends the chain with the last code, which is 1 at this point.
					break;
				}
			}
			// With no tasks the chain returns 0, the field's default.
			return mCode;
		}

		@Override
		protected void onProgressUpdate(Integer... step) {
			if (mStepListener != null)
				mStepListener.onSetpFinished(step[0]);
			// Counted down even when there is no listener, because otherwise the background thread
			// would wait forever.
			mStepDone.countDown();
		}
	}

	// ---- account, home, messages and news tasks ----

	public static class NetWorkBindPhone extends NewWorkTask {
		public String smsCode;
		public String phone;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("smsCode", smsCode);
			p.put("phone", phone);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// The phone fields in the answer replace those of the session user.
			readPhone(answer.getJSONObject("data"));
		}
	}

	/** The session user's phone as the server now has it (the profile re-reads it on resume). */
	static void readPhone(JSONObject data) throws JSONException {
		// Writes into the user object that Utils holds, on the background thread, so a user must
		// be logged in.
		Utils.GetUserInfo().MobileHide = data.getString("MobileHide");
		Utils.GetUserInfo().MobileStatus = data.getInt("MobileStatus");
	}

	public static class NetWorkBindStudentCode extends NewWorkTask {
		public String text;
		public String studentCode;
		public int role;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("text", text);
			p.put("studentCode", studentCode);
			// role is always sent, as "0" when unset.
			p.put("role", str(role));
		}
	}

	public static class NetWorkChangePassWord extends NewWorkTask {
		public String oldPassword;
		public String password;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("oldPassword", oldPassword);
			p.put("password", password);
		}
	}

	/** Sends the picture as a multipart upload; the helper only tells whether the server took it. */
	public static class NetWorkChangeUserFace extends NewWorkTask {
		public byte[] bitmap;

		@Override
		void run(Object... args) {
			// Skips params, form and parse entirely: the helper uploads the bytes, and only its
			// yes or no becomes code 1 or -1.
			mCode = Utils.uploadStatus(bitmap, command(), serverUrl + "api/" + command()) ? 1 : -1;
			error = mCode == 1 ? "" : Utils.getErrorString(-1);
		}
	}

	public static class NetWorkChangeUserInfo extends NewWorkTask {
		public String Name;
		public int Sex;
		public String Province;
		public String City;
		public String Area;
		public String Birthday;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Name", Name);
			// Sex is always sent; each string field is left out when it is null.
			p.put("Sex", str(Sex));
			p.put("Province", Province);
			p.put("City", City);
			p.put("Area", Area);
			p.put("Birthday", Birthday);
		}
	}

	public static class NetWorkCommitDeviceID extends NewWorkTask {
		public String UUID;
		public boolean bLogout;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("UUID", UUID);
			// Sent as "true" or "false", so an ordinary device-id commit sends "false".
			p.put("bLogout", str(bLogout));
		}
	}

	/**
	 * datas: the whole catalogue by top category; the base datas (read through NewWorkTask): the
	 * given categories with all their attributes.
	 */
	public static class NetWorkGetAllIdentityCategory extends NewWorkTask {
		public ArrayList<Utils.IdentityCategory> categories;
		/**
		 * Hides the inherited datas; parse fills this field with the whole catalogue.
		 */
		public ArrayList<Utils.TopIdentityCategory> datas;

		@Override
		void params(Map<String, String> p, Object... args) {
			// A null categories leaves ids out of the form, while an empty list sends an empty
			// value.
			p.put("ids", ids(categories));
		}

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject data = answer.getJSONObject("data");
			datas = list(data.getJSONArray("all"), Utils.TopIdentityCategory.class);
			// The requested categories with their attributes go into the inherited field, which is
			// reached through super.
			super.datas = list(data.getJSONArray("categories"), Utils.IdentityCategory.class);
		}
	}

	/** The ids of the categories joined by commas, null without a list. */
	static String ids(ArrayList<Utils.IdentityCategory> categories) {
		// For example, categories with ids 3 and 7 give "3,7", and an empty list gives "".
		if (categories == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (Utils.IdentityCategory c : categories)
			sb.append(sb.length() > 0 ? "," : "").append(c.id);
		return sb.toString();
	}

	public static class NetWorkGetAppWall extends NewWorkTask {
		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.AppInfo.class);
		}
	}

	/** The regions under areaInfo, the provinces without it. */
	public static class NetWorkGetArea extends NewWorkTask {
		public Utils.AreaInfo areaInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			// Without areaInfo the code is left out of the form.
			p.put("code", areaInfo == null ? null : areaInfo.sCode);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.AreaInfo.class);
		}
	}

	public static class NetWorkGetCityByName extends NewWorkTask {
		public String cityName;
		public String cityID;
		public String weathID;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("cityName", cityName);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject data = answer.getJSONObject("data");
			cityID = data.getString("cityID");
			weathID = data.getString("weathID");
			// The server's cityName replaces the one sent, so afterwards the field holds the
			// server's spelling.
			cityName = data.getString("cityName");
		}
	}

	/** The messages, newest first; messageInfo is the newest. */
	public static class NetWorkGetMessage extends NewWorkTask {
		public Utils.MessageInfo messageInfo;

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONArray array = answer.getJSONArray("data");
			datas = new ArrayList<Utils.MessageInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Utils.MessageInfo m = new Utils.MessageInfo();
				// Every key is required; one missing key turns the whole answer into a failure
				// (-2).
				m.id = o.getInt("id");
				m.title = o.getString("title");
				m.content = o.getString("content");
				m.message = o.getString("message");
				m.action = o.getInt("action");
				m.canUse = o.getInt("canUse");
				datas.add(m);
			}
			// Relies on the server's order; an empty list leaves messageInfo null.
			messageInfo = datas.isEmpty() ? null : (Utils.MessageInfo) datas.get(0);
		}
	}

	/** Claims the coupon of message id for the session's user, or for the account of email. */
	public static class NetWorkGetNewCouponInfo extends NewWorkTask {
		public String id;
		public String email;
		public Utils.MessageInfo messageInfo;
		public Utils.TicketCoupons coupons;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("id", id);
			// A null email is dropped from the form, so then only id is sent.
			p.put("email", email);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			coupons = new Utils.TicketCoupons();
			coupons.parseNew(answer.getJSONObject("data"));
		}
	}

	public static class NetWorkGetNewsCategoryList extends NewWorkTask {
		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.NewsCategoryInfo.class);
		}
	}

	public static class NetWorkGetNewsDetail extends NewWorkTask {
		public Utils.NewsInfo newsInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			// newsInfo must be set with its aid; the detail is written back into the same object.
			p.put("aid", newsInfo.aid);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject data = answer.getJSONObject("data");
			newsInfo.title = data.getString("title");
			newsInfo.body = data.getString("body");
		}
	}

	/** Page pageid of count news items of the category ids typeids (all when empty). */
	public static class NetWorkGetNewsList extends NewWorkTask {
		public int pageid = 1;
		public int count = 10;
		public String typeids = "";

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("pageid", str(pageid));
			p.put("count", str(count));
			// The empty default is sent as "typeids=", unlike null, which would be left out.
			p.put("typeids", typeids);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.NewsInfo.class);
		}
	}

	/** The user's lessons between the two dates given to execute, by day ("yyyy-MM-dd"). */
	public static class NetWorkGetScheduleInfo extends NewWorkTask {
		public HashMap<String, ArrayList<Utils.ClassInfo>> datas = new HashMap<String, ArrayList<Utils.ClassInfo>>();

		@Override
		void params(Map<String, String> p, Object... args) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			// execute needs two Date arguments, begin and end, and both are sent as whole days.
			p.put("begin", day.format((Date) args[0]));
			p.put("end", day.format((Date) args[1]));
		}

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			// Lessons are grouped by their begin day in answer order, and a day without lessons
			// has no key. This datas hides the inherited one, which stays null.
			for (Utils.ClassInfo info : (ArrayList<Utils.ClassInfo>) list(answer.getJSONArray("data"), Utils.ClassInfo.class)) {
				String key = day.format(info.beginDate);
				if (!datas.containsKey(key))
					datas.put(key, new ArrayList<Utils.ClassInfo>());
				datas.get(key).add(info);
			}
		}
	}

	public static class NetWorkGetUserInfo extends NewWorkTask {
		/**
		 * These empty defaults remain when the request fails, because parse runs only on success.
		 */
		public String NickName = "";
		public String Name = "";
		public String Birthday = "";
		public String Province = "";
		public String City = "";
		public String Area = "";
		public String ProvinceName = "";
		public String CityName = "";
		public String AreaName = "";
		public int Sex;

		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject data = answer.getJSONObject("data");
			NickName = data.getString("NickName");
			Name = data.getString("Name");
			Birthday = data.getString("Birthday");
			Province = data.getString("Province");
			City = data.getString("City");
			Area = data.getString("Area");
			ProvinceName = data.getString("ProvinceName");
			CityName = data.getString("CityName");
			AreaName = data.getString("AreaName");
			Sex = data.getInt("Sex");
		}
	}

	/** The weather of the chosen city, the luck of the day and the next exam. */
	public static class NetWorkGetWeathAndLucky extends NewWorkTask {
		public String weath;
		public String lucky;
		public String exam;
		public Date examEnd;

		@Override
		void params(Map<String, String> p, Object... args) {
			// Sends the weather id that Utils holds at the moment the task runs.
			p.put("weathID", Utils.weathID);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject data = answer.getJSONObject("data");
			weath = data.getString("weath");
			lucky = data.getString("lucky");
			exam = data.getString("exam");
			try {
				// An examEnd that does not match "yyyy-MM-dd HH:mm:ss" fails the whole answer,
				// like a missing JSON field.
				examEnd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.getString("examEnd"));
			} catch (ParseException e) {
				throw new JSONException(e.toString());
			}
		}
	}

	/**
	 * Logs in with a user name and password, or with type 1 a user id and refresh token (the
	 * fields, or the two arguments of execute). The session's user and cookie are kept in Utils.
	 */
	public static class NetWorkLogin extends NewWorkTask {
		public String param0;
		public String param1;
		/**
		 * Always sent; 0 is the name-and-password login and 1 the id-and-token login.
		 */
		public int type;
		/**
		 * Sent as "true" or "false"; parse stores the "refreshToken" the answer carries.
		 */
		public boolean bGetFreshToken;

		@Override
		void params(Map<String, String> p, Object... args) {
			// Two or more execute arguments replace the fields: execute(id, token) sends those two
			// and ignores param0 and param1. A single argument is ignored.
			p.put("param0", args.length > 1 ? str(args[0]) : param0);
			p.put("param1", args.length > 1 ? str(args[1]) : param1);
			p.put("type", str(type));
			p.put("bGetFreshToken", str(bGetFreshToken));
		}

		@Override
		String request(String url, String form) {
			// The login post goes through its own Utils helper.
			return Utils.PostUrlStreamForLogin(url, form);
		}

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject data = answer.getJSONObject("data");
			Utils.UserInfo u = new Utils.UserInfo();
			// A missing key fails the login with -2 before Utils is touched, since the Utils calls
			// come last.
			u.m_uID = data.getString("uid");
			u.m_strNickName = data.getString("nickName");
			u.Email = data.getString("email");
			u.type = data.getInt("type");
			u.face = data.getString("face");
			u.MobileHide = data.getString("MobileHide");
			u.MobileStatus = data.getInt("MobileStatus");
			u.Member = data.getInt("Member");
			u.identity = data.getInt("identity");
			u.studentCode = data.getString("studentCode");
			u.refreshToken = data.getString("refreshToken");
			u.categories = list(data.getJSONArray("categories"), Utils.IdentityCategory.class);
			// The cookie is handed to Utils before the user is. Both happen on the background
			// thread before the listener runs, so a listener can read Utils.GetUserInfo() at once.
			Utils.LoginHttpClient(data.getString("cookie"));
			Utils.UserLogin(u);
		}
	}

	public static class NetWorkRegist extends NewWorkTask {
		public String email;
		public String nickName;
		public String password;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("email", email);
			p.put("nickName", nickName);
			p.put("password", password);
		}
	}

	public static class NetWorkResetPwdStep1SendCode extends NewWorkTask {
		public String phone;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("phone", phone);
		}
	}

	public static class NetWorkResetPwdStep2VerifyCode extends NetWorkResetPwdStep1SendCode {
		public String code;

		@Override
		void params(Map<String, String> p, Object... args) {
			// Sends phone, then code; args are not passed on.
			super.params(p);
			p.put("code", code);
		}
	}

	public static class NetWorkResetPwdStep3SetNewPwd extends NetWorkResetPwdStep2VerifyCode {
		public String pwd;

		@Override
		void params(Map<String, String> p, Object... args) {
			// The final body holds phone, code and pwd in that order, so this step needs all three
			// fields set on the same task.
			super.params(p);
			p.put("pwd", pwd);
		}
	}

	/** Sends a code to phone, or to the session user's phone when phone is not set. */
	public static class NetWorkSendSms extends NewWorkTask {
		public String phone;

		@Override
		void params(Map<String, String> p, Object... args) {
			// A null phone is left out of the form.
			p.put("phone", phone);
		}
	}

	/** Saves the identity, and the categories when given. */
	public static class NetWorkSetIdentity extends NewWorkTask {
		public int identity;
		public ArrayList<Utils.IdentityCategory> categories;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("identity", str(identity));
			// identity is always sent; ids only when a list is set.
			p.put("ids", ids(categories));
		}
	}

	public static class NetWorkUnBindStudentCode extends NewWorkTask {
		public String studentCode;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("studentCode", studentCode);
		}
	}

	/** Confirms the session user's phone with the code sent to it. */
	public static class NetWorkVerify extends NewWorkTask {
		public String smsCode;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("smsCode", smsCode);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// Updates the session user's phone fields, as NetWorkBindPhone does.
			readPhone(answer.getJSONObject("data"));
		}
	}

	// ---- course, class, category and campus tasks ----

	/** The category tree of a flat list: each node under the one whose Code is its ParentCode, in list order. */
	static ArrayList<Utils.ClassCategory> tree(JSONArray array) throws JSONException {
		@SuppressWarnings("unchecked")
		ArrayList<Utils.ClassCategory> all = list(array, Utils.ClassCategory.class);
		ArrayList<Utils.ClassCategory> top = new ArrayList<Utils.ClassCategory>();
		// Each node scans the whole list for its parent, and when several nodes share a navCode
		// the last one wins. A node whose parent code matches no node goes on the top level.
		// Example: A (navCode "1") and B (parentNavCode "1") give top [A] and A.children [B]. Each
		// level keeps the list's order, and every ClassCategory's children list must exist before
		// this runs.
		for (Utils.ClassCategory c : all) {
			ArrayList<Utils.ClassCategory> parent = top;
			for (Utils.ClassCategory p : all)
				if (p.navCode.equals(c.parentNavCode))
					parent = p.children;
			parent.add(c);
		}
		return top;
	}

	/** The category tree of the city given to execute: the top buttons, their sections and the leaves. */
	public static class NetWorkGetCategory extends NewWorkTask {
		@Override
		void params(Map<String, String> p, Object... args) {
			// execute needs the city as its first argument.
			p.put("cityID", str(args[0]));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = tree(answer.getJSONArray("data"));
		}
	}

	/** The classes of a course when it is in the category. */
	public static class NetWorkGetCategoryClassBySameName extends NewWorkTask {
		public String categoryCode;
		public Utils.SameClassInfo sameClassInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("categoryCode", categoryCode);
			// sameClassInfo must be set, because its classId is sent as the course code; a null
			// categoryCode is left out.
			p.put("courseCode", sameClassInfo.classId);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.EnrollClassInfo.class);
		}
	}

	public static class NetWorkGetClassByCode extends NewWorkTask {
		public String schoolId;
		public String classCode;
		public Utils.EnrollClassInfo classInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("schoolId", schoolId);
			p.put("classCode", classCode);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			classInfo = new Utils.EnrollClassInfo();
			classInfo.parse(answer.getJSONObject("data"));
		}
	}

	/**
	 * A course's classes, a page at a time, narrowed by the filters set: option codes of
	 * NetWorkGetCourseFilterByType, a price range (pMax 0: no top) and start days "y-M-d".
	 */
	public static class NetWorkGetClassByCourse extends NewWorkTask {
		public Utils.SameClassInfo sameClassInfo;
		public String aCode;
		public String seasonCode;
		public String capacityCode;
		public String classTimeCode;
		public String bdate;
		public String edate;
		public long pMax;
		public long pMin;
		public int pageIndex = 1;
		public int pageSize = 10;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("courseCode", sameClassInfo.classId);
			p.put("aCode", aCode);
			p.put("seasonCode", seasonCode);
			p.put("capacityCode", capacityCode);
			p.put("classTimeCode", classTimeCode);
			p.put("bdate", bdate);
			p.put("edate", edate);
			// Both price bounds are always sent, as "0" when unset.
			p.put("pMax", str(pMax));
			p.put("pMin", str(pMin));
			p.put("pageIndex", str(pageIndex));
			p.put("pageSize", str(pageSize));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.EnrollClassInfo.class);
		}
	}

	/** Fills enrollClassInfo in place with the detail of its course. */
	public static class NetWorkGetClassDetail extends NewWorkTask {
		public Utils.EnrollClassInfo enrollClassInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("classCode", enrollClassInfo.classCode);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			enrollClassInfo.parseDetail(answer.getJSONObject("data"));
		}
	}

	/**
	 * A page of courses of the city (cityID, else the current one) in sortOrder (4 time down, 3
	 * time up, 2 price down, 1 price up): CFT_CATEGORY those of category content with the property
	 * values of classCategorys, filers their property facets (ClassCategory with children);
	 * CFT_SEARCH those named with content, at campus aCode, under categoryCode, filers their
	 * categories (SearchFilterInfo).
	 */
	public static class NetWorkGetCourseByType extends NewWorkTask {
		public CourseFilterType type;
		public int sortOrder = 4;
		public int pageIndex = 1;
		public int pageSize = 10;
		public String content;
		public String aCode;
		public String cityID;
		public String categoryCode;
		/**
		 * Starts empty, so properties is sent as "[]" until values are added.
		 */
		public ArrayList<Utils.ClassCategory> classCategorys = new ArrayList<Utils.ClassCategory>();
		@SuppressWarnings("rawtypes")
		public ArrayList filers;

		@Override
		void params(Map<String, String> p, Object... args) {
			JSONArray properties = new JSONArray();
			for (Utils.ClassCategory c : classCategorys)
				properties.put(c.categoryCode);
			// type must be set, since it is sent by name.
			p.put("type", type.name());
			p.put("content", content);
			p.put("aCode", aCode);
			// A null cityID falls back to the current city held in Utils.
			p.put("cityID", cityID == null ? Utils.cityID : cityID);
			p.put("categoryCode", categoryCode);
			// The chosen property values go as a JSON array of their category codes.
			p.put("properties", properties.toString());
			p.put("sortOrder", str(sortOrder));
			p.put("pageIndex", str(pageIndex));
			p.put("pageSize", str(pageSize));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject data = answer.getJSONObject("data");
			datas = list(data.getJSONArray("courses"), Utils.SameClassInfo.class);
			// The shape of the filters follows the type: a flat list for a search, a tree for a
			// category.
			filers = type == CourseFilterType.CFT_SEARCH ? list(data.getJSONArray("filters"), Utils.SearchFilterInfo.class)
					: tree(data.getJSONArray("filters"));
		}
	}

	/** The options of a class filter (CFT_COURSE_*) that the classes of course content offer. */
	public static class NetWorkGetCourseFilterByType extends NewWorkTask {
		public CourseFilterType type;
		public String content;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("type", type.name());
			p.put("content", content);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// Price filters have their own item class; every other type is read as school filters.
			datas = list(answer.getJSONArray("data"),
					type == CourseFilterType.CFT_COURSE_PRICE ? Utils.PirceFilters.class : Utils.SchollFilters.class);
		}
	}

	/** Fills sameClassInfo in place with its detail. */
	public static class NetWorkGetCourseInfo extends NewWorkTask {
		public Utils.SameClassInfo sameClassInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("courseCode", sameClassInfo.classId);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			sameClassInfo.parseDetail(answer.getJSONObject("data"));
		}
	}

	/** The course home of the current city: its topics (categories) and its class groups (datas). */
	public static class NetWorkGetMainPage extends NewWorkTask {
		public ArrayList<Utils.NewMainCategory> categories;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("cityID", Utils.cityID);
		}

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONArray groups = answer.getJSONObject("data").getJSONArray("groups");
			categories = list(answer.getJSONObject("data").getJSONArray("categories"), Utils.NewMainCategory.class);
			datas = list(groups, Utils.SchollCategory.class);
			// Walks the raw groups again to attach each group's classes; list keeps the array
			// order, so index i is the same group in both.
			for (int i = 0; i < groups.length(); i++)
				((Utils.SchollCategory) datas.get(i)).classInfos = list(groups.getJSONObject(i).getJSONArray("Classes"),
						Utils.EnrollClassInfo.class);
		}
	}

	/** The courses of the codes, in their order. */
	public static class NetWorkGetMainPageClassByCode extends NewWorkTask {
		public ArrayList<String> codes;

		@Override
		void params(Map<String, String> p, Object... args) {
			// Sent as a JSON array in the list's order.
			p.put("codes", new JSONArray(codes).toString());
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.SameClassInfo.class);
		}
	}

	/** The home topics of the current city. */
	public static class NetWorkGetNewMain extends NewWorkTask {
		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("cityID", Utils.cityID);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.NewMainCategory.class);
		}
	}

	/** The campuses of the city given to execute, or of its district when one follows. */
	public static class NetWorkGetSchoolByArea extends NewWorkTask {
		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("cityID", str(args[0]));
			// With one argument areaCode is left out, so the whole city is requested.
			p.put("areaCode", args.length > 1 ? str(args[1]) : null);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.SchollInfo.class);
		}
	}

	/** The campus of a class. */
	public static class NetWorkGetSchoolByCode extends NewWorkTask {
		public Utils.EnrollClassInfo enrollClassInfo;
		public Utils.SchollInfo schollInfo = new Utils.SchollInfo();

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("areaCode", enrollClassInfo.areaCode);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			schollInfo.parse(answer.getJSONObject("data"));
		}
	}

	/** The cities with their campus counts, or with a city given to execute its districts. */
	public static class NetWorkGetSchoolCategory extends NewWorkTask {
		@Override
		void params(Map<String, String> p, Object... args) {
			// With no argument cityID is left out.
			p.put("cityID", args.length > 0 ? str(args[0]) : null);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.SchollCategory.class);
		}
	}

	/** The classes of a course whose name holds the keyword. */
	public static class NetWorkSearchClassBySameName extends NetWorkGetCategoryClassBySameName {
		public String keyword;

		@Override
		void params(Map<String, String> p, Object... args) {
			// Sends the parent's categoryCode and courseCode, then the keyword, and posts to its
			// own command, SearchClassBySameName.
			super.params(p, args);
			p.put("keyword", keyword);
		}
	}

	// ---- order, cart, payment, address, student and application tasks ----

	public static class NetWorkAddOrUpdateDeliverAddress extends NewWorkTask {
		public Utils.AddressInfo addressInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			// ID is always sent as a number string, including for an address being added.
			p.put("ID", str(addressInfo.ID));
			p.put("sName", addressInfo.sName);
			p.put("sDistrictCode", addressInfo.sDistrictCode);
			p.put("sDistrictName", addressInfo.sDistrictName);
			p.put("sStreet", addressInfo.sStreet);
			p.put("sPostCode", addressInfo.sPostCode);
			p.put("sMobile", addressInfo.sMobile);
		}
	}

	public static class NetWorkAddOrUpdateUserEnroll extends NewWorkTask {
		public Utils.StudentInfo studentInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Id", str(studentInfo.Id));
			p.put("Name", studentInfo.Name);
			p.put("Mobile", studentInfo.Mobile);
			p.put("IdCard", studentInfo.IdCard);
			p.put("Email", studentInfo.Email);
			p.put("Gender", studentInfo.Gender);
			// Sent as "true" or "false".
			p.put("bOldStudent", str(studentInfo.bOldStudent));
			p.put("sStudentCode", studentInfo.sStudentCode);
		}
	}

	public static class NetWorkCancelApplay extends NewWorkTask {
		public Utils.ApplayInfo applayInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Id", applayInfo.applayID);
		}
	}

	public static class NetWorkCancelOrder extends NewWorkTask {
		public Utils.OrderInfo orderInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Code", orderInfo.code);
		}
	}

	/** A class change (type 2) or withdrawal (type 3) of an order line. */
	public static class NetWorkCommitChangeClass extends NewWorkTask {
		public Utils.AddressInfo addressInfo;
		public Utils.DeliverWayInfo wayInfo;
		public int type;
		/**
		 * Its WebPay fields are the ones NetWorkGetChangeClassList fills in.
		 */
		public Utils.EnrollClassInfo classInfo;
		public String name;
		public String phone;
		public String reason;
		public String classCode;
		public String fapiao;
		public Utils.OrderItemInfo itemInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("ApplyType", str(type));
			// The order line is identified by the order code and item id stored on the class.
			p.put("OrderCode", classInfo.WebPayOrderCode);
			p.put("OrderItemId", str(classInfo.WebPayOrderItemId));
			p.put("NewClassCode", classCode);
			p.put("ApplyPerson", name);
			p.put("ApplyPersonPhone", phone);
			p.put("ReasonContent", reason);
			p.put("sFapiao", fapiao);
			// The delivery way and the address are sent only when they are chosen.
			if (wayInfo != null)
				p.put("DeliverWayId", str(wayInfo.Id));
			if (addressInfo != null)
				p.put("AddressId", str(addressInfo.ID));
		}
	}

	public static class NetWorkCommitOrder extends NewWorkTask {
		public Utils.Order2Pay order2Pay;
		/**
		 * Filled from the answer; its payno is the value NetWorkPayBefore sends.
		 */
		public Utils.OrderStateInfo orderStateInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			// The whole order goes as one JSON text in the field "Order"; NetWorkGetClassPrice
			// sends the same shape.
			p.put("Order", order(order2Pay));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			orderStateInfo = new Utils.OrderStateInfo();
			orderStateInfo.parse(answer.getJSONObject("data"));
		}
	}

	/**
	 * The order as the server reads it: each class by code with its students by Id, each with the
	 * coupon and returning-student offer chosen; the delivery way and address by id.
	 */
	static String order(Utils.Order2Pay o) {
		try {
			JSONArray classes = new JSONArray();
			// students.get(i) belongs to classInfos.get(i), so both lists must have the same
			// length and order.
			for (int i = 0; i < o.classInfos.size(); i++) {
				JSONArray students = new JSONArray();
				for (Utils.StudentInfo s : o.students.get(i)) {
					JSONObject student = new JSONObject().put("Id", s.Id).put("bRecomment", s.bRecomment);
					// Only the first chosen coupon is sent for each student.
					if (s.coupons != null && s.coupons.size() > 0)
						student.put("VoucherCode", s.coupons.get(0).code);
					if (s.oldStudentCoupons != null)
						student.put("StudentCode", s.oldStudentCoupons.StudentCode);
					students.put(student);
				}
				classes.put(new JSONObject().put("Code", o.classInfos.get(i).classCode).put("Students", students));
			}
			JSONObject order = new JSONObject().put("Classes", classes).put("sFapiao", o.fapiao).put("sAgentName", o.agentName)
					.put("sAgentPhone", o.agentPhone).put("sMemo", o.memo);
			if (o.deliverWayInfo != null)
				order.put("DeliverWayId", o.deliverWayInfo.Id);
			if (o.addressInfo != null)
				order.put("AddressId", o.addressInfo.ID);
			return order.toString();
		} catch (JSONException e) {
			// A failure while building the JSON leaves params as an unchecked exception, outside
			// run's JSONException handling.
			throw new IllegalArgumentException(e);
		}
	}

	public static class NetWorkDeleteDeliverAddress extends NewWorkTask {
		public Utils.AddressInfo addressInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("ID", str(addressInfo.ID));
		}
	}

	public static class NetWorkDeleteUserEnroll extends NewWorkTask {
		public Utils.StudentInfo studentInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Id", str(studentInfo.Id));
		}
	}

	/** The user's change and withdrawal applications, a page at a time, each with its states (newest first). */
	public static class NetWorkGetApplayList extends NewWorkTask {
		public int pageIndex = 1;
		public int pageSize = 10;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("pageIndex", str(pageIndex));
			p.put("pageSize", str(pageSize));
		}

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONArray array = answer.getJSONArray("data");
			// Reads the list first, then walks the raw array again to add each item's Status list
			// and optional DeliverWay; both passes use the same index.
			datas = list(array, Utils.ApplayInfo.class);
			for (int i = 0; i < array.length(); i++) {
				Utils.ApplayInfo info = (Utils.ApplayInfo) datas.get(i);
				info.status = list(array.getJSONObject(i).getJSONArray("Status"), Utils.ApplayStatus.class);
				// optJSONObject returns null when the key is absent, which leaves deliverWayInfo
				// unset.
				JSONObject way = array.getJSONObject(i).optJSONObject("DeliverWay");
				if (way != null) {
					info.deliverWayInfo = new Utils.DeliverWayInfo();
					info.deliverWayInfo.parse(way);
				}
			}
		}
	}

	/** The classes of the user's paid order lines, with the line's order, card and (when given) previous class. */
	public static class NetWorkGetChangeClassList extends NewWorkTask {
		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONArray array = answer.getJSONArray("data");
			datas = list(array, Utils.EnrollClassInfo.class);
			for (int i = 0; i < array.length(); i++) {
				Utils.EnrollClassInfo info = (Utils.EnrollClassInfo) datas.get(i);
				JSONObject item = array.getJSONObject(i);
				// Every item needs these four keys; one missing key fails the whole list.
				info.WebPayOrderItemId = item.getInt("WebPayOrderItemId");
				info.WebPayOrderCode = item.getString("WebPayOrderCode");
				info.WebPayCreateTime = item.getString("WebPayCreateTime");
				info.CardCode = item.getString("CardCode");
				// PreClass is optional; without it preClass stays unset.
				if (item.has("PreClass")) {
					info.preClass = new Utils.EnrollClassInfo();
					info.preClass.parse(item.getJSONObject("PreClass"));
				}
			}
		}
	}

	public static class NetWorkGetClassPrice extends NewWorkTask {
		public Utils.Order2Pay order2Pay;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Order", order(order2Pay));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// The answer lists the automatic coupons for the order.
			datas = list(answer.getJSONArray("data"), Utils.AutoCoupons.class);
		}
	}

	/** The classes that follow those of the user's paid order lines, each with the one taken as preClass. */
	public static class NetWorkGetContinueClassList extends NetWorkGetChangeClassList {
	}

	public static class NetWorkGetDeliverAddress extends NewWorkTask {
		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.AddressInfo.class);
		}
	}

	public static class NetWorkGetDeliverWay extends NewWorkTask {
		public String schoolID;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("SchoolId", schoolID);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.DeliverWayInfo.class);
		}
	}

	/** The returning-student offers of a student for a class. */
	public static class NetWorkGetOldUserInfo extends NewWorkTask {
		public Utils.StudentInfo studentInfo;
		public Utils.EnrollClassInfo classInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Id", str(studentInfo.Id));
			p.put("ClassCode", classInfo.classCode);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.OldStudentCoupons.class);
		}
	}

	/** Fills orderInfo in place with its students and lines. */
	public static class NetWorkGetOrderDetail extends NewWorkTask {
		public Utils.OrderInfo orderInfo;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Code", orderInfo.code);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			orderInfo.parse(answer.getJSONObject("data"));
		}
	}

	/**
	 * The user's orders, newest first: finished ones (paid) when orderState is 1, else the others;
	 * orderTimeRange 1 the last month, 2 the last three months, otherwise all.
	 */
	public static class NetWorkGetOrderList extends NewWorkTask {
		public int orderState;
		public int orderTimeRange;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("orderState", str(orderState));
			p.put("orderTimeRange", str(orderTimeRange));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.OrderInfo.class);
		}
	}

	/** The payment number of an unpaid order. */
	public static class NetWorkGetPayID extends NewWorkTask {
		public String orderCode;
		public long payid;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Code", orderCode);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// Here data is the number itself, not an object.
			payid = answer.getLong("data");
		}
	}

	/** The payment number of the extra amount an application awaits. */
	public static class NetWorkGetSupplement extends NewWorkTask {
		public Utils.ApplayInfo applay;
		public String SupplementID;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("Id", applay.applayID);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// getString also turns a numeric data into text.
			SupplementID = answer.getString("data");
		}
	}

	public static class NetWorkGetUserEnroll extends NewWorkTask {
		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.StudentInfo.class);
		}
	}

	/** Checks coupon codes for a class: one answer per code. */
	public static class NetWorkIsCouponsOK extends NewWorkTask {
		public Utils.EnrollClassInfo classInfo;
		public ArrayList<String> tickNumbers = new ArrayList<String>();
		/**
		 * Null until a successful answer; the coupons keep the answer's order.
		 */
		public ArrayList<Utils.TicketCoupons> coupons;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("ClassCode", classInfo.classCode);
			// The codes go as a JSON array.
			p.put("VoucherCodes", new JSONArray(tickNumbers).toString());
		}

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			coupons = list(answer.getJSONArray("data"), Utils.TicketCoupons.class);
		}
	}

	/** Flags bRecommed on the classes that carry a referral offer. */
	public static class NetWorkIsRecommendClass extends NewWorkTask {
		public ArrayList<Utils.EnrollClassInfo> classInfos = new ArrayList<Utils.EnrollClassInfo>();

		@Override
		void params(Map<String, String> p, Object... args) {
			JSONArray codes = new JSONArray();
			for (Utils.EnrollClassInfo info : classInfos)
				codes.put(info.classCode);
			p.put("ClassCodes", codes.toString());
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONArray codes = answer.getJSONArray("data");
			// Only sets flags to true; a class the answer does not list keeps its earlier value.
			for (Utils.EnrollClassInfo info : classInfos)
				for (int i = 0; i < codes.length(); i++)
					if (info.classCode.equals(codes.getString(i)))
						info.bRecommed = true;
		}
	}

	/**
	 * Starts the payment of an order (or an application's extra amount): with BankId "17" the
	 * WeChat prepay fields, otherwise the url of the web payment. The order stays unpaid here.
	 */
	public static class NetWorkPayBefore extends NewWorkTask {
		public Utils.OrderStateInfo orderStateInfo;
		public String BankId;
		public String strappid;
		public String strpartnerid;
		public String strprepayid;
		public String strnoncestr;
		public String strtimeStamp;
		public String strtpackage;
		public String strsign_;
		public String url;

		@Override
		void params(Map<String, String> p, Object... args) {
			// payno comes from the orderStateInfo that NetWorkCommitOrder filled.
			p.put("PayNo", str(orderStateInfo.payno));
			p.put("BankId", BankId);
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			JSONObject pay = answer.getJSONObject("data");
			// optString leaves missing fields empty, so a WeChat answer has no url and a web
			// answer has no prepay fields.
			strappid = pay.optString("appid");
			strpartnerid = pay.optString("partnerid");
			strprepayid = pay.optString("prepayid");
			strnoncestr = pay.optString("noncestr");
			strtimeStamp = pay.optString("timestamp");
			strtpackage = pay.optString("package");
			strsign_ = pay.optString("sign");
			url = pay.optString("url");
		}
	}

	// ---- community, spoken English and word tasks ----

	public static class NetWorkCommentWeibo extends NewWorkTask {
		public long weiboID;
		public String content;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("weiboID", str(weiboID));
			p.put("content", content);
		}
	}

	/** Answers code 3 when the user has favourited the post before. */
	public static class NetWorkFavoriteWeibo extends NewWorkTask {
		public long weiboID;

		@Override
		void params(Map<String, String> p, Object... args) {
			// A repeat favourite returns code 3, which run treats as a failure: parse is skipped
			// and error gets text.
			p.put("weiboID", str(weiboID));
		}
	}

	/** The posts by votes and comments, paged like the recent ones. */
	public static class NetWorkGetHotWeibo extends NetWorkGetRecentWeibo {
	}

	/** The newest posts after the post maxID (-1: from the newest one). */
	public static class NetWorkGetRecentWeibo extends NewWorkTask {
		/**
		 * -1 is sent as "-1"; the hot list inherits these fields and this paging.
		 */
		public long maxID = -1;
		public int count = 4;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("maxID", str(maxID));
			p.put("count", str(count));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.WeiboInfo.class);
		}
	}

	/** The spoken courses after the course maxID (-1: from the first one). */
	public static class NetWorkGetSpokenCourse extends NewWorkTask {
		public long maxID = -1;
		public int count = 8;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("maxID", str(maxID));
			p.put("count", str(count));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.SpokenCourseInfo.class);
		}
	}

	/** Fills courseInfo, found by its courseID, with the course's detail. */
	public static class NetWorkGetSpokenCourseDetail extends NetWorkGetSpokenCourseDetailByShake {
		@Override
		void params(Map<String, String> p, Object... args) {
			// Uses the same parse as the shake task and only adds the id, so courseInfo must hold
			// a courseID first.
			p.put("id", courseInfo.courseID);
		}
	}

	/** Fills courseInfo with a course the server picks at random. */
	public static class NetWorkGetSpokenCourseDetailByShake extends NewWorkTask {
		/**
		 * The shake task sends no fields and fills this preset object in place.
		 */
		public Utils.SpokenCourseInfo courseInfo = new Utils.SpokenCourseInfo();

		@Override
		void parse(JSONObject answer) throws JSONException {
			courseInfo.parse(answer.getJSONObject("data"));
		}
	}

	/** The user's favourites, newest first, page by page (from 1). */
	public static class NetWorkGetUserFavoriteWeibo extends NewWorkTask {
		/**
		 * Paged by page number, unlike the maxID paging of the other post lists.
		 */
		public int page = 1;
		public int count = 4;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("page", str(page));
			p.put("count", str(count));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.WeiboInfo.class);
		}
	}

	/** A post's comments, newest first, after the comment maxID (-1: from the newest one). */
	public static class NetWorkGetWeiboComments extends NewWorkTask {
		public long weiboID;
		public long maxID = -1;
		public int count = 5;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("weiboID", str(weiboID));
			p.put("maxID", str(maxID));
			p.put("count", str(count));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			datas = list(answer.getJSONArray("data"), Utils.CommentInfo.class);
		}
	}

	/** The word categories of a type (1 exam, 2 study); the list comes only when newVersion is above version. */
	public static class NetWorkGetWordsCategory extends NewWorkTask {
		public int type = 1;
		public int version = -1;
		public int newVersion;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("type", str(type));
			p.put("version", str(version));
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// The server's version is kept in newVersion; version itself is left for the caller to
			// update.
			newVersion = answer.getJSONObject("data").getInt("version");
			datas = list(answer.getJSONObject("data").getJSONArray("list"), Utils.WordsCategory.class);
		}
	}

	/** Fills wordsCategory with its courses and keeps their words in the table WORDSWORD. */
	public static class NetWorkGetWordsCourse extends NewWorkTask {
		/**
		 * Needed to open the database, which parse does on the background thread.
		 */
		public Context context;
		public Utils.WordsCategory wordsCategory;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("categoryID", wordsCategory.categoryID);
		}

		@SuppressWarnings("unchecked")
		@Override
		void parse(JSONObject answer) throws JSONException {
			ArrayList<Utils.WordsCourseInfo> courses = list(answer.getJSONArray("data"), Utils.WordsCourseInfo.class);
			// The writes run on the background thread. Each course's old words are deleted before
			// its new ones are inserted, so a second download replaces them instead of adding
			// duplicates.
			SQLiteDatabase db = new DBHelper(context, DBHelper.WORDSWORD + ".db").getWritableDatabase();
			for (Utils.WordsCourseInfo course : courses) {
				db.delete(DBHelper.WORDSWORD, "courseID=?", new String[] { course.courseID });
				for (Utils.WordsInfo word : course.words) {
					ContentValues values = new ContentValues();
					values.put("wordsID", word.wordsID);
					values.put("courseID", course.courseID);
					values.put("english", word.english);
					values.put("chinese", word.chinese);
					values.put("audio", word.audio);
					values.put("phonetic", word.phonetic);
					values.put("sentenceEnglish", word.sentenceEnglish);
					values.put("sentenceChinese", word.sentenceChinese);
					// word.option must hold at least four entries, stored as option0 to option3.
					for (int i = 0; i < 4; i++)
						values.put("option" + i, word.option[i]);
					values.put("answer", word.answer);
					db.insert(DBHelper.WORDSWORD, null, values);
				}
			}
			db.close();
			// The category's course list is replaced only after the table is written, and this too
			// happens on the background thread.
			wordsCategory.courses.clear();
			wordsCategory.courses.addAll(courses);
		}
	}

	/** type 0 gives the course a flower, 1 an egg. */
	public static class NetWorkOperateCourse extends NewWorkTask {
		public Utils.SpokenCourseInfo courseInfo;
		public int type;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("id", courseInfo.courseID);
			p.put("type", str(type));
		}
	}

	/** A post with a picture goes as a multipart form, the picture in the part "pic". */
	public static class NetWorkPublishWeibo extends NewWorkTask {
		public String content;
		public byte[] pic;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("content", content);
		}

		@Override
		String request(String url, String form) {
			// Without a picture the post is a normal form. With one, the form body is not used and
			// content goes as its own part.
			if (pic == null)
				return super.request(url, form);
			ArrayList<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();
			HashMap<String, Object> text = new HashMap<String, Object>();
			text.put("name", "name=\"content\"");
			text.put("content", content);
			parts.add(text);
			HashMap<String, Object> image = new HashMap<String, Object>();
			// The part header names the picture pic.jpg whatever its real format.
			image.put("name", "name=\"pic\"; filename=\"pic.jpg\"");
			image.put("type", "pic");
			image.put("content", pic);
			parts.add(image);
			return Utils.PostUrlStream(parts, url);
		}
	}

	/** type 0 votes the post up, 1 down; code 2 when the user has voted on it before. */
	public static class NetWorkUpDownWeibo extends NewWorkTask {
		public long weiboID;
		public int type;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("weiboID", str(weiboID));
			// A repeat vote returns code 2, which is handled like any other failure code.
			p.put("type", str(type));
		}
	}

	/**
	 * The device's (uuid) word progress: type 0 keeps each category's coursesCompleteCount, type 1
	 * reads the kept ones back into the categories.
	 */
	public static class NetWorkWordsPos extends NewWorkTask {
		public int type;
		public ArrayList<Utils.WordsCategory> categories;
		public String uuid;

		@Override
		void params(Map<String, String> p, Object... args) {
			p.put("type", str(type));
			p.put("uuid", uuid);
			// categories must be set for both types, because the current counts are always sent.
			ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Utils.WordsCategory category : categories) {
				Map<String, Object> pos = new HashMap<String, Object>();
				pos.put("category_id", category.categoryID);
				pos.put("coursesCompleteCount", category.coursesCompleteCount);
				data.add(pos);
			}
			p.put("data", new JSONArray(data).toString());
		}

		@Override
		void parse(JSONObject answer) throws JSONException {
			// Matches answer items to categories by id; a category the answer leaves out keeps its
			// count.
			JSONArray data = answer.getJSONArray("data");
			for (int i = 0; i < data.length(); i++)
				for (Utils.WordsCategory category : categories)
					if (category.categoryID.equals(data.getJSONObject(i).getString("category_id")))
						category.coursesCompleteCount = data.getJSONObject(i).getInt("coursesCompleteCount");
		}
	}
}
