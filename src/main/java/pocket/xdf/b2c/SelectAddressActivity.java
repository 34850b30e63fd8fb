/*
 * Lists the user's delivery addresses and hands the tapped one back to the caller. On each
 * onResume, unless a request is already showing its dialog, a NetWork.NetWorkGetDeliverAddress
 * task runs; on success its AddressInfo list is copied into mDatas as row maps for the
 * SimpleAdapter. Tapping a row stores the matching entry in the static addressInfo and finishes
 * with RESULT_OK, so the caller reads the choice from that field. The add button and an empty
 * result both open AddressAddActivity with its addressInfo cleared. Because the list reloads on
 * every resume, addresses added there appear on return.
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class SelectAddressActivity extends Activity{
	/**
	 * Result slot the starting activity reads after RESULT_OK; it holds the entry at the tapped
	 * position from the latest fetch.
	 */
	public static Utils.AddressInfo addressInfo;
	ArrayList < Map <String,Object>> mDatas = new ArrayList<Map<String,Object>>();
	SimpleAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_addressmgr);
		
		MobclickAgent.onEvent(this, "FullAddress_AddButton");
		
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView listView = (ListView)findViewById(R.id.addressmgrlist);
		 mAdapter = new SimpleAdapter(this, mDatas, R.layout.b2c_addressmgrcell,
	            new String[]{"textView_area", "textView_street", "textView_name", "textView_phone"}, 
	            new int[]{R.id.textView_area, R.id.textView_street, R.id.textView_name, R.id.textView_phone}
	            );
		
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 is the row position; rows are built in the same order as the task's
					// datas, so row i maps to entry i.
					addressInfo = (Utils.AddressInfo) mTask.datas.get(arg2);
					setResult(RESULT_OK);
					finish();
			}
		});
		
		findViewById(R.id.btnadd).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(SelectAddressActivity.this, AddressAddActivity.class);
				// Cleared before launch so no earlier address is left in AddressAddActivity's
				// static field.
				AddressAddActivity.addressInfo = null;
				SelectAddressActivity.this.startActivity(intent);
			}
		});
	}
    ProgressDialog  mWaitingDialog;
    NetWork.NetWorkGetDeliverAddress mTask;
	@Override
	protected void onResume() {
		super.onResume();
		if (mWaitingDialog == null) {
			mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...",
					true, false);
			mTask = new NetWork.NetWorkGetDeliverAddress();
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// Cleared first so a failed fetch shows an empty list rather than stale rows.
					mDatas.clear();
					if (task.mCode == 1) {
						ArrayList<Utils.AddressInfo> addressInfos = (ArrayList<Utils.AddressInfo>) task.datas;
						for (int i = 0; i < addressInfos.size(); ++i) {
							Utils.AddressInfo ai = addressInfos.get(i);
							HashMap <String,Object> map = new HashMap<String,Object>();
							map.put("textView_area", ai.sDistrictName);
							map.put("textView_street", ai.sStreet);
							map.put("textView_name", ai.sName);
							map.put("textView_phone", ai.sMobile);
							mDatas.add(map);
						}
					}
					mAdapter.notifyDataSetChanged();
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
					
					// With no saved address, open the add screen once
					if (mDatas == null || mDatas.size() == 0){
						if (bShow == false) {
							Intent intent = new Intent(SelectAddressActivity.this, AddressAddActivity.class);
							AddressAddActivity.addressInfo = null;
							SelectAddressActivity.this.startActivity(intent);
							bShow = true;
						}
					}
				}
			});
			mTask.execute();
		}
	}
	
	/**
	 * Latch that makes the automatic jump to the add screen happen once per activity instance,
	 * even if later resumes still find no address.
	 */
	boolean bShow = false;
}
