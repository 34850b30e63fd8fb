/*
 * Lists the orders returned by NetWork.NetWorkGetOrderList, turning each Utils.OrderInfo into a
 * row map for a SimpleAdapter. onCreate wires the list and starts the first fetch. Tapping a row
 * passes the matching OrderInfo to OrderDetailActivity through a static field, and a RESULT_OK
 * return from that screen fetches again. mWaitingDialog doubles as an in-flight flag, so request
 * does nothing while a fetch is running.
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

public class UnCompleteOrderActivity extends Activity {
	/**
	 * Backs mAdapter; each map is keyed by the names in the adapter's from array.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	SimpleAdapter mAdapter;
	ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetOrderList mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_uncomplete_orderlist);
		MobclickAgent.onEvent(UnCompleteOrderActivity.this, "unfinishedOrder");
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.orderlist);
		// Each key in the from array binds to the view id at the same position; the icon key holds
		// a drawable resource id for the ImageView.
		mAdapter = new SimpleAdapter(UnCompleteOrderActivity.this, mDatas, R.layout.b2c_recent_ordercell, new String[] {
				"textView_orderno_v", "textView_course_name", "textView_ordertime_v", "course_price", "imagestate1",
				"textViewstate1" }, new int[] { R.id.textView_orderno_v, R.id.textView_course_name,
				R.id.textView_ordertime_v, R.id.course_price, R.id.imagestate1, R.id.textViewstate1 });
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position arg2 indexes mTask.datas directly, which matches the row because
				// onFinished adds one row per item in the same order.
				OrderDetailActivity.orderInfo = (Utils.OrderInfo) mTask.datas.get(arg2);
				Intent intent = new Intent(UnCompleteOrderActivity.this, OrderDetailActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		request();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the detail screen reports success.
		if (resultCode == RESULT_OK) {
			request();
		}
	}

	private void request() {
		// A non-null dialog means a fetch is in flight, so overlapping calls are dropped; each
		// accepted call builds a new task object.
		if (mWaitingDialog == null) {
			// Indeterminate and not cancelable, so the user waits until onFinished dismisses it.
			mWaitingDialog = ProgressDialog.show(UnCompleteOrderActivity.this, "数据请求", "请稍后...", true, false);
			mTask = new NetWork.NetWorkGetOrderList();
			mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {

				@Override
				public void onFinished(NetWork.NewWorkTask task) {
					// Cleared before mCode is checked, so a failed fetch leaves the list empty.
					mDatas.clear();
					if (task.mCode == 1) {
						for (Object item : task.datas) {
							Utils.OrderInfo orderInfo = (Utils.OrderInfo) item;
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("textView_orderno_v", orderInfo.code);
							// Only the first item's class name is shown; this assumes each order
							// has at least one item.
							data.put("textView_course_name", orderInfo.itemInfos.get(0).ClassName);
							data.put("textView_ordertime_v", orderInfo.createTime);
							data.put("course_price", "" + orderInfo.totalPrice);
							// States 0 to 2 share one icon with different labels, 3 has its own
							// icon, and 4 and 5 share another; any other value stores neither an
							// icon nor a label.
							switch (orderInfo.orderState) {
							case 0:
								data.put("imagestate1", R.drawable.class_order_iconyfk);
								data.put("textViewstate1", "未支付");
								break;
							case 1:
								data.put("imagestate1", R.drawable.class_order_iconyfk);
								data.put("textViewstate1", "正支付");
								break;
							case 2:
								data.put("imagestate1", R.drawable.class_order_iconyfk);
								data.put("textViewstate1", "已支付");
								break;
							case 3:
								data.put("imagestate1", R.drawable.class_order_iconybm);
								data.put("textViewstate1", "已报名");
								break;
							case 4:
								data.put("imagestate1", R.drawable.class_order_iconwfk);
								data.put("textViewstate1", "失败");
								break;
							case 5:
								data.put("imagestate1", R.drawable.class_order_iconwfk);
								data.put("textViewstate1", "撤单");
								break;
							default:
								break;
							}
							mDatas.add(data);
						}
					}
					mAdapter.notifyDataSetChanged();
					mWaitingDialog.dismiss();
					// Reset to null so the next request call is allowed to run.
					mWaitingDialog = null;
				}

			});
			mTask.execute();
		}

	}
}
