/*
 * Lists spoken courses from the network a page of eight at a time, loads the next page when the
 * list comes to rest at its end, and opens SpokenDetailActivity for a tapped course. ReqData and
 * the shake handler share mwaintingDialog as a busy flag. Either one starts a request only when no
 * progress dialog is up, and its callback dismisses and clears the dialog, so only one request
 * runs at a time. Shaking the device fetches a single course and opens it, but only between
 * onResume and onPause. The login button hides once a user is logged in.
 */
package pocket.xdf.spoken;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pocket.xdf.R;
import pocket.xdf.userInfo.LoginDialog;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.ShakeListener;
import pocket.xdf.utility.Utils;

public class SpokenMainActivity extends Activity {
	ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String,Object>>();
	SimpleAdapter adapter;
	ListView spokenmainlist;
	JSONObject setDownloadCourse;
	Intent intent;
    ShakeListener shakeListener;
    NetWork.NetWorkGetSpokenCourseDetailByShake mGetCourseDetailByShake;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.spokenmain);
		
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// One Intent is reused for every list tap; each tap overwrites its class and its "course"
		// extra.
		intent = new Intent();
		
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginDialog dlg = new LoginDialog(SpokenMainActivity.this);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(Utils.GetUserInfo()!=null)
							findViewById(R.id.btnLogin).setVisibility(View.INVISIBLE);
					}
				});
				dlg.show();
			}
		});
		
		spokenmainlist = (ListView)findViewById(R.id.spokenmainlist);
		adapter = new SimpleAdapter(this, datas, R.layout.spokenmaincell, new String[]{"title"}, new int[]{R.id.spokentitle});
		spokenmainlist.setAdapter(adapter);
		loadingLayout = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadingappitem, null);
		// The footer sits at position datas.size(), right after the last course.
		spokenmainlist.addFooterView(loadingLayout);
		// load the next page once the list has been scrolled to its end
		spokenmainlist.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// lastItem counts the footer too: with 8 courses and rows 3 to 8 visible it is 3 +
				// 6 = 9, which is at least 8, so stopping there requests the next page unless mEnd
				// is set.
				if(lastItem >= datas.size() && !mEnd)
				{
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						loadingLayout.setVisibility(View.VISIBLE);
						ReqData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		
		spokenmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				// The loading footer has no course.
				if(arg2>=datas.size())
					return;
				intent.setClass(SpokenMainActivity.this, SpokenDetailActivity.class);
				intent.putExtra("course", datas.get(arg2));
				startActivity(intent);
			}
		});
		
		ReqData();
		shakeListener = new ShakeListener(this);
		shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			
			@Override
			public void onShake() 
			{
	   			// Skipped while any request is in flight, so repeated shakes start at most one
	   			// lookup at a time.
	   			if(mwaintingDialog == null)
	    			{
	    				mwaintingDialog = ProgressDialog.show(SpokenMainActivity.this, "数据请求", "请稍后...");
	    				NetWork.NetWorkGetSpokenCourseDetailByShake task = new NetWork.NetWorkGetSpokenCourseDetailByShake();
	    				task.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
	    					
	    					@Override
	    					public void onFinished(NetWork.NewWorkTask task) {
	    						mwaintingDialog.dismiss();
	    						mwaintingDialog = null;
	    						// Only a code of 1 opens the course; any other result just closes
	    						// the dialog.
	    						if(task.mCode==1)
	    						{
	    							NetWork.NetWorkGetSpokenCourseDetailByShake t = (NetWork.NetWorkGetSpokenCourseDetailByShake)task;
	    							Intent intent = new Intent(SpokenMainActivity.this, SpokenDetailActivity.class);
	    							// The map carries the same "courseid" and "title" keys as list
	    							// rows, so SpokenDetailActivity gets the same shape from
	    							// either path.
	    							HashMap<String, Object> map = new HashMap<String, Object>();
		    						map.put("courseid", t.courseInfo.courseID);
		    						map.put("title", t.courseInfo.title);
		    						intent.putExtra("course", map);
	    							startActivity(intent);
	    						}
	    					}
	    				});
	    				task.execute();
	    			}
			}
		});
	}
	
	NetWork.NetWorkGetSpokenCourse m_GetSpokenCourse;
	ProgressDialog mwaintingDialog;
	int lastItem;
	boolean mEnd = false;
	/**
	 * Page size; a reply shorter than this marks the end of the list.
	 */
	static int REQDATAONCE = 8;
	View loadingLayout;
	/**
	 * When true, the next successful page replaces the list instead of extending it.
	 */
	boolean reloading = false;
	void ReqData()
	{
		if(mwaintingDialog == null)
		{
			mwaintingDialog = ProgressDialog.show(this, "数据请求", "请稍后...");
			m_GetSpokenCourse = new NetWork.NetWorkGetSpokenCourse();
			m_GetSpokenCourse.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() 
			{
				
				@Override
				public void onFinished(NetWork.NewWorkTask task) 
				{
					if(mwaintingDialog != null)
					{
						mwaintingDialog.dismiss();
						mwaintingDialog = null;
					}
					if(m_GetSpokenCourse.mCode == 1)
					{
						if(reloading)
						{
							datas.clear();
							reloading = false;
						}
						if(m_GetSpokenCourse.datas !=null)
						{
							// For example, 5 courses returned for a request of 8 sets mEnd, so
							// reaching the end no longer asks for more; a full 8 keeps paging on.
							if(m_GetSpokenCourse.datas.size() < REQDATAONCE)
							{
								mEnd = true;
							}
							else
								mEnd = false;

							for (int i = 0; i < m_GetSpokenCourse.datas.size(); i++) 
							{
								Utils.SpokenCourseInfo info = (Utils.SpokenCourseInfo) m_GetSpokenCourse.datas.get(i);
								HashMap<String, Object> tmp = new HashMap<String, Object>();
								tmp.put("courseid", info.courseID);
								tmp.put("title", info.title);
								
								datas.add(tmp);
							}
							
							adapter.notifyDataSetChanged();
						if(spokenmainlist.getFooterViewsCount()>0)
							loadingLayout.setVisibility(View.INVISIBLE);
						} else {
							// A reply with no data list also ends paging.
							mEnd = true;
						}
					}
					else if(task.mCode == -2 || task.mCode == -1)
					Toast.makeText(SpokenMainActivity.this, "您的网络连接不可用", Toast.LENGTH_SHORT).show();
				}
			});
			
			// page after the last course already shown
			if(datas.size()>0)
				m_GetSpokenCourse.maxID = Long.valueOf(datas.get(datas.size()-1).get("courseid").toString());
			// On the first call datas is empty, so maxID keeps the task's own default and only
			// count is set.
			m_GetSpokenCourse.count = REQDATAONCE;
			
			m_GetSpokenCourse.execute();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Utils.GetUserInfo()!=null)
			findViewById(R.id.btnLogin).setVisibility(View.INVISIBLE);
		
		// Started here and stopped in onPause, so shakes are acted on only while this screen is in
		// front.
		shakeListener.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		shakeListener.stop();
	}
}
