/*
 * Lists orders with state 1 for one of three time ranges, chosen by a three-segment control. Each
 * segment change calls requestData, which fills mDatas from the network. Each row keeps its
 * OrderInfo, which a tap passes to OrderDetailActivity through a static field.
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

public class CompleteOrderActivity extends Activity {

	
	ListView listView;
	B2c3SegmentButton segmentButton;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place, never replaced.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String,Object>>();
	SimpleAdapter mAdapter;
	ProgressDialog mWaitingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_complete_orderlist);
		MobclickAgent.onEvent(this, "FinishedOrder");
		
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		segmentButton = (B2c3SegmentButton)findViewById(R.id.bcSegmentButton);
		
		ArrayList<String> list = new ArrayList<String>();
		// Three entries give the control three segments.
		list.add("");
		list.add("");
		list.add("");
		
		segmentButton.SetInfos(list);
		segmentButton.setOnItemSelectedListener(new B2c3SegmentButton.OnItemSelectedListener() {
			
			@Override
			public void onItemSelectedListener(int iSelIndex) {
				// Scrolls back to the first row before the new range loads.
				if(mDatas.size()>0){
					listView.setSelection(0);
				}
				requestData();
			}
		});
		
		listView = (ListView)findViewById(R.id.orderlist);
		mAdapter = new SimpleAdapter(this, mDatas, 
				R.layout.b2c_recent_ordercell, 
				new String[]{"textView_orderno_v","textView_course_name","textView_ordertime_v","course_price","imagestate1"}, 
				new int[]{R.id.textView_orderno_v,R.id.textView_course_name,R.id.textView_ordertime_v,R.id.course_price,R.id.imagestate1});
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Each row keeps the order it shows, so a failed reload leaves rows that still open
				// their own orders.
				OrderDetailActivity.orderInfo = (Utils.OrderInfo)mDatas.get(arg2).get("order");
				Intent intent = new Intent(CompleteOrderActivity.this, OrderDetailActivity.class);
				startActivity(intent);
			}
		});
		requestData();
	}
	
	NetWork.NetWorkGetOrderList mTask;
	/**
	 * The waiting dialog doubles as a busy flag: while a request runs, a call does nothing.
	 */
	void requestData(){
		if(mWaitingDialog == null){
			mWaitingDialog=ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
			mTask = new NetWork.NetWorkGetOrderList();
			// Order state 1 is sent for every range; only the time range changes.
			mTask.orderState = 1;
			// selected counts from 0, so the range sent runs from 1 to 3. For example, segment 0
			// sends range 1.
			mTask.orderTimeRange = segmentButton.selected+1;
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
				
				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// On success the rows are rebuilt from the new list; on failure the old rows
					// stay.
					if(task.mCode == 1){
						mDatas.clear();
						for(Utils.OrderInfo info: (ArrayList<Utils.OrderInfo>) task.datas){
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("order", info);
							data.put("textView_orderno_v", info.code);
							// Shows only the first item's class name, so each order is expected to
							// have at least one item.
							data.put("textView_course_name", info.itemInfos.get(0).ClassName);
							data.put("textView_ordertime_v", info.createTime);
							data.put("course_price", info.totalPrice+"");
							// Every row gets the same state drawable.
							data.put("imagestate1", R.drawable.class_mark2_az);
							
							mDatas.add(data);
						}
						mAdapter.notifyDataSetChanged();
					}
					// The dialog is cleared on both outcomes so the next segment change can send a
					// request.
					mWaitingDialog.dismiss();
					mWaitingDialog = null;
				}
			});
			mTask.execute();
		}	
	}
}
