/*
 * Keeps a table of local notifications keyed by an int, mirrors it in a SQLite table, and
 * schedules each one as an AlarmManager broadcast to LocalNotificationBroadcastReceiver carrying
 * its message. Each instance loads every stored row into mDatas when it is built.
 * addLocalNotification and removeLocalNotification change the map, set or cancel the alarm, and
 * then rewrite the whole table through save. Boot sets an alarm again for every loaded entry from
 * its stored time. The int key is both the map key and the PendingIntent request code, which is
 * how a later call replaces or cancels the same alarm.
 */
package pocket.xdf.utility;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LocalNotificationManager {
	/**
	 * Each call builds a new instance with its own map read fresh from the database, so changes
	 * made through one instance reach another only after save and a new getInstance.
	 */
	public static LocalNotificationManager getInstance(Context context) {
		LocalNotificationManager mgr = new LocalNotificationManager(context);
		return mgr;
	}

	/**
	 * Each key maps to a row holding "message" (String), "timeindex" (Integer) and "time" (Long,
	 * epoch milliseconds); save and Boot cast to exactly these types, so a wrongly typed value
	 * throws ClassCastException there.
	 */
	HashMap<Integer, HashMap<String, Object>> mDatas = new HashMap<Integer, HashMap<String,Object>>();
	@SuppressLint("UseSparseArrays")
	private LocalNotificationManager(Context context) {
		DBHelper od = new DBHelper(context, DBHelper.LOCALNOTIFICATION + ".db");
        SQLiteDatabase db = od.getReadableDatabase();
        // Rows are read newest _id first, so if two rows share a key, the later put keeps the
        // older row.
        Cursor cur = db.query(DBHelper.LOCALNOTIFICATION, new String[] { "key","message", "timeindex", "time" }, null,null, null, null,
                "_id desc");
        while (cur.moveToNext()) {
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("message", cur.getString(1));
        	map.put("timeindex", cur.getInt(2));
        	map.put("time", cur.getLong(3));
        	mDatas.put(cur.getInt(0), map);
        }
        cur.close();
        db.close();
	}
	
	public void save(Context context){
		DBHelper od = new DBHelper(context,
				DBHelper.LOCALNOTIFICATION + ".db");

		SQLiteDatabase db = od.getWritableDatabase();
		// Deleting every row first makes save a full rewrite, so the table ends up holding exactly
		// the current map; this is how a removal reaches the database.
		db.execSQL("delete from '" + DBHelper.LOCALNOTIFICATION + "'");
        for (Map.Entry<Integer, HashMap<String, Object>> entry : mDatas.entrySet()) {
        	Integer key = entry.getKey();
        	HashMap<String, Object> val = entry.getValue();
        	ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("message", (String)val.get("message"));
            cv.put("timeindex", (Integer)val.get("timeindex"));
            cv.put("time",(Long) val.get("time"));
            db.insert(DBHelper.LOCALNOTIFICATION, null, cv);
        }
        db.close();
	}
	
	
	public void Boot(Context context) {
        for (Map.Entry<Integer, HashMap<String, Object>> entry : mDatas.entrySet()) {
        	Integer key = entry.getKey();
        	HashMap<String, Object> val = entry.getValue();
        	// Boot schedules from the stored "time", not from any Date once given to
        	// addLocalNotification, and unboxing throws NullPointerException if "time" is missing.
        	Date date = new Date((Long) val.get("time"));
        	Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
			intent.putExtra("message", (String)val.get("message"));
			// FLAG_CANCEL_CURRENT with the key as request code cancels any earlier PendingIntent
			// for that key, so repeated calls replace an alarm rather than add one.
			PendingIntent pi = PendingIntent.getBroadcast(context,key, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// 1:创建AlarmManager  
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			// 2:将时间安排到AlarmManager  
			am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
        }
	}
	
	public void addLocalNotification(Context context, HashMap<String, Object> data, int key,Date date){
		// Any existing entry with the same key is replaced, and the alarm below replaces its alarm
		// the same way.
		mDatas.put(key, data);
		Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
		intent.putExtra("message", (String)data.get("message"));
		PendingIntent pi = PendingIntent.getBroadcast(context,key, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// 1:创建AlarmManager  
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 2:将时间安排到AlarmManager  
		am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
		save(context);
	}
	
	public void removeLocalNotification(Context context, int key){
		mDatas.remove(key);
		Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then only the map
		// entry is dropped and saved.
		PendingIntent pi = PendingIntent.getBroadcast(context,key, intent, PendingIntent.FLAG_NO_CREATE);
		if(pi != null){
			// 1:创建AlarmManager  
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
		save(context);
	}
	
	/**
	 * Returns the stored row map itself, or null when the key is absent.
	 */
	public HashMap<String, Object> hasLocalNotification(int key){
		return mDatas.get(key);
	}
}
