package pocket.xdf.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

		public int mCode;
		public String error = "";
		@SuppressWarnings("rawtypes")
		public ArrayList datas;
		public Object userInfo;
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
			return getClass().getSimpleName().substring("NetWork".length());
		}

		/** Runs the request on the calling thread and fills mCode, error and the results. */
		void run(Object... args) {
			Map<String, String> p = new LinkedHashMap<String, String>();
			params(p, args);
			String body = request(serverUrl + "api/" + command(), form(p));
			if (body == null || body.length() == 0) {
				mCode = -1;
				error = Utils.getErrorString(-1);
				return;
			}
			try {
				JSONObject answer = new JSONObject(body);
				mCode = answer.getInt("code");
				error = answer.optString("error");
				if (error.length() == 0 && mCode != 1)
					error = Utils.getErrorString(mCode);
				if (mCode == 1)
					parse(answer);
			} catch (JSONException e) {
				mCode = -2;
				error = Utils.getErrorString(-1);
			}
		}

		String request(String url, String form) {
			return Utils.PostUrlStreamForHead(url, form);
		}

		@Override
		protected Integer doInBackground(Object... args) {
			run(args);
			return mCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mListener != null)
				mListener.onFinished(this);
		}
	}

	static String form(Map<String, String> p) {
		StringBuilder sb = new StringBuilder();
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
		return o == null ? null : String.valueOf(o);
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

		public ArrayList<NewWorkTask> tasks = new ArrayList<NewWorkTask>();
		OnSetpFinishedListener mStepListener;
		CountDownLatch mStepDone;

		public void setOnSepFinishedListener(OnSetpFinishedListener l) {
			mStepListener = l;
		}

		@Override
		protected Integer doInBackground(Object... args) {
			for (int i = 0; i < tasks.size(); i++) {
				NewWorkTask task = tasks.get(i);
				task.run();
				mCode = task.mCode;
				error = task.error;
				if (mCode != 1)
					break;
				mStepDone = new CountDownLatch(1);
				publishProgress(i);
				try {
					mStepDone.await();
				} catch (InterruptedException e) {
					break;
				}
			}
			return mCode;
		}

		@Override
		protected void onProgressUpdate(Integer... step) {
			if (mStepListener != null)
				mStepListener.onSetpFinished(step[0]);
			mStepDone.countDown();
		}
	}

	// ---- account, home, messages and news tasks ----

	public static class NetWorkCommitDeviceID extends NewWorkTask {
		public String UUID;
		public boolean bLogout;
	}

	public static class NetWorkLogin extends NewWorkTask {
		public String param0;
		public String param1;
		public int type;
		public boolean bGetFreshToken;
	}

	public static class NetWorkRegist extends NewWorkTask {
		public String email;
		public String nickName;
		public String password;
	}

	// ---- end of account tasks ----

	// ---- course, class, category and campus tasks ----

	// ---- end of course tasks ----

	// ---- order, cart, payment, address, student and application tasks ----

	// ---- end of order tasks ----

	// ---- community, spoken English and word tasks ----

	public static class NetWorkCommentWeibo extends NewWorkTask {
		public long weiboID;
		public String content;
	}

	public static class NetWorkPublishWeibo extends NewWorkTask {
		public String content;
		public byte[] pic;
	}

	// ---- end of community tasks ----
}
