/*
 * Shows a fixed list of seven order-related entries and opens a different screen for each tapped
 * position. Each entry is a one-key map, so a SimpleAdapter can bind its "name" value into the
 * row's name view. The back button finishes the activity.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import pocket.xdf.R;

public class MyOrderActivity  extends Activity {
	SimpleAdapter simpleAdapter;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		
	    findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.listView);
		
		// The order of this array sets the positions that the click switch below relies on.
		// Reordering or inserting entries means renumbering the cases to match.
		String[] classs = { "已完成订单", "未完成订单", "常用学员管理","配送地址管理","转班","退班","转、退班记录" };
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < classs.length; i++) {
			String course_name = classs[i];
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("name", course_name);
			data.add(item);
		}
		// The from-key "name" must match the key put into each map. It binds that value to
		// R.id.name in the row layout.
		simpleAdapter = new SimpleAdapter(this, data,
				R.layout.b2c_myorder_listitem, new String[] { "name",
						 },
				new int[] { R.id.name,  });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position is the index of the tapped row, so it matches the index into classs.
				switch (position) {
				case 0:
					Intent intentComplete = new Intent(MyOrderActivity.this,
							CompleteOrderActivity.class);
					startActivity(intentComplete);
					break;
				case 1:
					Intent intentUnComplete = new Intent(MyOrderActivity.this,
							UnCompleteOrderActivity.class);
					startActivity(intentUnComplete);

					break;
				case 2:
					Intent intentStuMng = new Intent(MyOrderActivity.this,
							StudentMgrActivity.class);
					startActivity(intentStuMng);
					break;
				case 3:
					Intent intentAddressMng = new Intent(MyOrderActivity.this,
							AddressMgrActivity.class);
					startActivity(intentAddressMng);

					break;
				// Positions 4 and 5 open the same screen. The position itself, 4 or 5, is passed
				// as the "type" extra so that screen can tell which entry was chosen.
				case 4:
				case 5:
					Intent intentSchool = new Intent(MyOrderActivity.this,
							ChangeClassActivity.class);
					intentSchool.putExtra("type", position);
					startActivity(intentSchool);
					break;
				case 6:
					Intent intentStudy = new Intent(MyOrderActivity.this,
							ApplayListActivity.class);
					startActivity(intentStudy);
					break;
				// Any position outside 0–6 does nothing.
				default:
					break;
				}
			}
		});
	}
	
}
