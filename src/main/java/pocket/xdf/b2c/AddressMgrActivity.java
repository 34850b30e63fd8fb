/*
 * Lists the user's delivery addresses and opens AddressAddActivity to add or edit one. Every
 * onResume reloads the list, unless a load is already running, so changes show after returning
 * from the edit screen. Results become row maps for the SimpleAdapter, while mTask.datas stays the
 * source for item taps. If the first load comes back empty, the add screen opens automatically,
 * once.
 */
package pocket.xdf.b2c;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork.NetWorkGetDeliverAddress;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.NetWork.NewWorkTask.OnFinishedListener;
import pocket.xdf.utility.Utils.AddressInfo;

public class AddressMgrActivity extends Activity 
{
	/**
	 * Each row map is keyed by the adapter's from-names. The list is cleared and rebuilt on every
	 * load.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String,Object>>();
	SimpleAdapter mAdapter;
	ProgressDialog mWaitingDialog;
	/**
	 * Its datas list is read by row position, so it must stay in the same order as mDatas.
	 */
	NetWorkGetDeliverAddress mTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_addressmgr);
		MobclickAgent.onEvent(this, "FullAddress");
		findViewById(R.id.nav_back).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});	
		
		ListView listView = (ListView) findViewById(R.id.addressmgrlist);
		mAdapter = new SimpleAdapter(this, mDatas, R.layout.b2c_addressmgrcell, new String[]{"textView_area","textView_street","textView_name","textView_phone"}, new int[]{R.id.textView_area,R.id.textView_street,R.id.textView_name,R.id.textView_phone});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) 
			{
				Intent intent = new Intent(AddressMgrActivity.this,AddressAddActivity.class);
				// arg2 is the tapped row's position. It matches an entry in task.datas because
				// mDatas was built from that list in the same order.
				AddressAddActivity.addressInfo = (AddressInfo) mTask.datas.get(arg2);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.btnadd).setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(AddressMgrActivity.this,AddressAddActivity.class);
				// Clearing the static makes sure an address from an earlier tap does not open in
				// edit mode.
				AddressAddActivity.addressInfo = null;
				startActivity(intent);
			}
		});

	}
	/**
	 * Limits the automatic add screen to once per activity instance. Without it, coming back with
	 * an empty list would open the add screen again on every resume.
	 */
	boolean bShow = false;
	@Override
	protected void onResume() 
	{
		super.onResume();
		// A non-null dialog doubles as a "load in progress" flag, so a resume during a load does
		// not start a second one.
		if(mWaitingDialog == null)
		{
			mWaitingDialog = ProgressDialog.show(AddressMgrActivity.this,"数据请求", "请稍后...",
					true, false);
			mTask = new NetWorkGetDeliverAddress();
			mTask.setOnFinishedListener(new OnFinishedListener() 
			{

				@SuppressWarnings("unchecked")
				@Override
				public void onFinished(NewWorkTask task) 
				{
					// The list is cleared before the code is checked, so a failed load shows an
					// empty list.
					mDatas.clear();
					if(task.mCode==1)
					{
						ArrayList<AddressInfo> addressInfos = (ArrayList<AddressInfo>) task.datas;
						for(int i=0;i<addressInfos.size();i++)
						{
							
							AddressInfo addressInfo = addressInfos.get(i);
							HashMap<String, Object> map  = new HashMap<String, Object>();
							map.put("textView_area",addressInfo.sDistrictName);
							map.put("textView_street", addressInfo.sStreet);
							map.put("textView_name", addressInfo.sName);
							map.put("textView_phone", addressInfo.sMobile);
							mDatas.add(map);
						}
					}
					
					
					
					mAdapter.notifyDataSetChanged();
					mWaitingDialog.dismiss();
					mWaitingDialog=null;
					
					// mDatas is never null here. The size check catches both a failed load and an
					// account with no addresses.
					if(mDatas == null  || mDatas.size()==0)
					{
						if(!bShow)
						{
							Intent intent = new Intent(AddressMgrActivity.this,AddressAddActivity.class);
							AddressAddActivity.addressInfo = null;
							startActivity(intent);
							bShow = true;	
						}
					}
				}
			});
			mTask.execute();
		}
	}
}
