/*
 * Lists the upcoming schedules stored in a SQLite table, grouped into four fixed category
 * sections, with a countdown to one chosen schedule at the top. initData reloads the table into
 * datas, which holds ScheduleInfo objects per category, and refills sectionDatas, the row maps
 * that the per-section SimpleAdapters display, so the two maps must stay in step. The static
 * addSchedule, updateSchedule and deleteSchedule calls go to the live instance held in s_instance
 * and do nothing once it is destroyed. Tapping a row hands that row's ScheduleInfo to
 * DailyScheduleDetailActivity through a static field.
 */
package pocket.xdf.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.LocalNotificationManager;
import pocket.xdf.utility.SectionListAdapter;
import pocket.xdf.utility.SectionListView;
import pocket.xdf.utility.Utils;

public class DailyScheduleActivity extends Activity {
	
	/**
	 * Set at the end of onCreate and cleared in onDestroy; the static add, update and delete
	 * methods act only while it is non-null.
	 */
	private static DailyScheduleActivity s_instance;

	
	/**
	 * The four names are the keys of datas and sectionDatas and the section titles, and their
	 * order here fixes section indices 0 to 3. Every stored category must be one of them, since
	 * initData adds each row to datas.get(category).
	 */
	public static String TAG0 = "工作";
	public static String TAG1 = "生活";
	public static String TAG2 = "纪念日";
	public static String TAG3 = "自定义";

	/**
	 * The SimpleAdapters hold the lists stored in sectionDatas, so initData clears and refills
	 * those lists rather than replacing them.
	 */
	HashMap<String, ArrayList<Utils.ScheduleInfo>> datas = new HashMap<String, ArrayList<Utils.ScheduleInfo>>();
	HashMap<String, ArrayList<Map<String, String>>> sectionDatas = new HashMap<String, ArrayList<Map<String, String>>>();
	SectionListView listView;

	SectionListAdapter adapter;
	ArrayList<BaseAdapter> sectionAdapters;
	
	/**
	 * Schedule shown in the countdown header: the last pinned row read, or the nearest upcoming
	 * one if none is pinned; null when no future schedule exists.
	 */
	Utils.ScheduleInfo topScheduleInfo;
	
	TextView textView1;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageViewTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailyschedule);
		
		textView1 = (TextView)findViewById(R.id.textViewExamTitle);
		textView2 = (TextView)findViewById(R.id.textViewExamSubTitle);
		textView3 = (TextView)findViewById(R.id.textViewExamTime);
		textView4 = (TextView)findViewById(R.id.textViewDay);
		imageView1 = (ImageView)findViewById(R.id.imageViewTopBg);
		imageView2 = (ImageView)findViewById(R.id.imageViewTime);
		imageViewTip = (ImageView)findViewById(R.id.imageViewAdd);
		// When Utils.GetUserInfo() reports type 2, other background drawables replace the layout's
		// defaults.
		if(Utils.GetUserInfo().type==2)
		{
			findViewById(R.id.imagebg).setBackgroundResource(R.drawable.teacher_bg);
			findViewById(R.id.buttonCategory).setBackgroundResource(R.drawable.teacher_btnadd_az);
			((ImageView)findViewById(R.id.imageViewTopBg)).setImageResource(R.drawable.teacher_topbg_az);
		}
		
		listView = (SectionListView) findViewById(R.id.listView);
		// Runs before any adapter exists: sectionDatas is still empty and adapter is null, so this
		// call fills only datas and the header views.
		initData();

		// Each section first gets a null slot so the list holds four entries in TAG order. HashMap
		// iteration order is unspecified, so the adapters below are placed by key, not appended.
		// Since initData always puts all four keys into datas, every slot ends up filled.
		sectionAdapters = new ArrayList<BaseAdapter>();
		ArrayList<Map<String, String>> headerData = new ArrayList<Map<String, String>>();
		Map<String, String> item;
		
		item = new HashMap<String, String>();
		item.put("title", TAG0);
		headerData.add(item);
		sectionAdapters.add(null);
		
		item = new HashMap<String, String>();
		item.put("title", TAG1);
		headerData.add(item);
		sectionAdapters.add(null);

		item = new HashMap<String, String>();
		item.put("title", TAG2);
		headerData.add(item);
		sectionAdapters.add(null);
		
		item = new HashMap<String, String>();
		item.put("title", TAG3);
		headerData.add(item);
		sectionAdapters.add(null);
		
		Iterator<Map.Entry<String, ArrayList<Utils.ScheduleInfo>>> iter = datas.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ArrayList<Utils.ScheduleInfo>> entry = iter.next();
			String key = entry.getKey();
			ArrayList<Utils.ScheduleInfo> val = entry.getValue();

			ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
			for (Utils.ScheduleInfo i : val) {
				data.add(i.getMap());
			}
			sectionDatas.put(key, data);

			// Binds the title, time and danwei keys of each row map to the item views; the data
			// list passed here is the one kept in sectionDatas, so later refills appear after
			// notifyDataSetChanged.
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.profile_schedule_list_item, new String[] { "title","time","danwei" },
					new int[] { R.id.title, R.id.time, R.id.danwei });
			if(key.equals(TAG0))
			{
				sectionAdapters.set(0, adapter);
			}
			else if(key.equals(TAG1))
			{
				sectionAdapters.set(1, adapter);
			}
			else if(key.equals(TAG2))
			{
				sectionAdapters.set(2, adapter);
			}
			else if(key.equals(TAG3))
			{
				sectionAdapters.set(3, adapter);
			}
		}

		SimpleAdapter headerAdapter = new SimpleAdapter(
				this, 
				headerData,
				R.layout.profile_schedule_list_header, 
				new String[] { "title" },
				new int[]{ R.id.title });
		View headerView = getLayoutInflater().inflate(R.layout.profile_schedule_list_header, listView, false);		
		adapter = new SectionListAdapter(listView, headerAdapter, sectionAdapters, headerView);
		listView.setHeader(headerView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String key="";
				// getAdapter turns the flat list position into a section index and a position
				// inside that section; the section is mapped back to its category key to fetch the
				// ScheduleInfo.
				SectionListAdapter.AdapterItem adapterItem = adapter.getAdapter(arg2);
				if (adapterItem.section == 0) {
					key = TAG0;
				} else if (adapterItem.section == 1) {
					key = TAG1;						
				} else if (adapterItem.section == 2) {
					key = TAG2;						
				} else if (adapterItem.section == 3) {
					key = TAG3;						
				}
				// The detail screen gets this same object through a static field rather than a
				// copy in the intent.
				DailyScheduleDetailActivity.scheduleInfo = datas.get(key).get(adapterItem.pos);
				Intent intent = new Intent(DailyScheduleActivity.this, DailyScheduleDetailActivity.class);
				intent.putExtra(DailyScheduleDetailActivity.DailyScheduleDetailType, DailyScheduleDetailActivity.DailyScheduleDetailModify);
				startActivity(intent);
			}
		});
		
		

		// Both the category button and the add tip reveal the hidden profileCategoryView.
		Button btCategory = (Button) findViewById(R.id.buttonCategory);
		btCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.profileCategoryView).setVisibility(
						View.VISIBLE);
			}
		});
		
		imageViewTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.profileCategoryView).setVisibility(
						View.VISIBLE);
			}
		});
		
		
		s_instance=this;
	}
	
	/**
	 * Reloads every future schedule from the database, then refreshes the display lists, the
	 * visibility of the header views and the countdown.
	 */
	public void initData()
	{
		// The first call creates the four category lists; later calls clear them in place.
		if(datas.size()==0)
		{
			datas.put(TAG0, new ArrayList<Utils.ScheduleInfo>());
			datas.put(TAG1, new ArrayList<Utils.ScheduleInfo>());
			datas.put(TAG2, new ArrayList<Utils.ScheduleInfo>());
			datas.put(TAG3, new ArrayList<Utils.ScheduleInfo>());
		}else
		{
			datas.get(TAG0).clear();
			datas.get(TAG1).clear();
			datas.get(TAG2).clear();
			datas.get(TAG3).clear();			
		}

		boolean bData=false;
		topScheduleInfo=null;
		DBHelper dbHelper = new DBHelper(this, DBHelper.DAILYSCHEDULE+".db");
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// only schedules that are still in the future
		Cursor cursor = database.query(DBHelper.DAILYSCHEDULE, new String[]{"name", "time", "category", "message", "top", "timeindex","_id"}, "time > " + (new Date()).getTime(), null, null, null, "time desc");
		// Rows arrive latest time first, so last ends as the nearest upcoming schedule: times
		// 9:00, 8:00 and 7:00 leave last at 7:00. If several rows are pinned, the one read last,
		// the nearest, becomes topScheduleInfo.
		Utils.ScheduleInfo item,last=null;
		while (cursor.moveToNext())
		{
			item = new Utils.ScheduleInfo();
			item.name = cursor.getString(0);
			item.date = new Date(cursor.getLong(1));
			item.category = cursor.getString(2);
			item.message = cursor.getString(3);
			// Any positive stored value counts as pinned; the save methods write 1 or 0.
			item.top = cursor.getInt(4)>0;
			item.index = cursor.getInt(5);
			item.sID = cursor.getInt(6);

			datas.get(item.category).add(item);
			bData=true;
			if(item.top)
			{
				topScheduleInfo = item;
			}
			last=item;
		}
		// without a pinned schedule the nearest one is shown on top
		if(topScheduleInfo==null)
			topScheduleInfo=last;
		
		
		cursor.close();
		database.close();
		
		// Skipped on the first call from onCreate, when sectionDatas is still empty; afterwards
		// each adapter's list is refilled from datas.
		if(sectionDatas.size()>0)
		{
			Iterator<Map.Entry<String, ArrayList<Utils.ScheduleInfo>>> iter = datas.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<Utils.ScheduleInfo>> entry = iter.next();
				String key = entry.getKey();
				ArrayList<Utils.ScheduleInfo> val = entry.getValue();

				ArrayList<Map<String, String>> data = sectionDatas.get(key);
				data.clear();
				for (Utils.ScheduleInfo i : val) {
					data.add(i.getMap());
				}
			}
		}
		
		if(adapter!=null)
		{
			adapter.notifyDataSetChanged();
		}
		
		// With no future schedule the countdown views are hidden and only the add tip shows;
		// otherwise the reverse.
		imageView1.setVisibility((bData)?View.VISIBLE:View.INVISIBLE);
		imageView2.setVisibility((bData)?View.VISIBLE:View.INVISIBLE);
		textView1.setVisibility((bData)?View.VISIBLE:View.INVISIBLE);
		textView2.setVisibility((bData)?View.VISIBLE:View.INVISIBLE);
		textView3.setVisibility((bData)?View.VISIBLE:View.INVISIBLE);
		textView4.setVisibility((bData)?View.VISIBLE:View.INVISIBLE);
		imageViewTip.setVisibility((bData)?View.INVISIBLE:View.VISIBLE);
		
		initTop();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so changes saved from the detail screen show up;
		// on first start this runs right after onCreate's own call.
		initData();
	}
	
	/**
	 * Inserts the schedule, reads back the largest _id as its sID, appends it to both in-memory
	 * lists and, when a reminder index is set, registers a local notification.
	 */
	public void thisaddSchedule(Utils.ScheduleInfo v)
	{
		DBHelper dbHelper = new DBHelper(s_instance, DBHelper.DAILYSCHEDULE+".db");
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", v.name);
		values.put("time", v.date.getTime());
		values.put("category", v.category);
		values.put("message", v.message);
		values.put("top", v.top ? 1 : 0);
		values.put("timeindex", v.index);
		database.insert(DBHelper.DAILYSCHEDULE, null, values);
		Cursor cursor = database.query(DBHelper.DAILYSCHEDULE, new String[]{"max(_id)"}, null, null, null, null, null);
		cursor.moveToNext();
		v.sID = cursor.getLong(0);
		cursor.close();

		database.close();
		Log.v("ScheduleInfo ID",""+v.sID);
		
		s_instance.datas.get(v.category).add(v);
		s_instance.sectionDatas.get(v.category).add(v.getMap());
		
		// Only one schedule stays pinned: the one pinned before is saved unpinned.
		if(v.top && topScheduleInfo!=null && topScheduleInfo.top)
		{
			// The recursive update saves the old pinned schedule with top cleared; that schedule
			// is now unpinned, so its own pin check does not fire again.
			topScheduleInfo.top=false;
			thisupdateSchedule(topScheduleInfo);
		}
		
		// A negative index means no reminder. Otherwise the notification is set
		// ProfileSelectActivity.times[index] milliseconds before the schedule time, e.g. an offset
		// of 3600000 before time T gives T minus one hour.
		if(v.index>=0)
		{
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("message", v.getMessget());
			params.put("time", v.date.getTime()-ProfileSelectActivity.times[v.index]);
			params.put("timeindex", v.index);
			LocalNotificationManager.getInstance(this).addLocalNotification(this, params, (int)v.getKey(), new Date(v.date.getTime()-ProfileSelectActivity.times[v.index]));
		}
	}
	/**
	 * Entry point for other screens; when no instance is alive nothing is written to the database.
	 */
	static public void addSchedule(Utils.ScheduleInfo v)
	{
		if(s_instance!=null)
		{
			s_instance.thisaddSchedule(v);
		}
	}
	/**
	 * Writes every field of v over the row with its sID; the in-memory lists are left as they are
	 * and get rebuilt by initData on the next resume.
	 */
	public void thisupdateSchedule(Utils.ScheduleInfo v)
	{
		DBHelper dbHelper = new DBHelper(s_instance, DBHelper.DAILYSCHEDULE+".db");
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("name", v.name);
		values.put("time", v.date.getTime());
		values.put("category", v.category);
		values.put("message", v.message);
		values.put("top", v.top ? 1 : 0);
		values.put("timeindex", v.index);
		database.update(DBHelper.DAILYSCHEDULE,values, "_id="+v.sID, null);
		
		database.close();
		v.getMap();
		
		// Only one schedule stays pinned: the one pinned before is saved unpinned.
		if(v.top && topScheduleInfo!=null && topScheduleInfo!=v && topScheduleInfo.top)
		{
			// The topScheduleInfo != v check keeps a newly pinned header schedule from unpinning
			// itself; the recursive call passes an unpinned schedule, so it stops after one level.
			topScheduleInfo.top=false;
			thisupdateSchedule(topScheduleInfo);
		}
	}
	static public void updateSchedule(Utils.ScheduleInfo v)
	{
		if(s_instance!=null)
		{
			s_instance.thisupdateSchedule(v);
		}
	}
	/**
	 * Deletes the row by sID and removes v from both lists; List.remove compares with equals, so
	 * the sectionDatas removal needs getMap() to return a map equal to the stored one.
	 */
	public void thisdeleteSchedule(Utils.ScheduleInfo v)
	{
		DBHelper dbHelper = new DBHelper(s_instance, DBHelper.DAILYSCHEDULE+".db");
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		database.delete(DBHelper.DAILYSCHEDULE,"_id="+v.sID, null);

		
		database.close();

		s_instance.datas.get(v.category).remove(v);
		s_instance.sectionDatas.get(v.category).remove(v.getMap());
	}
	static public void deleteSchedule(Utils.ScheduleInfo v)
	{
		if(s_instance!=null)
		{
			s_instance.thisdeleteSchedule(v);
		}
	}
	
	/**
	 * Fills the header with the top schedule's name, end date and remaining time; with no top
	 * schedule, or a time already past, the countdown texts keep their previous values.
	 */
	void initTop()
	{
		if(topScheduleInfo!=null)
		{
			textView1.setText("距离"+topScheduleInfo.name+"的时间还有");
			SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd EEEE");
			textView2.setText("结束日："+sDateFormat.format(topScheduleInfo.date));
			long time = ( topScheduleInfo.date.getTime()-(new Date()).getTime() )/1000;
			if(time>0)
			{
				// show the largest non-zero unit of the remaining time
				long s, m, h, d;
				// Seconds come from truncated milliseconds. For example, 90061 s splits into 1 s,
				// 1 min, 1 h and 1 day and shows 1 with the day unit, while 3700 s gives 0 days, 1
				// h and shows 1 with the hour unit.
				s=time%60; time/=60;
				m=time%60; time/=60;
				h=time%24; time/=24;
				d=time;
				TextView textViewTime,textViewDay;
				textViewTime=(TextView)findViewById(R.id.textViewExamTime);
				textViewDay=(TextView)findViewById(R.id.textViewDay);
				if(d>0)
				{
					textViewTime.setText(""+d);
					textViewDay.setText("天");
				}else
				if(h>0)
				{
					textViewTime.setText(""+h);
					textViewDay.setText("时");
				}else
				if(m>0)
				{
					textViewTime.setText(""+m);
					textViewDay.setText("分");
				}else
				{
					textViewTime.setText(""+s);
					textViewDay.setText("秒");
				}
			}
		}
	}
	
	@Override  
    protected void onDestroy() {  
        // Clearing the static reference makes later add, update and delete calls no-ops instead of
        // acting on a destroyed activity.
        s_instance = null;  
        super.onDestroy();  
    } 
	
}
