// Stand-in for the JPush SDK (not served): no push service; getUdid gives one id per device, made
// once and kept in the app's preferences.
package cn.jpush.android.api;

import java.util.Set;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	/**
	 * Starts no push service here, unlike JPush, whose init starts it.
	 */
	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static String getUdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}
}
