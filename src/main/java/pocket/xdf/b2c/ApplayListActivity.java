/*
 * Shows a paged list of applications and loads the next page when the user scrolls to the bottom.
 * RequestData works out the next page number from the rows already loaded. It appends each page to
 * two parallel lists: row maps for the text, and the adapter's applayInfos for per-row buttons.
 * mEnd stops paging after a short, empty or failed page, and the progress dialog allows only one
 * request at a time.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork.NetWorkGetApplayList;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.Utils.ApplayInfo;

public class ApplayListActivity extends Activity implements OnFinishedListener
{
	ListView listView;
	/**
	 * Must stay the same length and order as simpleAdapter.applayInfos, because the adapter reads
	 * both by position.
	 */
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
	ApplayListAdapter simpleAdapter;
	private View mLoadingView;
	ProgressDialog mWaitingDialog;
	NetWorkGetApplayList netWork;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_applay_list);

		findViewById(R.id.nav_back).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView);

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		mLoadingView =  inflater.inflate(R.layout.loadingappitem, null); 
		listView.addFooterView(mLoadingView);
		mLoadingView.setVisibility(View.INVISIBLE);

		listView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(!mEnd)
				{
					// With a footer added, getAdapter returns a wrapping adapter whose count
					// includes the footer. So count-1 is the footer row, and a load starts when it
					// is visible and scrolling has stopped.
					if(view.getLastVisiblePosition() == view.getAdapter().getCount()-1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						RequestData();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				
			}
		});
		simpleAdapter = new ApplayListAdapter(this, data, R.layout.b2c_applay_listitem, new String[]{"person","order","phone","status","reason","way","wayprice"}, new int[]{R.id.person,R.id.order,R.id.phone,R.id.status,R.id.reason,R.id.way,R.id.wayprice});
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				
			}
		});
		RequestData();
	}
	/**
	 * Once set it is never cleared in this class, so paging stops for the rest of this screen's
	 * life.
	 */
	private boolean mEnd = false;
	@SuppressWarnings("unchecked")
	private void RequestData()
	{
		if(mWaitingDialog == null)
		{
			mWaitingDialog = ProgressDialog.show(ApplayListActivity.this,"数据请求", "请稍后...",
					true, false);
			netWork = new NetWorkGetApplayList();
			netWork.setOnFinishedListener(new OnFinishedListener()		
			{
				@Override
				public void onFinished(NewWorkTask task)
				{
					if(netWork.mCode==1)
					{
						ArrayList<ApplayInfo> datas = (ArrayList<ApplayInfo>) task.datas;
						if(datas!=null && datas.size()>0)
						{
							// Infos are appended before their maps, keeping both lists aligned by
							// position.
							simpleAdapter.applayInfos.addAll(datas);
							for(ApplayInfo info:datas)
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("person", info.ApplyPerson);
								map.put("order", info.OrderCode);
								map.put("phone",info.ApplyPersonPhone);
								// Only the first status entry is shown. The status, way and
								// wayprice keys are left out of the map when their source is
								// missing.
								if(info.status!=null && info.status.size()>0)
								{
									map.put("status", info.status.get(0).StateName);
								}
								map.put("reason", info.ReasonContent);
								if(info.deliverWayInfo!=null)
								{
									map.put("way", info.deliverWayInfo.Name);
									map.put("wayprice", info.deliverWayInfo.Fees+"");
								}
								data.add(map);
							}
							// A page shorter than pageSize marks the last page. For example,
							// pageSize 20 with 7 items returned sets mEnd.
							if(netWork.datas.size()<netWork.pageSize)
							{
								mEnd = true;
							}
						}
						else
						{
							mEnd = true;
						}
						

					}
					else
					{
						mEnd = true;
					}
					
					simpleAdapter.notifyDataSetChanged();
					mWaitingDialog.dismiss();
					mWaitingDialog=null;
				}
				
			});
			// The page number is 1-based and comes from the rows loaded, using integer division.
			// For example, 40 rows with pageSize 20 gives 40/20+1 = 3.
			netWork.pageIndex=data.size()/netWork.pageSize+1;
			netWork.execute();
		}
	}
	@Override
	public void onFinished(NewWorkTask task) 
	{
		
	}
}
