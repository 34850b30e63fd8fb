/*
 * Settings screen with three switches saved to the "setting" preferences, plus rows that open the
 * city and identity screens. Switch states load in onCreate with a default of true. Every switch
 * click writes all three states back. onResume re-reads the city and role labels from Utils, so
 * they are refreshed each time the user returns from those screens.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import pocket.xdf.IdentityActivity;
import pocket.xdf.R;
import pocket.xdf.b2c.CurrentAreaActivity;
import pocket.xdf.utility.Utils;

public class SettingActivity extends Activity implements View.OnClickListener{
	CheckBox checkBox1;
	CheckBox checkBox2;
	CheckBox checkBox3;
	TextView textView;
	TextView textViewRole;
	boolean remindClass;
	boolean remindSchedule;
	boolean autoCheckUpdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingmore);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SharedPreferences sharedPreferences=getSharedPreferences("setting", MODE_PRIVATE);
		// Keys b1, b2 and b3 hold the class reminder, schedule reminder and automatic update
		// check; a missing key reads as true.
		remindClass=sharedPreferences.getBoolean("b1",true);
		remindSchedule=sharedPreferences.getBoolean("b2",true);
		autoCheckUpdate=sharedPreferences.getBoolean("b3",true);
		checkBox1=(CheckBox) findViewById(R.id.textview_location_class_check);
		checkBox2=(CheckBox) findViewById(R.id.textview_location_schedule_check);
		checkBox3=(CheckBox) findViewById(R.id.textview_location_checkupdate_check);
		checkBox1.setChecked(remindClass);
		checkBox2.setChecked(remindSchedule);
		checkBox3.setChecked(autoCheckUpdate);
		checkBox1.setOnClickListener(this);
		checkBox2.setOnClickListener(this);
		checkBox3.setOnClickListener(this);
		textView=(TextView) findViewById(R.id.settinglbsset_city_result);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this,CurrentAreaActivity.class);
		        startActivity(intent);
					
			}
		});
		textViewRole=(TextView) findViewById(R.id.settingrole);
		textViewRole.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SettingActivity.this,IdentityActivity.class);
		        startActivity(intent);
					}
					});
	}
	@Override
	public void onClick(View v) {
		// One shared handler for all three checkboxes writes every state, not only the clicked
		// one; commit saves synchronously before returning.
		SharedPreferences sharedPreferences=getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor editor= sharedPreferences.edit();
		editor.putBoolean("b1", checkBox1.isChecked());
		editor.putBoolean("b2", checkBox2.isChecked());
		editor.putBoolean("b3", checkBox3.isChecked());
		editor.commit();
	}
	@Override
	protected void onResume() {
		super.onResume();
		textView.setText(Utils.cityName);
		int role=0;
		// Without a user record the role comes from Utils.identity; otherwise it comes from the
		// user's own identity field.
		if(Utils.GetUserInfo()==null){
			role=Utils.identity;
		}
		else{
			role=Utils.GetUserInfo().identity;
		}
		// Roles 1 to 4 map to middle school student, university student, working professional and
		// teacher labels; any other value leaves the label as it was.
		switch(role){
		case 1:
			   textViewRole.setText("中学生");
			   break;
		case 2:
		       textViewRole.setText("大学生");
		       break;
		case 3:
			   textViewRole.setText("在职人士");
		       break;
		case 4:
			   textViewRole.setText("新东方老师");
		       break;
		}
	}
}
