/*
 * Holds the app's shared client-side state and helpers: the current user, identity categories, a
 * shopping cart, city selection and an HTTP cookie, all kept in static fields that every screen
 * reads and writes. Many nested model classes each fill themselves from a server JSON object
 * through a parse method and keep any field that the JSON omits at its default. Network helpers
 * fetch or post data and return null or an empty string when a call fails, without throwing. Login
 * stores the user and a cookie through UserLogin and LoginHttpClient, later posts send that
 * cookie, and UserLogout clears both.
 */
package pocket.xdf.utility;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pocket.xdf.R;
import pocket.xdf.profile.ProfileSelectActivity;

public class Utils {
	public static final String TAG = "PushDemoActivity";
	public static final String RESPONSE_METHOD = "method";
	public static final String RESPONSE_CONTENT = "content";
	public static final String RESPONSE_ERRCODE = "errcode";
	public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";

	protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
	protected static final String EXTRA_ACCESS_TOKEN = "access_token";

	public static final String WXAPPID = "WX_APP_ID_PLACEHOLDER";

	/**
	 * 标识当前用户的身份
	 */
	public static int identity = 0;
	/**
	 * Shared identity categories in display order; getIdentity refills this list from the database
	 * and setIdentity writes it back, so only title and id survive a round trip.
	 */
	public static ArrayList<IdentityCategory> categories = new ArrayList<Utils.IdentityCategory>();

	/**
	 * 购物车
	 */
	public static ArrayList<EnrollClassInfo> shoppingCars = new ArrayList<EnrollClassInfo>();
	/**
	 * Parallel to shoppingCars: the entry at index i is the selection flag for cart item i, so any
	 * code that adds or removes from one list must do the same to the other.
	 */
	public static ArrayList<Boolean> shoppingCarsSelect = new ArrayList<Boolean>();

	/**
	 * 城市id
	 */
	public static String cityID = "";
	/**
	 * Static selection state with no persistence shown here, so these values reset to empty
	 * strings whenever the process restarts.
	 */
	public static String cityName = "";
	public static String weathID = "";

	/**
	 * Restores identity from the "Identity" preference (0 when unset) and rebuilds categories from
	 * the IDENTITY table, ordered by _id, which keeps the insertion order that setIdentity used.
	 */
	public static void getIdentity(Context c) {
		SharedPreferences pref = c.getSharedPreferences("Identity",
				Context.MODE_PRIVATE);
		identity = pref.getInt("Identity", 0);

		// Clearing first means a second call replaces the list instead of appending duplicates.
		categories.clear();
		DBHelper dbHelper = new DBHelper(c, DBHelper.IDENTITY + ".db");
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		// Only categoryID and title are read back, so any other IdentityCategory fields come back
		// at their defaults.
		Cursor cursor = sqliteDatabase.query(DBHelper.IDENTITY, new String[] {
				"categoryID", "title" }, null, null, null, null, "_id asc");
		while (cursor.moveToNext()) {
			IdentityCategory c1 = new IdentityCategory();
			c1.id = cursor.getInt(0);
			c1.title = cursor.getString(1);
			categories.add(c1);
		}
		cursor.close();
		sqliteDatabase.close();
	}

	/**
	 * Mirror of getIdentity: saves identity to preferences and rewrites the whole IDENTITY table
	 * from categories.
	 */
	public static void setIdentity(Context c) {
		SharedPreferences pref = c.getSharedPreferences("Identity",
				Context.MODE_PRIVATE);
		pref.edit().putInt("Identity", identity).commit();

		DBHelper dbHelper = new DBHelper(c, DBHelper.IDENTITY + ".db");
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

		// Deleting every row before inserting makes the table an exact copy of the list; an empty
		// list leaves the table empty.
		sqliteDatabase.delete(DBHelper.IDENTITY, null, null);
		for (int i = 0; i < categories.size(); i++) {
			IdentityCategory c1 = categories.get(i);
			ContentValues values = new ContentValues();
			values.put("categoryID", c1.id);
			values.put("title", c1.title);
			sqliteDatabase.insert(DBHelper.IDENTITY, null, values);
		}
		sqliteDatabase.close();
	}

	/**
	 * Returns true only on the very first call for this install, because it always stores false
	 * right after reading; every later call returns false.
	 */
	public static boolean getFirstTime(Context c) {
		SharedPreferences pref = c.getSharedPreferences("FirstTime",
				Context.MODE_PRIVATE);
		boolean ret = pref.getBoolean("FirstTime", true);

		pref = c.getSharedPreferences("FirstTime", Context.MODE_PRIVATE);
		pref.edit().putBoolean("FirstTime", false).commit();

		return ret;
	}

	/**
	 * Adds the class only if no cart item has the same classCode, so adding the same class twice
	 * is a no-op; a new item always starts unselected.
	 */
	public static void addToShoppingCar(EnrollClassInfo ei) {
		for (int i = 0; i < shoppingCars.size(); i++) {
			EnrollClassInfo i1 = shoppingCars.get(i);
			// The comparison calls equals on the stored item's classCode, so stored items must
			// have a non-null classCode.
			if (i1.classCode.equals(ei.classCode))
				return;
		}
		shoppingCars.add(ei);
		shoppingCarsSelect.add(false);
	}

	/**
	 * The logged-in user, or null when nobody is logged in; CommentInfo.parse reads it to fill in
	 * blank commenter names.
	 */
	private static UserInfo smUserInfo = null;

	public static UserInfo GetUserInfo() {
		return smUserInfo;
	}

	public static void UserLogin(UserInfo ui) {
		smUserInfo = ui;

	}

	/**
	 * Clearing the user also drops the cookie, so later posts go out without a Cookie header.
	 */
	public static void UserLogout() {
		smUserInfo = null;
		LogoutHttpClient();
	}

	/**
	 * Reads the stream line by line with the platform default charset and joins the lines with no
	 * separator, so "a\nb" becomes "ab"; on an IOException it returns whatever was read so far,
	 * and the stream is left open.
	 */
	public static String ConvertStreamToString(InputStream is) {
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total.toString();
	}

	/**
	 * Plain holder for the logged-in account; nothing shown here fills it from JSON.
	 */
	public static class UserInfo {
		public String m_uID = "";
		public String m_strCurrentName = "";
		public String m_strCurrentPwd = "";
		public boolean m_bRememberPassword;
		public String m_strNickName = "";
		public String token = "";
		public String tokenKey = "";
		public String Email = "";
		public boolean Has_Password__c;
		public int identity;
		public String MobileHide = "";// 显示手机
		public int schoolID = 0;
		public String memberId = "";
		public String Member_Tier_Name__c = "";// 当前等级的名称
		public int Member = 0;
		public int MobileStatus;
		public int EmailStatus;
		public int Total_Remaining_Points__c = 0;// 可用学分
		public int Total_Bonus_Points__c = 0;// 累计学分
		public int toBeExpiredPoint = 0;
		public String availableBenefitDetail = "";
		public String face = "";
		public String cookieValue = "";
		public int type;
		public String tokenSign = "";
		public String refreshToken = "";
		public String studentCode = "";
		public ArrayList<IdentityCategory> categories = new ArrayList<Utils.IdentityCategory>();
	}

	/**
	 * A class the user can enroll in; it is Serializable, so it can travel in Intents, and the
	 * cart deduplicates entries by classCode.
	 */
	public static class EnrollClassInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String classId = "";
		public String schoolId = "";
		public String cityId = "";
		public String classCode = "";
		public String areaCode = "";
		public String name = "";
		public String address = "";
		public String registerTime = "";
		public int registrationType;
		public int lessonTimes;
		public String learnTime = "";
		public String remark = "";
		public String courseIntro = "";// 课程简介
		public String studentLevel = "";// 适合人群
		public String teachingObjective = "";// 教学目标
		public String teachingArrangement = "";// 教学安排
		public String classFeature = "";// 课程特点
		public String classDiscipline = "";// 教学纪律
		public String detailRemark = "";
		public boolean bNet;
		public boolean bRecommed;
		public boolean bUpgrade;// 是否有升班课
		public double price;
		public double longitude;
		public double latitude;
		public EnrollClassInfo preClass;
		public int applyState;
		public Date startDate;
		public Date endDate;
		public int maxNum;
		public int currentNum;
		public int WebPayOrderItemId;// 订单id
		public String WebPayOrderCode = "";// 订单code
		public String WebPayCreateTime = "";// 下单时间
		public String CardCode = "";// 学生CardCode

		/**
		 * Keys read with getString or getInt are required and throw JSONException when absent,
		 * while keys guarded by has are optional and keep their defaults.
		 */
		public void parse(JSONObject jsonObject) throws JSONException {
			classId = jsonObject.getString("Id");
			schoolId = jsonObject.getString("SchoolId");
			cityId = jsonObject.getString("CityId");
			classCode = jsonObject.getString("Code");

			name = jsonObject.getString("FullName");
			address = jsonObject.getString("LearnPlace");
			if (jsonObject.has("RegisterTime"))
				registerTime = jsonObject.getString("RegisterTime");
			areaCode = jsonObject.getString("AreaCode");
			learnTime = jsonObject.getString("LearnTime");
			lessonTimes = jsonObject.getInt("LessonTimes");
			if (jsonObject.has("Remark"))
				remark = jsonObject.getString("Remark");
			// When both Fees and Price are present, Price wins because it is assigned second.
			if (jsonObject.has("Fees"))
				price = jsonObject.getDouble("Fees");
			if (jsonObject.has("Price"))
				price = jsonObject.getDouble("Price");
			if (jsonObject.has("MaxNum"))
				maxNum = jsonObject.getInt("MaxNum");
			if (jsonObject.has("CurrentNum"))
				currentNum = jsonObject.getInt("CurrentNum");
			// The server sends ISO-style timestamps such as "2014-03-01T08:30:00"; replacing 'T'
			// with a space makes them match this pattern.
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				String startDateStr = jsonObject.getString("StartDate")
						.replace('T', ' ');
				startDate = myFmt.parse(startDateStr);
				startDateStr = jsonObject.getString("EndDate").replace('T', ' ');
				endDate = myFmt.parse(startDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Fills the long description fields and turns HTML "<br />" breaks into newlines for plain
		 * text views; all seven keys are required.
		 */
		public void parseDetail(JSONObject jsonObject) throws JSONException {
			courseIntro = jsonObject.getString("CourseIntro").replace("<br />",
					"\n");
			studentLevel = jsonObject.getString("StudentLevel").replace(
					"<br />", "\n");
			teachingObjective = jsonObject.getString("TeachingObjective")
					.replace("<br />", "\n");
			teachingArrangement = jsonObject.getString("TeachingArrangement")
					.replace("<br />", "\n");
			classFeature = jsonObject.getString("CourseFeature").replace(
					"<br />", "\n");
			classDiscipline = jsonObject.getString("ClassDiscipline").replace(
					"<br />", "\n");
			// Also overwrites remark, so after this call remark and detailRemark hold the same
			// text.
			detailRemark = remark = jsonObject.getString("Remark").replace(
					"<br />", "\n");
		}
	}

	public static class ScheduleInfo {
		public String name = "";// 标题
		public String category = "";
		public String message = "";// 提醒信息
		public Date date;
		private HashMap<String, String> map;
		public long sID;
		public boolean top;
		public int index;

		/**
		 * Builds the row for a list adapter: "title" is always set, while "time" and "danwei" are
		 * set only when date is still in the future. Date must be non-null.
		 */
		public HashMap<String, String> getMap() {
			if (map == null)
				map = new HashMap<String, String>();
			// Example: 90061000 ms ahead gives left 90061 s; seconds 1, then 1501 min gives
			// minutes 1, then 25 h gives hours 1 and days 1, so the result is "1" with the day
			// unit.
			long dif = date.getTime() - new Date().getTime(), left = 0;
			left = dif / 1000;
			// When the date has passed, the time keys are not updated, so a reused map still shows
			// the last countdown it computed.
			if (left > 0) {
				long se = left % 60;
				left /= 60;
				long m = left % 60;
				left /= 60;
				long h = left % 24;
				left /= 24;
				long d = left;
				if (d > 0) {
					map.put("time", "" + d);
					map.put("danwei", "天");
				} else if (h > 0) {
					map.put("time", "" + h);
					map.put("danwei", "时");
				} else if (m > 0) {
					map.put("time", "" + m);
					map.put("danwei", "分");
				} else {
					map.put("time", "" + se);
					map.put("danwei", "秒");
				}
			}

			map.put("title", name);
			return map;
		}

		public long getKey() {
			return sID;
		}

		/**
		 * Index selects a text from ProfileSelectActivity.strings, so it must lie inside that
		 * array; a negative index yields an empty string.
		 */
		public String getMessget() {
			String ret = "";
			if (index >= 0)
				ret = "您的安排：" + message + ProfileSelectActivity.strings[index]
						+ "要开始了";
			return ret;
		}
	}

	public static class MemberQueryInfo implements
			Comparable<MemberQueryInfo> {
		public String s1 = "";
		public String s2 = "";
		public String s3 = "";
		public String s4 = "";
		public Date date;

		/**
		 * Null dates sort before non-null ones and two nulls compare equal, so Collections.sort
		 * never throws on missing dates.
		 */
		@Override
		public int compareTo(MemberQueryInfo another) {
			if (date != null && another.date != null)
				return date.compareTo(another.date);
			else if (date != null)
				return 1;
			else if (another.date != null)
				return -1;
			return 0;
		}
	}

	public static class ClassInfo implements Comparable<ClassInfo> {
		public String lessonNo = "";
		public String code = "";
		public String address = "";
		public String name = "";
		public Date beginDate;
		public Date endData;
		public long sID = 0;
		public int index = -1;
		public String ClassCode = "";
		public String ClassName = "";
		public String message = "";// 提醒信息
		public String StudentNames = "";

		/**
		 * SectBegin and SectEnd arrive with slashes, such as "2014/03/01 08:00:00", which become
		 * dashes to fit the pattern.
		 */
		public void parse(JSONObject jsonObject) throws JSONException {
			lessonNo = jsonObject.getString("LessonNo");
			code = jsonObject.getString("ClassCode");
			name = jsonObject.getString("CourseName");
			address = jsonObject.getString("PrintAddress");
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				beginDate = myFmt.parse(jsonObject.getString("SectBegin")
						.replace('/', '-'));
				endData = myFmt.parse(jsonObject.getString("SectEnd").replace(
						'/', '-'));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			ClassCode = jsonObject.getString("ClassCode");
			ClassName = jsonObject.getString("ClassName");
			if (jsonObject.has("StudentNames"))
				StudentNames = jsonObject.getString("StudentNames");
		}

		/**
		 * Joins class code and lesson number with no separator, so code "AB1" with lesson "2"
		 * gives "AB12".
		 */
		public String getUniCode() {
			return code + lessonNo;
		}

		/**
		 * Adds 10000 to sID, so a ClassInfo and a ScheduleInfo that share an sID below 10000 still
		 * return different keys.
		 */
		public long getKey() {
			return 10000 + sID;
		}

		public String getMessget() {
			String ret = "";
			if (index >= 0)
				ret = "您的课程：" + name + ProfileSelectActivity.strings[index]
						+ "要开始了";
			return ret;
		}

		/**
		 * Same null ordering as MemberQueryInfo: a lesson with no begin date sorts first.
		 */
		@Override
		public int compareTo(ClassInfo another) {
			if (beginDate != null && another.beginDate != null)
				return beginDate.compareTo(another.beginDate);
			else if (beginDate != null)
				return 1;
			else if (another.beginDate != null)
				return -1;
			return 0;
		}
	}

	public static class SchollCategory {
		public String code = "";
		public String name = "";
		public int count;
		public ArrayList<EnrollClassInfo> classInfos;

		/**
		 * Code is read after Id, so when both keys exist code ends up holding Code.
		 */
		public void parse(JSONObject jsonObject) throws JSONException {
			if (jsonObject.has("Id"))
				code = jsonObject.getString("Id");
			if (jsonObject.has("Code"))
				code = jsonObject.getString("Code");
			if (jsonObject.has("Name"))
				name = jsonObject.getString("Name");
			if (jsonObject.has("AreaCount"))
				count = jsonObject.getInt("AreaCount");
		}
	}

	public static class SchollFilters {
		public String code = "";
		public String name = "";

		public void parse(JSONObject jsonObject) throws JSONException {
			code = jsonObject.getString("Code");
			name = jsonObject.getString("Name");
		}
	}

	public static class SchollInfo {
		public String cityId = "";
		public String code = "";
		public String name = "";
		public String address = "";
		public double longitude;
		public double latitude;
		public String telephone = "";// 联系电话
		public String workTime = "";// 上班时间
		public String busLine = "";// 公交路线
		public String subwayLine = "";// 地铁路线
		public String selfDriveLine = "";// 自驾路线
		public String businessDistrictCode = "";// 商务中心编码
		public String businessDistrictName = "";// 商务中心名字

		/**
		 * Name, address, contact and route fields are all required; Longitude and Latitude must be
		 * present, because getDouble throws before the has checks below are reached.
		 */
		public void parse(JSONObject jsonObject) throws JSONException {
			cityId = jsonObject.getString("CityId");
			code = jsonObject.getString("Code");
			name = jsonObject.getString("Name");
			address = jsonObject.getString("Address");

			longitude = jsonObject.getDouble("Longitude");
			latitude = jsonObject.getDouble("Latitude");
			// Each coordinate gets a fixed offset subtracted before it is stored, so map code
			// reads the adjusted values, not the raw server ones.
			if (jsonObject.has("Longitude"))
				latitude -= 0.0060f;
			if (jsonObject.has("Latitude"))
				longitude -= 0.0065f;

			telephone = jsonObject.getString("Telephone");
			workTime = jsonObject.getString("WorkTime");
			busLine = jsonObject.getString("BusLine");
			subwayLine = jsonObject.getString("SubwayLine");
			selfDriveLine = jsonObject.getString("SelfDriveLine");
			businessDistrictCode = jsonObject.getString("BusinessDistrictCode");
			businessDistrictName = jsonObject.getString("BusinessDistrictName");
		}
	}

	public static class SearchFilterInfo {
		public String FirstCode = "";
		public String FirstName = "";
		public String SecondCode = "";
		public String SecondName = "";
		public int CourseCount;

		public void parse(JSONObject jsonObject) throws JSONException {
			FirstCode = jsonObject.getString("FirstCode");
			FirstName = jsonObject.getString("FirstName");
			SecondCode = jsonObject.getString("SecondCode");
			SecondName = jsonObject.getString("SecondName");
			CourseCount = jsonObject.getInt("CourseCount");
		}
	}

	public static class ClassCategory {
		public String categoryCode = "";
		public String name = "";
		public String propertyValuePairs = "";
		public String url = "";
		public ArrayList<ClassCategory> children = new ArrayList<ClassCategory>();
		public String navCode = "";
		public String parentNavCode = "";
		public int sort;

		/**
		 * Every key is required, and children is never filled here; the caller must build the tree
		 * by matching navCode to parentNavCode.
		 */
		public void parse(JSONObject jsonObject) throws JSONException {
			categoryCode = jsonObject.getString("CategoryCode");
			name = jsonObject.getString("Name");
			navCode = jsonObject.getString("Code");
			parentNavCode = jsonObject.getString("ParentCode");
			propertyValuePairs = jsonObject.getString("PropertyCondition");
			url = jsonObject.getString("Url");
			sort = jsonObject.getInt("SortIndex");
		}
	}

	public static class IdentityCategory {
		public String title = "";
		public String subtitle = "";
		public String type = "";
		public int id = 0;
		public WordsCategory wordsCategory;
		public int subid;
		public boolean show;
		public int bg;
		public int icon;

		/**
		 * Every key is optional. Only type "1" carries a nested WordsCategory under "data"; any
		 * failure while parsing it sets wordsCategory to null and is not rethrown.
		 */
		void parse(JSONObject json) throws JSONException {
			if (json.has("id"))
				id = json.getInt("id");
			if (json.has("title"))
				title = json.getString("title");
			if (json.has("subtitle"))
				subtitle = json.getString("subtitle");
			if (json.has("type"))
				type = json.getString("type");
			if (json.has("subid"))
				subid = json.getInt("subid");
			if (json.has("show"))
				show = json.getBoolean("show");
			if (json.has("bg"))
				bg = json.getInt("bg");
			if (json.has("icon"))
				icon = json.getInt("icon");

			if (type != null && type.equalsIgnoreCase("1")) {
				if (json.has("data")) {
					try {
						wordsCategory = new WordsCategory();
						wordsCategory.parse(json.getJSONObject("data"));
					} catch (Exception e) {
						wordsCategory = null;
					}
				}
			}
		}
	}

	public static class NewMainCategory implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name = "";

		public String image1 = "";
		public String image2 = "";
		public String image3 = "";
		public ArrayList<String> ids = new ArrayList<String>();

		/**
		 * ids is cleared first, so parsing again replaces the course list instead of extending it.
		 */
		public void parse(JSONObject json) throws JSONException {
			if (json.has("name"))
				name = json.getString("name");
			if (json.has("image1"))
				image1 = json.getString("image1");
			if (json.has("image2"))
				image2 = json.getString("image2");
			if (json.has("image3"))
				image3 = json.getString("image3");

			ids.clear();
			if (json.has("course")) {
				JSONArray a = json.getJSONArray("course");
				for (int j1 = 0; j1 < a.length(); j1++) {
					String cid = a.getString(j1);
					ids.add(cid);
				}
			}
		}
	}

	public static class TopIdentityCategory {
		public String name = "";
		public ArrayList<IdentityCategory> categories = new ArrayList<Utils.IdentityCategory>();

		/**
		 * Appends to categories without clearing, so the object should be parsed only once.
		 */
		void parse(JSONObject json) throws JSONException {
			if (json.has("name"))
				name = json.getString("name");
			if (json.has("data")) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject a = array.getJSONObject(i);
					IdentityCategory category = new IdentityCategory();
					category.parse(a);
					categories.add(category);
				}
			}
		}
	}

	public static class WeiboInfo {
		public String userID = "";
		public String title = "";
		public long ctime;
		public String userName = "";
		public String face = "";
		public ArrayList<PicInfo> picArray;
		public long weiboID;
		public long commentCount;
		public long upCount;
		public long downCount;
		public long fxCount;
		public long favoriteCount;

		/**
		 * A null json is ignored; otherwise weibo_id, uid, content, comment, timestamp, dcount,
		 * ccount and fxcount are required.
		 */
		void parse(JSONObject json) throws JSONException {
			if (json != null) {
				weiboID = json.getLong("weibo_id");
				userID = json.getString("uid");
				title = json.getString("content").replace("&amp;quot;", "\"");
				commentCount = json.getLong("comment");
				if (json.has("uname"))
					userName = json.getString("uname");
				if (json.has("Avatar"))
					face = json.getString("Avatar");
				// The server timestamp is in seconds and is stored as milliseconds, so 1400000000
				// becomes 1400000000000.
				ctime = json.getLong("timestamp") * 1000;
				upCount = json.getLong("dcount");
				downCount = json.getLong("ccount");
				fxCount = json.getLong("fxcount");
				if (json.has("favorited"))
					favoriteCount = json.getLong("favorited");

				// type_data may be missing or null (picArray stays null), a single object (one
				// picture), or an array (one picture per element).
				if (!json.isNull("type_data")) {
					picArray = new ArrayList<PicInfo>();
					if (json.optJSONArray("type_data") == null) {
						JSONObject tmp = json.getJSONObject("type_data");
						PicInfo pic = new PicInfo();
						pic.small = tmp.getString("thumburl");
						if (tmp.has("thumburlwidth"))
							pic.smallWidth = tmp.getInt("thumburlwidth");
						if (tmp.has("thumburlheight"))
							pic.smallHeight = tmp.getInt("thumburlheight");
						pic.middle = tmp.getString("thumbmiddleurl");
						if (tmp.has("thumbmiddleurlwidth"))
							pic.middleWidth = tmp.getInt("thumbmiddleurlwidth");
						if (tmp.has("thumbmiddleurlheight"))
							pic.middleHeight = tmp
									.getInt("thumbmiddleurlheight");
						pic.big = tmp.getString("picurl");
						if (tmp.has("picurlwidth"))
							pic.bigWidth = tmp.getInt("picurlwidth");
						if (tmp.has("picurlheight"))
							pic.bigHeight = tmp.getInt("picurlheight");
						picArray.add(pic);
					} else if (json.optJSONArray("type_data") != null) {
						JSONArray tmpobj = json.optJSONArray("type_data");
						for (int i = 0; i < tmpobj.length(); i++) {
							JSONObject tmp = tmpobj.getJSONObject(i);
							PicInfo pic = new PicInfo();
							pic.small = tmp.getString("thumburl");
							if (tmp.has("thumburlwidth"))
								pic.smallWidth = tmp.getInt("thumburlwidth");
							if (tmp.has("thumburlheight"))
								pic.smallHeight = tmp.getInt("thumburlheight");
							pic.middle = tmp.getString("thumbmiddleurl");
							if (tmp.has("thumbmiddleurlwidth"))
								pic.middleWidth = tmp
										.getInt("thumbmiddleurlwidth");
							if (tmp.has("thumbmiddleurlheight"))
								pic.middleHeight = tmp
										.getInt("thumbmiddleurlheight");
							pic.big = tmp.getString("picurl");
							if (tmp.has("picurlwidth"))
								pic.bigWidth = tmp.getInt("picurlwidth");
							if (tmp.has("picurlheight"))
								pic.bigHeight = tmp.getInt("picurlheight");
							picArray.add(pic);
						}
					}
				}
			}
		}
	}

	public static class NewsInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String aid = "";
		public String catalog_id = "";
		public String createDate = "";
		public String title = "";
		public String description = "";
		public String imageUrl = "";
		public String body = "";

		public void parse(JSONObject json) throws JSONException {
			aid = json.getString("aid");
			catalog_id = json.getString("catalog_id");
			createDate = json.getString("createDate");
			title = json.getString("title");
			description = json.getString("description");
			imageUrl = json.getString("imageUrl");
		}
	}

	public static class NewsCategoryInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name = "";
		public int id;
		public String ids = "";

		public void parse(JSONObject json) throws JSONException {
			id = json.getInt("id");
			name = json.getString("name");
			ids = json.getString("ids");
		}
	}

	public static class PicInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String small = "";
		public String middle = "";
		public String big = "";
		public int smallWidth;
		public int smallHeight;
		public int middleWidth;
		public int middleHeight;
		public int bigWidth;
		public int bigHeight;
	}

	public static class CommentInfo {
		public String userID = "";
		public String userName = "";
		public long ctime;
		public String content = "";
		public long commentID;
		public String face = "";
		

		void parse(JSONObject json) throws JSONException {

			// Rewrites every unescaped JSON value null to an empty string before parsing, so
			// fields such as uname or Avatar read as "" instead of failing or holding a
			// placeholder.
			JSONObject _json = new JSONObject(json.toString().replaceAll(
					"(?<!\\\\)\":null", "\":\"\""));
			commentID = _json.getLong("comment_id");
			userID = _json.getString("uid");
			ctime = _json.getLong("timestamp") * 1000;
			userName = _json.getString("uname");
			// A blank name falls back to the logged-in user's nickname, or to the anonymous label
			// when nobody is logged in.
			if (userName.trim().length() == 0) {
				if (GetUserInfo() == null)
					userName = "匿名用户";
				else
					userName = GetUserInfo().m_strNickName;
			}
			content = _json.getString("content");
			face = _json.getString("Avatar");
		}
	}

	public static class MessageInfo {
		public int id;
		public String title = "";
		public String content = "";
		public String message = "";
		public int action;
		public int canUse;
	}

	public static class WordsCategory {
		public String categoryID = "";
		public String title = "";
		public int type;
		public int coursesCount;
		
		public ArrayList<WordsCourseInfo> courses = new ArrayList<WordsCourseInfo>();
		/**
		 * Defaults to 1, not 0, when the server omits coursesCompleteCount.
		 */
		public int coursesCompleteCount = 1;
		public int bShowAll = 0;
		public int picType = 0;
		
		void parse(JSONObject json) throws JSONException {
			if (json.has("category_id"))
				categoryID = json.getString("category_id");
			if (json.has("title"))
				title = json.getString("title");
			if (json.has("type"))
				type = json.getInt("type");
			if (json.has("coursecount"))
				coursesCount = json.getInt("coursecount");
			if (json.has("coursesCompleteCount"))
				coursesCompleteCount = json.getInt("coursesCompleteCount");
			if (json.has("isshow"))
				bShowAll = json.getInt("isshow");
			if (json.has("pic_type"))
				picType = json.getInt("pic_type");
			// Parsed last, so a present "sids" value replaces whatever "type" set.
			if (json.has("sids"))
				type = json.getInt("sids");
		}
	}

	public static class WordsCourseInfo {
		public String courseID = "";
		public String title = "";
		public int nRightCount;
		

		public ArrayList<WordsInfo> words = new ArrayList<WordsInfo>();

		/**
		 * The word list is replaced only when "data" is present; otherwise the earlier words stay.
		 */
		void parse(JSONObject json) throws JSONException {
			if (json.has("course_id"))
				courseID = json.getString("course_id");
			if (json.has("title"))
				title = json.getString("title");
			if (json.has("nRightCount"))
				nRightCount = json.getInt("nRightCount");

			if (json.has("data")) {
				JSONArray array = json.getJSONArray("data");
				words.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject a = array.getJSONObject(i);
					WordsInfo word = new WordsInfo();
					word.parse(a);
					words.add(word);
				}
			}
		}
	}
	

	public static class WordsInfo {
		public String wordsID = "";
		public String english = "";
		public String chinese = "";
		public String audio = "";
		public String phonetic = "";
		public String sentenceEnglish = "";
		public String sentenceChinese = "";
		public String[] option;
		public int answer;

		void parse(JSONObject json) throws JSONException {

			if (json.has("words_id"))
				wordsID = json.getString("words_id");
			if (json.has("english"))
				english = json.getString("english");
			if (json.has("chinese"))
				chinese = json.getString("chinese");
			if (json.has("audio"))
				audio = json.getString("audio");
			if (json.has("englishpt"))
				phonetic = json.getString("englishpt");
			if (json.has("sentence"))
				sentenceEnglish = json.getString("sentence");
			if (json.has("example_chs"))
				sentenceChinese = json.getString("example_chs");

			// The options arrive as one string split on '|', for example "cat|dog|cow|pig" gives
			// four choices.
			if (json.has("test_quest")) {
				option = json.getString("test_quest").split("\\|");
			}
			// Fewer than four options, or none at all, become four empty strings, so quiz views
			// can always index 0 to 3.
			if (option == null || option.length < 4)
				option = new String[] { "", "", "", "" };
			if (json.has("answer"))
				answer = json.getInt("answer");
			// test_answer is matched against the option text and replaces any numeric answer; with
			// options cat|dog|cow|pig and test_answer "cow", answer becomes 2. Without a match,
			// answer keeps its earlier value.
			if (json.has("test_answer")) {
				String answerString = json.getString("test_answer");
				for (int i = 0; i < option.length; i++) {
					if (answerString.equals(option[i])) {
						answer = i;
						break;
					}
				}
			}
		}
	}

	public static class NewWordsStudyInfo {
		public int begin;
		public int count;
		public String testid = "";
		public String wrongid = "";
		public String inputtime = "";

		void parse(JSONObject json) throws JSONException {
			if (json.has("start"))
				begin = json.getInt("start");
			if (json.has("study"))
				count = json.getInt("study");
			if (json.has("testid"))
				testid = json.getString("testid");
			if (json.has("wrongid"))
				wrongid = json.getString("wrongid");
			if (json.has("inputtime"))
				inputtime = json.getString("inputtime");
		}
	}

	public static class SpokenCourseInfo {
		public String courseID = "";
		public String pic = "";
		public String title = "";
		public String video = "";
		public String teacherName = "";
		public String teacherFace = "";
		public String preface = "";
		public String content = "";
		public String testContent = "";
		public String testAudio = "";
		public long flower = 0;
		public long egg = 0;
		public long kiss = 0;
		public long qie = 0;
		public boolean bDownload = false;
		public boolean bLock = false;

		void parse(JSONObject json) throws JSONException {
			if(json.has("bdownload"))
				bDownload = json.getBoolean("bdownload");
			if(json.has("id"))
				courseID = json.getString("id");
			if(json.has("bgurl"))
				pic = json.getString("bgurl");
			if(json.has("title"))
				title = json.getString("title");
			if(json.has("videourl"))
				video = json.getString("videourl");
			if(json.has("teacher_name"))
				teacherName = json.getString("teacher_name");
			if(json.has("teacher_face"))
				teacherFace = json.getString("teacher_face");
			if(json.has("preface"))
				preface = json.getString("preface");
			if(json.has("content"))
				content = json.getString("content");
			if(json.has("test_content"))
				testContent = json.getString("test_content");
			if(json.has("test_audio"))
				testAudio = json.getString("test_audio");
			if(json.has("flowers"))
				flower = json.getLong("flowers");
			if(json.has("egg"))
				egg = json.getLong("egg");
			if(json.has("kiss"))
				kiss = json.getLong("kiss");
			if(json.has("qie"))
				qie = json.getLong("qie");
		}

		/**
		 * Writes the fields under the same keys that parse reads, so parse(getDetailJson())
		 * restores the course; null text fields are stored as empty strings.
		 */
		JSONObject getDetailJson() {
			JSONObject json = new JSONObject();
			try {
				json.put("videourl", video == null ? "" : video);
				json.put("preface", preface == null ? "" : preface);
				json.put("content", content == null ? "" : content);
				json.put("test_content", testContent == null ? "" : testContent);
				json.put("test_audio", testAudio == null ? "" : testAudio);

				json.put("id", courseID);
				json.put("bgurl", pic);
				json.put("title", title);
				json.put("bdownload", bDownload);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}
	}

	public static class SpokenStudyInfo {
		public String courseID = "";
		public String title = "";
		public Date date;
		public String studyID = "";

		void parse(JSONObject json) throws JSONException {
			courseID = json.getString("course_id");
			title = json.getString("title");
			// The date key holds epoch milliseconds, not seconds.
			date = new Date(json.getLong("date"));
		}
	}
	
	public static class SpokenExerciseInfo {
		public String courseID = "";
		public String audio = "";
		public String title = "";
		public String content = "";
		public Date date;
		public String exerciseID = "";

		void parse(JSONObject json) throws JSONException {
			courseID = json.getString("course_id");
			title = json.getString("title");
			audio = json.getString("audio");
			date = new Date(json.getLong("date"));
			content = json.getString("content");
		}
	}

	public static class TicketCoupons implements Serializable {
		private static final long serialVersionUID = 1L;
		public String code = "";
		public double price;
		public int canUseVoucherCount;
		public int allVoucherCount;
		public boolean hasErrorInfo;
		public String errorMessage = "";

		public String timeBegin = "";
		public String timeEnd = "";
		public String classBegin = "";
		public String classEnd = "";
		public double minPrice;

		/**
		 * Reads the voucher-check response; parseNew reads the other field layout into the same
		 * object, leaving the fields it does not touch at their earlier values.
		 */
		void parse(JSONObject json) throws JSONException {
			code = json.getString("VoucherCode");
			price = json.getDouble("VoucherTicketPrice");
			canUseVoucherCount = json.getInt("CanUseVoucherCount");
			allVoucherCount = json.getInt("AllVoucherCount");
			hasErrorInfo = json.getBoolean("HasErrorInfo");
			errorMessage = json.getString("ErrorMessage");
		}

		void parseNew(JSONObject json) throws JSONException {
			code = json.getString("sVoucherCode");
			price = json.getDouble("dVoucherValue");

			timeBegin = json.getString("dtVoucherBegin");
			timeEnd = json.getString("dtVoucherEnd");
			classBegin = json.getString("dtClassBegin");
			classEnd = json.getString("dtClassEnd");
			minPrice = json.getDouble("dClassMinPrice");
		}
	}

	public static class AutoCoupons implements Serializable {
		private static final long serialVersionUID = 1L;
		public String username = "";
		public String classcode = "";
		public String couponno = "";
		public String couponname = "";
		public double couponPrice;
		public int couponType;

		void parse(JSONObject json) throws JSONException {
			couponType = json.getInt("TypeId");
			username = json.getString("Tag");
			classcode = json.getString("ClassCode");
			couponno = json.getString("VoucherCode");
			couponname = json.getString("VoucherName");
			couponPrice = json.getDouble("Fees");
		}
	}

	public static class OldStudentCoupons implements Serializable {
		private static final long serialVersionUID = 1L;
		public String StudentCode = "";
		public String CardCode = "";
		public String ClassCode = "";
		public String ClassName = "";
		public double VoucherFee;
		public int ClassFee;

		void parse(JSONObject json) throws JSONException {
			ClassFee = json.getInt("ClassFee");
			StudentCode = json.getString("StudentCode");
			CardCode = json.getString("CardCode");
			ClassCode = json.getString("ClassCode");
			ClassName = json.getString("ClassName");
			VoucherFee = json.getDouble("VoucherFee");
		}
	}

	public static class DeliverWayInfo {
		public int Id;
		public String Name = "";
		public double Fees;
		public boolean IsReceiveOwn;

		void parse(JSONObject json) throws JSONException {
			Id = json.getInt("Id");
			Name = json.getString("Name");
			Fees = json.getDouble("Fees");
			IsReceiveOwn = json.getBoolean("IsReceiveOwn");
		}
	}

	public static class StudentInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<TicketCoupons> coupons;
		public OldStudentCoupons oldStudentCoupons;
		public AutoCoupons autoCoupons;
		public String Name = "";
		public String Mobile = "";
		public String IdCard = "";
		public String Email = "";
		public String Gender = "";
		public int Id;
		public boolean bOldStudent;
		public String sStudentCode = "";
		public int point;
		public String pointPassword = "";
		public float pointPrice;
		public int oldpoint;
		public String oldpointPassword = "";
		public float oldpointPrice;
		public boolean bRecomment;
		

		/**
		 * For returning students sStudentCode is required; for others it is read only when its
		 * value is a JSON string, so a null or numeric value leaves it empty, while a missing key
		 * still throws.
		 */
		void parse(JSONObject json) throws JSONException {
			Id = json.getInt("Id");
			Name = json.getString("Name");
			Mobile = json.getString("Mobile");
			IdCard = json.getString("IdCard");
			Email = json.getString("Email");
			Gender = json.getString("Gender");
			bOldStudent = json.getBoolean("bOldStudent");
			if (bOldStudent)
				sStudentCode = json.getString("sStudentCode");
			else {
				Object object = json.get("sStudentCode");
				if (object.getClass().equals(String.class))
					sStudentCode = json.getString("sStudentCode");
			}
		}
	}

	public static class SameClassInfo {
		public String classId = "";
		public String name = "";
		public String courseIntro = "";// 课程简介
		public String studentLevel = "";// 适合人群
		public double minPrice;
		public int count;
		public ArrayList<EnrollClassInfo> classInfos = new ArrayList<Utils.EnrollClassInfo>();
		public int schoolId;
		public String categoryCode = "";
		public String imageUrl = "";
		public String teachingObjective = "";// 教学目标
		public String teachingArrangement = "";// 教学安排
		public String courseFeature = "";// 课程特点
		public String classDiscipline = "";// 教学纪律
		public String remark = "";

		/**
		 * The short list form; parseDetail reads the full detail response and also sets the
		 * school, category and image fields.
		 */
		public void parse(JSONObject jsonObject) throws JSONException {
			classId = jsonObject.getString("Code");
			name = jsonObject.getString("Name");
			courseIntro = jsonObject.getString("CourseIntro").replace(
					"<br />", "\n");
			studentLevel = jsonObject.getString("StudentLevel").replace(
					"<br />", "\n");
			count = jsonObject.getInt("ClassCount");
			minPrice = jsonObject.getDouble("MinPrice");
		}

		public void parseDetail(JSONObject jsonObject) throws JSONException {
			classId = jsonObject.getString("Code");
			name = jsonObject.getString("Name");
			schoolId = jsonObject.getInt("SchoolId");
			categoryCode = jsonObject.getString("CategoryCode");
			imageUrl = jsonObject.getString("ImageUrl");
			courseIntro = jsonObject.getString("CourseIntro").replace(
					"<br />", "\n");
			studentLevel = jsonObject.getString("StudentLevel").replace(
					"<br />", "\n");
			teachingObjective = jsonObject.getString("TeachingObjective")
					.replace("<br />", "\n");
			teachingArrangement = jsonObject.getString("TeachingArrangement")
					.replace("<br />", "\n");
			courseFeature = jsonObject.getString("CourseFeature").replace(
					"<br />", "\n");
			classDiscipline = jsonObject.getString("ClassDiscipline").replace(
					"<br />", "\n");
			remark = jsonObject.getString("Remark").replace("<br />", "\n");
		}
	}

	public static class AddressInfo {
		public int ID;
		public String sName = "";
		public String sDistrictCode = "";
		public String sDistrictName = "";
		public String sStreet = "";
		public String sPostCode = "";
		public String sMobile = "";

		void parse(JSONObject json) throws JSONException {
			ID = json.getInt("ID");
			sName = json.getString("sName");
			sDistrictCode = json.getString("sDistrictCode");
			sDistrictName = json.getString("sDistrictName");
			sStreet = json.getString("sStreet");
			sPostCode = json.getString("sPostCode");
			sMobile = json.getString("sMobile");
		}
	}

	public static class AreaInfo {
		public String sName = "";
		public String sCode = "";

		void parse(JSONObject json) throws JSONException {
			sCode = json.getString("sCode");
			sName = json.getString("sName");
		}
	}

	public static class AppInfo {
		public String name = "";
		public String url = "";
		public String pic = "";

		void parse(JSONObject json) throws JSONException {
			if (json.has("pic"))
				pic = json.getString("pic");
			if (json.has("name"))
				name = json.getString("name");
			if (json.has("url_android"))
				url = json.getString("url_android");
		}
	}

	public static class ApplayInfo {
		public String applayID = "";
		public String applayCode = "";
		public int schooldID;
		public String userID = "";
		public String email = "";
		public String nickName = "";
		public ArrayList<ApplayStatus> status = new ArrayList<Utils.ApplayStatus>();
		public DeliverWayInfo deliverWayInfo;
		public String OrderCode = "";
		public String ApplyPerson = "";
		public String ApplyPersonPhone = "";
		public String ReasonContent = "";
		public String NewClassCode = "";
		public String OldClassCode = "";
		public int ApplyType;

		void parse(JSONObject json) throws JSONException {
			applayID = json.getString("Id");
			applayCode = json.getString("ApplyCode");
			schooldID = json.getInt("SchoolId");
			ReasonContent = json.getString("ReasonContent");
			NewClassCode = json.getString("NewClassCode");
			OldClassCode = json.getString("OldClassCode");
			ApplyPerson = json.getString("ApplyPerson");
			ApplyPersonPhone = json.getString("ApplyPersonPhone");
			OrderCode = json.getString("OrderCode");
			ApplyType = json.getInt("ApplyType");
		}
	}

	public static class ApplayStatus {
		public int ID;
		public String ApplyCode = "";
		public String StateName = "";
		public double Submoney;
		public String CardCode = "";
		public String DealDateTime = "";
		public String Memo = "";
		public String OperatorName = "";
		public String OperatorCode = "";
		public int OrderStateId;

		void parse(JSONObject json) throws JSONException {
			ID = json.getInt("ID");
			OrderStateId = json.getInt("OrderStateId");
			ApplyCode = json.getString("ApplyCode");
			StateName = json.getString("StateName");
			Submoney = json.getDouble("Submoney");
			CardCode = json.getString("CardCode");
			DealDateTime = json.getString("DealDateTime");
			Memo = json.getString("Memo");
			OperatorName = json.getString("OperatorName");
			OperatorCode = json.getString("OperatorCode");
		}
	}

	public static class Order2Pay {
		public ArrayList<EnrollClassInfo> classInfos = new ArrayList<Utils.EnrollClassInfo>();
		public ArrayList<ArrayList<StudentInfo>> students = new ArrayList<ArrayList<Utils.StudentInfo>>();
		public DeliverWayInfo deliverWayInfo;
		public AddressInfo addressInfo;
		public String fapiao = "";
		public String agentName = "";
		public String agentPhone = "";
		public String memo = "";
	}

	public static class OrderStateInfo {
		public int payno;
		public String price2pay = "";
		public int state;
		public String errMessage = "";

		void parse(JSONObject jsonObj) throws JSONException {
			payno = jsonObj.getInt("iExit");
			price2pay = jsonObj.getString("sExit");
			state = jsonObj.getInt("State");
			errMessage = jsonObj.getString("ErrMessage");
		}
	}

	public static class PirceFilters {
		public long minPrice;
		public long maxPrice;

		public void parse(JSONObject jsonObj) throws JSONException {
			minPrice = jsonObj.getLong("MinPrice");
			maxPrice = jsonObj.getLong("MaxPrice");
		}
	}

	public static class OrderInfo {
		public double totalPrice;// 金额
		public String schoolID = "";
		public String code = "";
		public int orderState;
		public String createTime = "";// 时间
		public String agentName = "";
		public String agentPhone = "";
		public String memo = "";
		public ArrayList<StudentInfo> userInfos = new ArrayList<Utils.StudentInfo>();
		public ArrayList<OrderItemInfo> itemInfos = new ArrayList<Utils.OrderItemInfo>();

		/**
		 * Accepts two response shapes: an OrderItems array with simple items, or separate
		 * StudentInfoList and CourseList arrays joined by student id.
		 */
		@SuppressLint("UseSparseArrays")
		void parse(JSONObject json) throws JSONException {
			if (json.has("SchoolId"))
				schoolID = json.getString("SchoolId");

			if (json.has("TotalPrice"))
				totalPrice = json.getDouble("TotalPrice");
			if (json.has("Code"))
				code = json.getString("Code");
			if (json.has("OrderState"))
				orderState = json.getInt("OrderState");

			if (json.has("sAgentName"))
				agentName = json.getString("sAgentName");
			if (json.has("sMemo"))
				memo = json.getString("sMemo");
			if (json.has("sAgentPhone"))
				agentPhone = json.getString("sAgentPhone");
			if (json.has("CreateTime"))
				createTime = json.getString("CreateTime");

			// The OrderItems shape returns early, so students are never read in this case and
			// userInfos stays as it was.
			if (json.has("OrderItems")) {
				itemInfos.clear();
				JSONArray array = json.getJSONArray("OrderItems");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					OrderItemInfo itemInfo = new OrderItemInfo();
					itemInfo.parse(jsonObject);
					itemInfos.add(itemInfo);
				}
				return;
			}

			itemInfos.clear();
			// Maps each student's iStudentId to its parsed record so that course rows can find
			// their student below.
			HashMap<Integer, StudentInfo> dicUser = new HashMap<Integer, Utils.StudentInfo>();
			JSONArray array = json.getJSONArray("StudentInfoList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				StudentInfo studentInfo = new StudentInfo();
				studentInfo.Id = jsonObject.getInt("Id");
				studentInfo.Name = jsonObject.getString("sStudentName");
				studentInfo.Mobile = jsonObject.getString("sMobile");
				studentInfo.IdCard = jsonObject.getString("sIdCard");
				studentInfo.Email = jsonObject.getString("sEmail");
				studentInfo.Gender = jsonObject.getString("nGender");
				studentInfo.bOldStudent = jsonObject.getBoolean("bOldStudent");
				if (studentInfo.bOldStudent)
					studentInfo.sStudentCode = jsonObject
							.getString("sStudentCode");
				else {
					Object object = jsonObject.get("sStudentCode");
					if (object.getClass().equals(String.class))
						studentInfo.sStudentCode = jsonObject
								.getString("sStudentCode");
				}
				// userInfos is appended to, not cleared, so calling parse twice on the same object
				// lists each student twice.
				userInfos.add(studentInfo);
				dicUser.put(jsonObject.getInt("iStudentId"), studentInfo);
			}
			array = json.getJSONArray("CourseList");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				OrderItemInfo itemInfo = new OrderItemInfo();
				itemInfo.itemID = jsonObject.getInt("iOrderItemsID");
				itemInfo.Code = jsonObject.getString("sOrderCode");
				itemInfo.Price = jsonObject.getDouble("dWebBookingPrice");
				itemInfo.ClassName = jsonObject.getString("sExpectClassName");
				itemInfo.ClassCode = jsonObject.getString("sExpectClassCode");
				itemInfo.card = jsonObject.getString("sCardCode");
				// The join key comes from sStudentInfoID; when no student has that id, userInfo is
				// null.
				itemInfo.userInfo = dicUser.get(jsonObject
						.getInt("sStudentInfoID"));
				itemInfos.add(itemInfo);
			}
		}
	}

	public static class OrderItemInfo {
		public String Code = "";
		public double Price;
		public String ClassName = "";
		public String ClassCode = "";
		public int itemID;
		public StudentInfo userInfo;
		public String card = "";

		/**
		 * Used for the OrderItems shape only; itemID, card and userInfo stay at their defaults.
		 */
		void parse(JSONObject json) throws JSONException {
			Code = json.getString("Code");
			Price = json.getDouble("Price");
			ClassName = json.getString("ClassName");
			ClassCode = json.getString("ClassCode");
		}
	}

	/**
	 * Resets all cookie-related state; only smCookie is used by the request helpers shown here.
	 */
	public static void LogoutHttpClient() {
		sm_cookieStore = null;
		sm_localContext = null;
		smCookie = null;
	}

	/**
	 * The raw Cookie header value that PostUrlStreamForHead, uploadStatus and PostUrlStream attach
	 * to later requests.
	 */
	public static void LoginHttpClient(String cookie) {
		smCookie = cookie;
	}

	static CookieStore sm_cookieStore = null;
	static HttpContext sm_localContext = null;
	static String smCookie = null;

	/**
	 * Reads the whole body into memory and decodes it with the platform default charset; returns
	 * null on a bad URL or I/O failure, so callers must check for null.
	 */
	public static String getUrlResultString(String sCurrentPath) {
		String result = null;
		try {
			URL mURL = new URL(sCurrentPath);
			InputStream is = mURL.openStream();

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf, 0, 1024)) != -1) {
				output.write(buf, 0, len);
				output.flush();
			}
			is.close();
			byte[] data = output.toByteArray();
			result = new String(data);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Downloads the full body before returning, so the returned stream is in memory and needs no
	 * network; null on failure.
	 */
	public static InputStream GetUrlStream(String sCurrentPath) {

		try {
			URL mURL = new URL(sCurrentPath);
			InputStream is = mURL.openStream();

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf, 0, 1024)) != -1) {
				output.write(buf, 0, len);
				output.flush();
			}
			is.close();
			byte[] data = output.toByteArray();
			InputStream inputStream = new ByteArrayInputStream(data);
			return inputStream;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same download as GetUrlStream but returns the raw bytes, or null on failure.
	 */
	public static byte[] GetUrlByte(String sCurrentPath) {

		try {
			URL mURL = new URL(sCurrentPath);
			InputStream is = mURL.openStream();

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf, 0, 1024)) != -1) {
				output.write(buf, 0, len);
				output.flush();
			}
			is.close();
			return output.toByteArray();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Resolves one redirect hop without following it: returns the first Location header, or "" if
	 * there is none or the request fails. Connect timeout is 3 s and read timeout 5 s.
	 */
	public static String GetUrl302(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httppost = new HttpGet(url);

		HttpConnectionParams.setConnectionTimeout(httppost.getParams(), 3000);
		HttpConnectionParams.setSoTimeout(httppost.getParams(), 5000);
		// 不自动跟随重定向，以便读取location头
		((DefaultHttpClient) httpclient).setRedirectHandler(new RedirectHandler() {

			@Override
			public boolean isRedirectRequested(HttpResponse response,
					HttpContext context) {
				// Answering false makes the client hand back the 3xx response itself, which is
				// what lets the Location header be read.
				return false;
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context)
					throws ProtocolException {
				return null;
			}
		});
		try {

			HttpResponse response = httpclient.execute(httppost);

			Header header[] = response.getHeaders("location");
			if (header.length > 0)
				return header[0].getValue();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Posts form-encoded data with the stored cookie when there is one; returns the response body,
	 * or "" on any I/O or protocol error, so "" is ambiguous with an empty reply.
	 */
	public static String PostUrlStreamForHead(String url, String postData) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		HttpConnectionParams.setConnectionTimeout(httppost.getParams(), 3000);
		HttpConnectionParams.setSoTimeout(httppost.getParams(), 10000);
		try {
			httppost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			if (smCookie != null)
				httppost.setHeader("Cookie", smCookie);
			httppost.setEntity(new StringEntity(postData, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends no Cookie and no explicit Content-Type header, because it runs before a session cookie
	 * exists; it returns "" on failure.
	 */
	public static String PostUrlStreamForLogin(String url, String postData) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);

		HttpConnectionParams.setConnectionTimeout(httppost.getParams(), 3000);
		HttpConnectionParams.setSoTimeout(httppost.getParams(), 10000);
		try {
			httppost.setEntity(new StringEntity(postData, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			return EntityUtils.toString(response.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Turns a server or client error code into user-facing text; -1 stands for a network failure,
	 * and any unlisted code gets the generic retry message.
	 */
	public static String getErrorString(int errorCode) {
		String ret = "";
		switch (errorCode) {
		case -1:
			ret = "网络状况不好";
			break;
		case 201:
			ret = "密码输入不正确";
			break;
		case 202:
			ret = "帐号已封停";
			break;
		case 203:
		case 210:
			ret = "此账号不存在";
			break;
		case 300:
			ret = "电话号码格式不正确";
			break;
		case 301:
			ret = "邮箱格式不正确";
			break;
		case 302:
			ret = "已连续发送3次 请稍候再试";
			break;
		case 303:
			ret = "邮箱不能为空";
			break;
		case 305:
			ret = "密码不能为空";
			break;
		case 307:
			ret = "注册身份类型错误";
			break;
		case 309:
			ret = "此邮箱已被使用";
			break;
		case 400:
		case 401:
			ret = "系统错误";
			break;
		case 402:
			ret = "参数不对";
			break;
		case 403:
			ret = "收藏已经存在";
			break;
		case 405:
			ret = "商品过期或下架";
			break;
		case 999:
			ret = "用户没有登陆";
			break;
		default:
			ret = "发生未知错误,请重试";
		}
		return ret;
	}

	/**
	 * Takes a past epoch time in milliseconds. Whole days are shown above 86400 s, whole hours
	 * above 3600 s, otherwise whole minutes: 90000 s gives 1 day, 7200 s gives 2 hours, and
	 * exactly 3600 s gives 60 minutes.
	 */
	public static String intervalSinceNow(long timestamp) {
		long curtimestamp = new Date().getTime();
		long interval = (curtimestamp - timestamp) / 1000;
		String retString = "";

		if (interval > 3600 * 24) {
			retString = (interval / (3600 * 24)) + "天前";
		} else if (interval > 3600) {
			retString = (interval / 3600) + "小时前";
		} else {
			retString = (interval / 60) + "分钟前";
		}
		Log.v("time", retString);
		return retString;
	}

	/**
	 * 创建所有文件夹
	 */
	public static void CreatAllFolder() {
		// The subfolders depend on the root, which mkdirs would create anyway, but creating it
		// first keeps the order clear.
		CreateRootFolder();
		CreateSpokenLocalFolder();
		CreateWordLocalFolder();
	}

	/**
	 * 取得应用本地存储根目录
	 * 
	 * @return
	 */
	public static String getRoot() {
		// All local files live under a fixed folder on external storage; callers need storage
		// permission for it to be writable.
		return Environment.getExternalStorageDirectory()
				+ File.separator + "pocketxdf";
	}

	private static void CreateRootFolder() {
		File folder = new File(getRoot());
		if (!folder.exists())
			folder.mkdirs();
	}

	private static void CreateSpokenLocalFolder() {
		File folder = new File(getRoot() + File.separator + "Spoken");
		if (!folder.exists())
			folder.mkdirs();
	}

	/**
	 * Keeps only the last path segment, so "a/b/clip.mp4" maps to root/Spoken/clip.mp4; files with
	 * the same name from different paths overwrite each other. A null url gives "".
	 */
	public static String GetSpokenLocalPath(String url) {
		return url == null ? "" : getRoot() + File.separator + "Spoken"
				+ File.separator + url.split("/")[url.split("/").length - 1];
	}

	/**
	 * Names the recording after courseID, so each course keeps exactly one recording, for example
	 * record12.3gp for course 12.
	 */
	public static String GetSpokenRecordPath(SpokenCourseInfo courseInfo) {
		return getRoot() + File.separator + "Spoken" + File.separator + "record"
				+ courseInfo.courseID + ".3gp";
	}

	private static void CreateWordLocalFolder() {
		File folder = new File(getRoot() + File.separator + "Word");
		if (!folder.exists())
			folder.mkdirs();
	}

	/**
	 * Same mapping as GetSpokenLocalPath but under Word, and with no null check, so url must be
	 * non-null.
	 */
	public static String GetWordLocalPath(String url) {
		return getRoot() + File.separator + "Word" + File.separator
				+ url.split("/")[url.split("/").length - 1];
	}

	/**
	 * 取得app的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// Returns "" when the version name is missing or lookup fails; failures are logged, not
		// thrown.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 获取application中指定的meta-data
	 * 
	 * @return 如果没有获取成功(没有对应值 ， 或者异常)，则返回值为空
	 */
	public static String getMetaValue(Context context, String metaKey) {
		// Returns null for a null context or key, for an app without meta-data, for a missing key,
		// or when the package is not found.
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Width takes priority: a height limit is used only when reqWidth is 0. Example: outWidth
		// 1000 with reqWidth 300 gives round(3.33), so 3. With both limits at 0, or an image
		// already small enough, the result is 1.
		int inSampleSize = 1;
		if (reqWidth != 0) {
			if (options.outWidth > reqWidth)
				inSampleSize = Math.round((float) options.outWidth / reqWidth);
		} else if (reqHeight != 0) {
			if (options.outHeight > reqHeight)
				inSampleSize = Math.round((float) options.outHeight / reqHeight);
		}
		return inSampleSize;
	}

	public static float dip(Context ctx) {
		float f = ctx.getResources().getDisplayMetrics().density;
		return f;
	}

	public static int dip2px(Context ctx, float dp) {
		float f = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
		// 16.5 plus 0.5, so 17 px.
		return (int) (dp * f + 0.5f);
	}

	public static int px2dip(Context ctx, float px) {
		float f = ctx.getResources().getDisplayMetrics().density;
		return (int) (px / f + 0.5f);
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 uppercase hex digits; a null string throws
	 * NullPointerException.
	 */
	public static String MD5(String string) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Integer.toHexString drops leading zeros, so a byte such as 0x0A would give "a"; the
			// padding keeps two digits per byte ("0A").
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		Log.v("md5", hex.toString());
		return hex.toString().toUpperCase();
	}

	/**
	 * Flips each character by XOR with 'l'; applying it twice returns the original string, and the
	 * length never changes.
	 */
	public static String encryptmd5(String str) {
		char[] a = str.toCharArray();
		for (int i = 0; i < a.length; i++) {
			a[i] ^= 'l';
		}
		String s = new String(a);
		return s;
	}

	/**
	 * Returns "" unless the key is exactly 16 characters; the result is Base64 text produced by
	 * SSOBase64.
	 */
	public static String AES128Encrypt(String sSrc, String sKey)
			throws Exception {
		// 判断Key是否为空
		if (sKey == null) {
			System.out.print("Key为空null");
			return "";
		}
		// 判断Key是否为16位
		if (sKey.length() != 16) {
			System.out.print("Key长度不是16位");
			return "";
		}
		byte[] raw = sKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
		IvParameterSpec iv = new IvParameterSpec(sKey.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

		byte[] encrypted = cipher.doFinal(sSrc.getBytes());
		// Removes CR, LF and comma characters from the Base64 output, so the result is one line.
		String s = new String(SSOBase64.encode(encrypted))
				.replaceAll("[\n,\r]", "");
		return s;
	}


	public static boolean checkEmail(String str) {
		boolean bRet = false;
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		bRet = m.find();
		return bRet;
	}

	/**
	 * Returns null for null bytes, and also passes on BitmapFactory's null when the data cannot be
	 * decoded.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}

	/**
	 * 读取流
	 * 
	 * @param inStream
	 * @return 字节数组
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads until end of stream and closes the input too, so the caller must not use the
		// stream afterwards.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Sends one multipart POST with a cmdid text part and a JPEG file part under "avatarUrl",
	 * using the stored cookie; returns true only on HTTP 200.
	 */
	public static boolean uploadStatus(byte[] bitmapdata, String cmdid,
			String urlpath) {
		try {
			boolean bstatus = false;
			URL url = new URL(urlpath);
			HttpURLConnection httpurlconnection = (HttpURLConnection) url
					.openConnection();
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setRequestMethod("POST");
			httpurlconnection.setRequestProperty("Cookie", smCookie);
			String boundary = "---------------------------37531613912423";
			String boundaryMessage1 = new String("--"
					+ boundary
					+ "\r\n"
					+ "Content-Disposition: form-data; name=\"cmdid\"\r\n\r\n");
			String boundaryMessage2 = new String(
					"\r\n--"
							+ boundary
							+ "\r\n"
							+ "Content-Disposition: form-data; name=\"avatarUrl\"; filename=\"image.jpg\"\r\n"
							+ "Content-Type: image/jpeg\r\n\r\n");
			byte end_data[] = ("\r\n--" + boundary + "--\r\n").getBytes();
			// attach file into Byte sequence
			byte[] fileBuffer = bitmapdata;

			httpurlconnection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			// Content-Length is summed from the same byte arrays written below; changing any part
			// without updating this sum sends a wrong length.
			int length = boundaryMessage1.getBytes().length
					+ cmdid.getBytes().length + boundaryMessage2.getBytes().length
					+ bitmapdata.length + end_data.length;
			httpurlconnection.setRequestProperty("Content-Length",
					String.valueOf(length));

			OutputStream out = httpurlconnection.getOutputStream();
			out.write(boundaryMessage1.getBytes());
			out.write(cmdid.getBytes());
			out.write(boundaryMessage2.getBytes());
			out.write(fileBuffer);
			out.write(end_data);
			out.flush();
			out.close();

			httpurlconnection.connect();

			if (200 == httpurlconnection.getResponseCode()) {
				bstatus = true;
				Log.e("uploadFile", "request success");
				InputStream input = httpurlconnection.getInputStream();
				StringBuffer sb1 = new StringBuffer();
				int ss;
				// Each byte is cast to a char for logging, so non-ASCII reply text is logged
				// garbled; the body is not returned.
				while ((ss = input.read()) != -1) {
					sb1.append((char) ss);
				}
				input.close();
				httpurlconnection.disconnect();
				Log.i("uploadFile", sb1.toString());

				return bstatus;
			} else {
				bstatus = false;
				return bstatus;
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Builds a multipart POST from maps: "name" holds the rest of the Content-Disposition line
	 * (for example name="id"), "content" holds the value, and type "pic" marks content as a byte
	 * array. The maps must be HashMap instances because of the cast.
	 */
	public static String PostUrlStream(ArrayList<Map<String, Object>> mapArray,
			String urlpath) {
		try {
			String ret = "";
			URL url = new URL(urlpath);
			HttpURLConnection httpurlconnection = (HttpURLConnection) url
					.openConnection();
			httpurlconnection.setDoOutput(true);
			httpurlconnection.setRequestMethod("POST");
			httpurlconnection.setRequestProperty("Cookie", smCookie);

			String boundary = "---------------------------37531613912423";

			byte[][] sendBytes = new byte[mapArray.size()][];
			int sendLen = 0;
			for (int i = 0; i < mapArray.size(); i++) {
				HashMap<String, Object> tmpmap = (HashMap<String, Object>) mapArray
						.get(i);
				byte[] tmpdata1;
				// Only the first part omits the leading CRLF; each later boundary needs one to end
				// the previous part's data.
				if (i == 0)
					tmpdata1 = new String("--"
							+ boundary
							+ "\r\n"
							+ "Content-Disposition: form-data; "
							+ tmpmap.get("name").toString() + "\r\n\r\n")
							.getBytes();
				else
					tmpdata1 = new String(
							"\r\n--"
									+ boundary
									+ "\r\n"
									+ "Content-Disposition: form-data; "
									+ tmpmap.get("name").toString() + "\r\n\r\n")
							.getBytes();

				byte[] tmpdata2;
				if (tmpmap.containsKey("type")
						&& tmpmap.get("type").toString().compareTo("pic") == 0)
					tmpdata2 = (byte[]) tmpmap.get("content");
				else
					tmpdata2 = tmpmap.get("content").toString().getBytes();

				System.out.println("tmpdata1 length:" + tmpdata1.length
						+ "tmpdata2 length:" + tmpdata2.length);

				// Each part is prebuilt into sendBytes so the total length is known before
				// Content-Length has to be set.
				sendLen += tmpdata1.length + tmpdata2.length;
				sendBytes[i] = new byte[tmpdata1.length + tmpdata2.length];
				System.arraycopy(tmpdata1, 0, sendBytes[i], 0, tmpdata1.length);
				System.arraycopy(tmpdata2, 0, sendBytes[i], tmpdata1.length,
						tmpdata2.length);
			}

			byte end_data[] = ("\r\n--" + boundary + "--\r\n").getBytes();

			httpurlconnection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			httpurlconnection.setRequestProperty("Content-Length",
					String.valueOf(end_data.length + sendLen));

			OutputStream out = httpurlconnection.getOutputStream();
			for (int i = 0; i < sendBytes.length; i++)
				out.write(sendBytes[i]);
			out.write(end_data);
			out.flush();
			out.close();
			httpurlconnection.connect();

			// Non-200 responses return "", the same value as an I/O failure.
			if (200 == httpurlconnection.getResponseCode()) {
				Log.e("PostUrlStream", "request success");
				InputStream input = httpurlconnection.getInputStream();
				ByteArrayOutputStream sb1 = new ByteArrayOutputStream();
				int ss;
				while ((ss = input.read()) != -1) {
					sb1.write(ss);
				}
				input.close();

				Log.i("PostUrlStream", sb1.toString("UTF-8"));

				ret = sb1.toString("UTF-8");
				return ret;
			} else {

				return ret;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * 图片木有圆角 这函数可以切出个圆角来
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap, int pixels) {
		// Crops to a square of the shorter side taken from the top-left corner: a 200x100 bitmap
		// with pixels 10 gives a 100x100 result with 10 px corner radii.
		Bitmap inpBitmap = bitmap;
		int w = inpBitmap.getWidth(), h = inpBitmap.getHeight();
		w = (w <= h) ? w : h;
		h = w;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps the bitmap only where the white rounded rectangle was drawn, so the corners
		// outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(inpBitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 通过资源名称获取当前资源id[这里是获取res/id中描述组件id的值]
	 * 
	 * @param context
	 * @param ResName
	 *            资源名称
	 * @return resID 返回资源ID
	 */
	public static int getResourdIdByResourdName(Context context, String ResName) {
		// Looks up the named field on R.id by reflection and returns 0 when there is no such field
		// or it cannot be read.
		try {
			Field field = R.id.class.getField(ResName);
			field.setAccessible(true);
			try {
				return field.getInt(null);
			} catch (IllegalArgumentException e) {
				return 0;
			} catch (IllegalAccessException e) {
				return 0;
			}
		} catch (NoSuchFieldException e) {
			return 0;
		}

	}

	/**
	 * Returns true as soon as a process named after this package appears in the list, whatever its
	 * importance; returns false when none is found.
	 */
	public static boolean isRuning(Context mContext) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
		boolean isAppRunning = false;
		for (ActivityManager.RunningAppProcessInfo info : processList) {
			if (info.processName.equals(mContext.getPackageName())) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					isAppRunning = true;
				} else {
					isAppRunning = true;
				}
				break;
			}
		}
		return isAppRunning;
	}

	/**
	 * Scans up to 20 running tasks for the first one whose top activity is from this package, then
	 * relaunches that activity class with flags that bring the existing task to the front instead
	 * of starting a new copy. Returns false when no such task is found.
	 */
	public static boolean bring(Context mContext) {
		ActivityManager mActivityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task_info = mActivityManager
				.getRunningTasks(20);
		String pkname = mContext.getPackageName();
		for (int i = 0; i < task_info.size(); i++) {
			if (pkname.equals(task_info.get(i).topActivity.getPackageName())) {
				String className = task_info.get(i).topActivity.getClassName();
				Intent LaunchIntent = new Intent();
				LaunchIntent.setAction(Intent.ACTION_MAIN);
				LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				try {
					LaunchIntent.setComponent(new ComponentName(mContext, Class
							.forName(className)));
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
				LaunchIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				mContext.startActivity(LaunchIntent);

				return true;
			}
		}
		return false;

	}

}
