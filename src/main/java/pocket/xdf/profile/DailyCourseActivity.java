/*
 * Shows class schedules either as a month calendar with a list for the selected day, or as a
 * single-day list. Both views are fed from one map of date string to lessons. requestData fetches
 * the range between the calendar's first and last dates and merges the result into mCalDatas. It
 * then redraws the calendar, whose cell dots are lesson counts from that map, and rebuilds the
 * list through changeList. Tapping a list row passes the matching lesson through
 * DailyCourseDetailActivity's static field and opens that screen.
 */
package pocket.xdf.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.CalendarView;
import pocket.xdf.utility.Cell;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class DailyCourseActivity extends Activity {
	CalendarView mCalendarView;
	TextView textViewDate;
	ListView listViewDay;
	ListView listViewMonth;
	/**
	 * Row maps built by changeList. Both list views share one adapter over this list, so row
	 * positions line up with the selected date's lesson list.
	 */
	ArrayList<Map<String ,Object>> mDatas  = new ArrayList<Map<String,Object>>();
	DailyCourseAdapter mAdapter;
	Handler mHandler = new Handler();  
	ProgressDialog mWaitingDialog;
	/**
	 * Lessons keyed by the calendar's date string. putAll in requestData adds or replaces days and
	 * nothing removes them, so months already fetched stay cached.
	 */
	HashMap<String, ArrayList<Utils.ClassInfo>> mCalDatas = new HashMap<String, ArrayList<Utils.ClassInfo>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailycourse);

		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		textViewDate = (TextView)findViewById(R.id.textViewDate);
		listViewDay = (ListView)findViewById(R.id.listViewDay);
		listViewDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position arg2 indexes straight into the selected date's lessons. This
				// works because changeList adds one row per lesson, in the same order.
				ArrayList<Utils.ClassInfo> info = mCalDatas.get(mCalendarView.getDateString());
				DailyCourseDetailActivity.classInfo = info.get(arg2);
				Intent intent = new Intent(DailyCourseActivity.this, DailyCourseDetailActivity.class); 
		    	DailyCourseActivity.this.startActivity(intent);
			}
			
			
		});
		listViewMonth = (ListView)findViewById(R.id.listViewMonth);
		listViewMonth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ArrayList<Utils.ClassInfo> info = mCalDatas.get(mCalendarView.getDateString());
				DailyCourseDetailActivity.classInfo = info.get(arg2);
				Intent intent = new Intent(DailyCourseActivity.this, DailyCourseDetailActivity.class); 
		    	DailyCourseActivity.this.startActivity(intent);
				
			}});
		
		mCalendarView = (CalendarView)findViewById(R.id.calendar);

		// Set to INVISIBLE first so that changeType, which toggles, switches into the month view
		// at start-up.
		mCalendarView.setVisibility(View.INVISIBLE);
		changeType();
		
		mCalendarView.setOnCellTouchListener(new CalendarView.OnCellTouchListener() {
			public void onTouch(Cell cell) {

				// When IsPreviousMonth or IsNextMonth holds for the cell, the calendar pages and
				// then changeText and requestData run. Any other cell only rebuilds the list and
				// returns early, skipping both.
				if (mCalendarView.IsPreviousMonth(cell))
				{
					mCalendarView.previousMonth();
				}
				else if (mCalendarView.IsNextMonth(cell))
				{
					mCalendarView.nextMonth();
				}
				else
				{
					// changeList is posted rather than called directly, so the rebuild runs on a
					// later pass of the main thread's queue, after this touch callback returns.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							changeList();
						}
					});
					return;
				}
				
				changeText();
				requestData();
			}
		});
		
		mCalendarView.setOnCellDotListener(new CalendarView.OnGetCellDotListener() {
			
			@Override
			public int onCellDot(Cell cell) {
				
				// The dot count for a cell is the number of cached lessons on its date. It is 0 if
				// that date has not been fetched or has no lessons.
				ArrayList<Utils.ClassInfo> info = mCalDatas.get(cell.getDateString());
				if (info != null){
					return info.size();
				}
				
				
				return 0;
			}
		});
		
		
		mAdapter = new DailyCourseAdapter(this,
				mDatas,
				R.layout.profile_month_list_item,
				new String[]{"time","name","classname","classcode","address", "student"},
				new int[]{R.id.time,R.id.name,R.id.classname,R.id.classcode,R.id.address, R.id.student});
		listViewDay.setAdapter(mAdapter);
		listViewMonth.setAdapter(mAdapter);
		
		findViewById(R.id.buttonLeft).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				// In month view the arrow pages a month and refetches. Otherwise it shifts the
				// Calendar from getDate by 24 × 60 × 60 × 1000 = 86,400,000 ms and only refreshes
				// the heading.
				if (mCalendarView.getVisibility() == View.VISIBLE)
				{
					mCalendarView.previousMonth();
					requestData();
					changeText();
				}
				else
				{
					Calendar calendar = mCalendarView.getDate();
					calendar.setTimeInMillis(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000);
					changeText();
				}
			}});
		
		findViewById(R.id.buttonRight).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				if (mCalendarView.getVisibility() == View.VISIBLE)
				{
					mCalendarView.nextMonth();
					requestData();
					changeText();
				}
				else
				{
					Calendar calendar = mCalendarView.getDate();
					calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 60 * 60 * 1000);
					changeText();
				}
			}});
		
		requestData();
		changeText();
	}

	
	/**
	 * Toggles, based on the calendar's current visibility, between month view (calendar plus month
	 * list) and day view (day list only), then refreshes the heading. Entering month view
	 * reapplies the calendar's own date through setTimeInMillis.
	 */
	private void changeType()
	{
		if (mCalendarView.getVisibility() == View.VISIBLE)
		{

			mCalendarView.setVisibility(View.INVISIBLE);
			listViewMonth.setVisibility(View.INVISIBLE);
			listViewDay.setVisibility(View.VISIBLE);
		}
		else
		{
			mCalendarView.setVisibility(View.VISIBLE);
			listViewMonth.setVisibility(View.VISIBLE);
			listViewDay.setVisibility(View.INVISIBLE);
			mCalendarView.setTimeInMillis(mCalendarView.getDate().getTimeInMillis());
		}
		
		changeText();
	}

	
	/**
	 * In month view, 1 is added to getMonth, so a value of 0 shows as month 1. In day view the
	 * full date plus weekday name is formatted from getDate.
	 */
	private void changeText()
	{
		
		if (mCalendarView.getVisibility() == View.VISIBLE)
		{
			textViewDate.setText(new StringBuilder().append(mCalendarView.getYear()).append("年").append(mCalendarView.getMonth() + 1).append("月").toString());
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd EEEE");
			textViewDate.setText(sdf.format(new Date(mCalendarView.getDate().getTimeInMillis())));
		}
		
	}
	
	/**
	 * Rebuilds the row maps for the selected date. Each lesson gives one row with an "HH:mm—HH:mm"
	 * time range (e.g. 08:30—10:00) and prefixed name, class code, class name and address. The
	 * student entry is empty when the lesson has no student names. With no lessons the list is
	 * just cleared. notifyDataSetChanged updates both list views because they share the adapter.
	 */
	private void changeList()
	{
		mDatas.clear();
		
		ArrayList<Utils.ClassInfo> info = mCalDatas.get(mCalendarView.getDateString());
		if (info != null && info.size() > 0){
			for (Utils.ClassInfo classInfo : info) {
				String time1 ="";
		        SimpleDateFormat   formatter   =   new   SimpleDateFormat("HH:mm");   
		        time1   =   formatter.format(classInfo.beginDate);  
		        String time2 ="";  
		        SimpleDateFormat   formatter2   =   new   SimpleDateFormat("HH:mm");   
		        time2   +=   formatter2.format(classInfo.endData);  
				Map<String,Object>  maps = new HashMap<String, Object>();
				maps.put("time", time1 + "—" + time2);
				maps.put("name", "课程：" + classInfo.name);
				maps.put("classcode", "班号：" + classInfo.ClassCode);
				maps.put("classname", "班名：" + classInfo.ClassName);
				maps.put("address", "地点：" + classInfo.address);
				if (classInfo.StudentNames != null && classInfo.StudentNames.length() > 0){
					maps.put("student", "学员：" + classInfo.StudentNames);
				}
				else
				{
					maps.put("student", "");
				}
				
				mDatas.add(maps);
			}
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
	private void requestData()
	{
		
		// A non-null dialog means a request is still running, so further calls return without
		// fetching until the finish listener clears the field.
		if (mWaitingDialog == null){
			mWaitingDialog = ProgressDialog.show(DailyCourseActivity.this,"数据请求","请稍后...",true, false);
			NetWork.NetWorkGetScheduleInfo task = new NetWork.NetWorkGetScheduleInfo();
			task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// Merging rather than replacing keeps earlier months' lessons. invalidate lets
					// the calendar redraw its dots from the new data, and changeList refreshes the
					// selected day.
					mCalDatas.putAll(((NetWork.NetWorkGetScheduleInfo)task).datas);
					Log.v("mCalDatas",String.valueOf(mCalDatas.size()));
					mCalendarView.invalidate();
					changeList();
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}
			});
			
			if (mCalendarView.getVisibility() == View.VISIBLE){
				task.execute(mCalendarView.getFirstDate(),mCalendarView.getLastDate());
			}
			else
			{
				task.execute(mCalendarView.getFirstDate(),mCalendarView.getLastDate());
			}
		}
	}
	
	/**
	 * Adds per-row visibility on top of SimpleAdapter's binding: the student line is set to GONE
	 * when the lesson at that position has no student names, so the empty label takes no space.
	 */
	class DailyCourseAdapter extends SimpleAdapter {

		public DailyCourseAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position,convertView,parent);
			
			ArrayList<Utils.ClassInfo> info = mCalDatas.get(mCalendarView.getDateString());
			// The bounds check leaves the view's student line as bound when the selected date has
			// fewer lessons than the position.
			if (info != null && position < info.size()){
				Utils.ClassInfo classInfo = info.get(position);
				if (classInfo.StudentNames == null || classInfo.StudentNames.length() <= 0){
					view.findViewById(R.id.student).setVisibility(View.GONE);
				}
				else
				{
					view.findViewById(R.id.student).setVisibility(View.VISIBLE);
				}
			}
			
			return view;
		}
		
	}
	
	
}
