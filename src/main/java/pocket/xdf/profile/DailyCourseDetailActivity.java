/*
 * Shows one lesson handed over in the static classInfo and lets the user keep a remark and a
 * reminder for it in a local SQLite table. onCreate loads the stored row whose key is the lesson's
 * unique code into classInfo and the form. The reminder lead comes from ProfileSelectActivity's
 * shared select index and its times and strings arrays; the alarm text opens that screen, and
 * onResume reads the index again. The back button saves: it drops any old row and notification,
 * inserts a new row when there is a remark or reminder, and schedules a local notification at
 * begin time minus the lead.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.LocalNotificationManager;
import pocket.xdf.utility.Utils;

public class DailyCourseDetailActivity extends Activity{
	/**
	 * Callers must set this before starting the activity; without it the screen closes.
	 */
	public static Utils.ClassInfo classInfo;
	public static String DailyScheduleDetailCategory="category";
	 int type;
	 TextView textView1;
	 TextView textView2;
	 TextView textView3;
	 EditText editText4;
	 CheckBox checkBox5;
	 TextView textView6;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailyscoursedetail);
		// After the process was killed the static lesson is gone; the timetable hands it over again.
		if (classInfo == null) {
			finish();
			return;
		}
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Leaving the screen is the save step. It is refused, and the screen stays open,
				// if a reminder is on whose time (the chosen lead before the class) has passed.
				if (checkBox5.isChecked() && classInfo.beginDate.getTime() - ProfileSelectActivity.times[ProfileSelectActivity.select] < new Date().getTime())
				{
					Toast.makeText(DailyCourseDetailActivity.this, "不能设置比当前时间小的提醒时间", Toast.LENGTH_SHORT).show();
				}
				else
				{
					
					// drop the stored remark and reminder before saving the new state
					if (classInfo.sID > 0)
					{
						// The row is deleted by its _id and the notification by getKey cast to
						// int. classInfo is then reset to sID 0, an empty message and index -1, so
						// a save with neither remark nor reminder leaves nothing stored.
						DBHelper dbHelper = new DBHelper(DailyCourseDetailActivity.this, DBHelper.DAILYCOURSE + ".db");
						SQLiteDatabase db= dbHelper.getWritableDatabase();
						db.delete(DBHelper. DAILYCOURSE, "_id=" + classInfo.sID , null);
                        db.close();
                        
                        LocalNotificationManager.getInstance(DailyCourseDetailActivity.this).removeLocalNotification(DailyCourseDetailActivity.this, (int)classInfo.getKey());
                        classInfo.sID = 0;
                        classInfo.message = "";
                        classInfo.index = -1;
		    		}	
					
					// A row is written only for a non-blank remark or a ticked reminder. index
					// stays -1 when the box is unticked, which skips the notification below.
					if (editText4.getText().toString().trim().length() > 0 || checkBox5.isChecked())
					{
			    		if (checkBox5.isChecked()){
					          
			    			classInfo.index = ProfileSelectActivity.select;
				        }
						
						classInfo.message = editText4.getText().toString();
			    		DBHelper dbHelper = new DBHelper(DailyCourseDetailActivity.this, DBHelper.DAILYCOURSE + ".db");
					
					
						SQLiteDatabase db= dbHelper.getWritableDatabase();
					                	
						ContentValues values=new ContentValues();
							    	          // key is the lesson's unique code, matched by the
							    	          // lookup in onCreate. message is the untrimmed
							    	          // remark, and timeindex is the lead index or -1.
							    	          values.put("key",classInfo.getUniCode() );
							    	          values.put("message",classInfo.message);
							    	          values.put("timeindex",classInfo.index);

							    	          db.insert(DBHelper. DAILYCOURSE, null, values);
				
						// The new row's id is read back as max(_id) over the table, the largest id
						// present after the insert. The aggregate query yields a single row.
						Cursor   cursor	  = db.query( DBHelper. DAILYCOURSE,new String[]{"max(_id)"},null, null, null, null, null);
						while(cursor.moveToNext()){
							classInfo.sID = cursor.getLong(0);
						}
						cursor.close();
				               
								    	         
						db.close();
						Log.v("classInfo ID",String.valueOf(classInfo.sID));
						// The notification fires at begin time minus the chosen lead. For example,
						// a 10:00 lesson with a 1,800,000 ms lead fires at 09:30. It is keyed by
						// getKey, like the removal above.
						if (classInfo.index >= 0)
						{
							
					        HashMap<String, Object> eventInfo = new HashMap<String, Object>();
					        
					        eventInfo.put("message", classInfo.getMessget());
					        eventInfo.put("time" , classInfo.beginDate.getTime() - ProfileSelectActivity.times[classInfo.index]);
				            eventInfo.put("timeindex" , classInfo.index);
					        
					        LocalNotificationManager.getInstance(DailyCourseDetailActivity.this).addLocalNotification(DailyCourseDetailActivity.this, eventInfo, 
					        		(int)classInfo.getKey(), new Date(classInfo.beginDate.getTime()  - ProfileSelectActivity.times[classInfo.index]));
						}
						
					}
					finish();
				}
				
			}
		});
		
		((TextView)findViewById(R.id.editTextClassName)).setText(classInfo.ClassName);
		((TextView)findViewById(R.id.editClassCode)).setText(classInfo.ClassCode);

		 textView1 = (TextView)findViewById(R.id.editTextName);
		 textView2 = (TextView)findViewById(R.id.textViewTime);
		 textView3 = (TextView)findViewById(R.id.textViewAddress);
		 editText4 = (EditText)findViewById(R.id.editTextRemark);
		 checkBox5 = (CheckBox)findViewById(R.id.checkAlarm);
		 textView6 = (TextView)findViewById(R.id.textViewAlarmTimeContent);
		 
		
		 
	        
	        // Ticking the box shows the label for the current shared select index, and unticking
	        // clears it. What is saved is decided only on the back press.
	        checkBox5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (checkBox5.isChecked()){
					          
						textView6.setText(ProfileSelectActivity.strings[ProfileSelectActivity.select]);
				        }
					else
					{
						textView6.setText("");
					}
				}
			});
	        
		
		
		DBHelper dbHelper = new DBHelper(this, DBHelper.DAILYCOURSE + ".db");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Only the first row matching the lesson's unique code is read. Its message, index and _id
		// overwrite the values in classInfo.
		Cursor cursor =  db.query(DBHelper.DAILYCOURSE, new String[]{"message","timeindex" ,"_id"}, "key = ?", new String[]{String.valueOf(classInfo.getUniCode())}, null, null, null);
		if(cursor.moveToNext()){
			classInfo.message = cursor.getString(0);
			classInfo.index = cursor.getInt(1);
			classInfo.sID = cursor.getInt(2);
		}
		cursor.close();
		db.close();
		
		 textView1.setText(classInfo.name);
		 SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 textView2.setText(simple.format(classInfo.beginDate));
		 textView3.setText(classInfo.address);
	    	
	    	    		
  		// An sID above 0 marks a stored row. Its index also sets the shared select index, so the
  		// label and ProfileSelectActivity start from the saved lead.
  		if (classInfo.sID > 0)
		{
  			editText4.setText(classInfo.message);
  			checkBox5.setChecked(classInfo.index >= 0);
  			if (checkBox5.isChecked()){
  				
  				ProfileSelectActivity.select = classInfo.index;
  				textView6.setText(ProfileSelectActivity.strings[ProfileSelectActivity.select]);
		        }
		}	
		
        // The lead picker opens only while the reminder is ticked. The choice comes back through
        // ProfileSelectActivity.select, which onResume displays.
        findViewById(R.id.textViewAlarmTimeContent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkBox5.isChecked()){
					Intent intent = new Intent(DailyCourseDetailActivity.this, ProfileSelectActivity.class); 
			    	DailyCourseDetailActivity.this.startActivity(intent);
		        }
				
			}
		});
        
        // Without student names, both the value and its caption are removed from the layout.
        if (classInfo.StudentNames != null && classInfo.StudentNames.length() > 0)
        {
        	((TextView)findViewById(R.id.textViewStudent)).setText(classInfo.StudentNames);
        }
        else
        {
        	findViewById(R.id.textViewStudent).setVisibility(View.GONE);
        	findViewById(R.id.textViewStudentPre).setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on return from the picker, so the label follows a new select value while
		// the box is ticked.
		if (checkBox5.isChecked()){
	          
			textView6.setText(ProfileSelectActivity.strings[ProfileSelectActivity.select]);
	        }
		else
		{
			textView6.setText("");
		}
	}
	
	
	
	
}
