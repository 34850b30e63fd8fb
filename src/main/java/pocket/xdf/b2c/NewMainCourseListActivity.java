/*
 * Lists the courses of the category passed in the starting Intent under "NewMainCategory". The
 * category's name becomes the title, and its ids are sent to a network task whose results fill the
 * list. Two lists are kept in the same order: infos holds the result objects and datas holds their
 * display maps. Because of that order, a tapped row index also indexes infos. Tapping a row hands
 * the matching object to ClassListActivity through a static field, then starts that screen.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class NewMainCourseListActivity extends Activity {
	Utils.NewMainCategory newMainCategory;//大类
	ListView listView;
	/**
	 * infos and datas are appended only together, in the task callback, which keeps each row index
	 * valid for both lists.
	 */
	ArrayList<Utils.SameClassInfo> infos = new ArrayList<Utils.SameClassInfo>();
	SimpleAdapter adapter;
	ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newmainb2ccourselist);
		// The title line below dereferences this, so starting the activity without the extra
		// throws NullPointerException.
		newMainCategory = (Utils.NewMainCategory) getIntent().getSerializableExtra("NewMainCategory");
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.nav_title)).setText(newMainCategory.name);
		listView=(ListView) findViewById(R.id.listView);
		
		adapter = new SimpleAdapter(	this,
				datas,
				R.layout.courselistitem,
				new String[] { "name", "level","price","intro","count" },
				new int[] { R.id.name, R.id.level,R.id.price,R.id.intro,R.id.count });
		
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The static field is set before startActivity, so it already holds the tapped
				// course when the new screen is created.
				ClassListActivity.sameClassInfo=infos.get(arg2);
				startActivity(new Intent(NewMainCourseListActivity.this,ClassListActivity.class));
				
			}
		});
		
		RequestData();
	}
	NetWork.NetWorkGetMainPageClassByCode mTask;
	private ProgressDialog mWaitingDialog;
	/**
	 * A non-null mWaitingDialog means a request is already running, so a second call does nothing.
	 * The dialog is indeterminate and cannot be cancelled, which blocks input until the callback
	 * dismisses it.
	 */
	private void RequestData()
	{
		if(mWaitingDialog==null)
		{
			mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...",
					true, false);
			mTask=new NetWork.NetWorkGetMainPageClassByCode();
			mTask.codes=newMainCategory.ids;
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// mCode 1 is treated as success. On any other code the list stays unchanged,
					// but the dialog is still dismissed.
					if(task.mCode==1)
					{
						ArrayList<Utils.SameClassInfo> ds=(ArrayList<Utils.SameClassInfo>) task.datas;
						infos.addAll(ds);
						for(int i=0;i<ds.size();i++)
						{
							Utils.SameClassInfo info=ds.get(i);
							HashMap<String, Object> item=new HashMap<String, Object>();
							item.put("name", info.name);
							item.put("level", info.studentLevel);
							item.put("intro", info.courseIntro);
							// The numeric price and count are stored as strings by appending "".
							item.put("price", info.minPrice+"");
							item.put("count", info.count+"");
							datas.add(item);		
						}
						// The adapter holds the same datas list, so this makes it reread the rows
						// just appended.
						adapter.notifyDataSetChanged();
					}
					mWaitingDialog.dismiss();
					// Clearing the field lets a later RequestData call start a new request.
					mWaitingDialog=null;
				}
			});
			mTask.execute();
		}
	}
}
