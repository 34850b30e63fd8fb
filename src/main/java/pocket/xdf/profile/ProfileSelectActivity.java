/*
 * Shows a list of reminder offsets and records the tapped row in the static select, which indexes
 * both strings and times. The screen closes on a tap or on the back button.
 */
package pocket.xdf.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pocket.xdf.R;

public class ProfileSelectActivity  extends Activity{
	
	/**
	 * Static, so the chosen index outlives the activity. It is the only way this screen passes
	 * back its result, and it also sets which row is pre-checked the next time.
	 */
	public static int select =0;
	public static String[] strings = {
		"事件发生时","5分钟前","15分钟前",
		"30分钟前","1小时前","2小时前","1天前"};
	/**
	 * Offsets in milliseconds, matched by index to strings; for example, index 1 is 1000*60*5 =
	 * 300000 ms, five minutes.
	 */
	public static long[] times = {0,1000*60*5,1000*60*15,
		1000*60*30,1000*60*60,1000*60*60*2,1000*60*60*24};
	public static String DailyScheduleDetailCategory = "category";
	
	ArrayAdapter<String> adapter;
	ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_select);
		
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		list = (ListView)findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,strings);
		list.setAdapter(adapter);
		// Re-checks the row picked last time, so the list opens showing the current choice.
		list.setItemChecked(select, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				select = position;
				finish();
			}
		});
	}

}
