/*
 * Lists the coupons stored in a local SQLite table, newest first, and opens a message detail
 * screen for the tapped coupon. onCreate reads every row once and turns each into a map of
 * display-ready strings plus the raw fields needed for the detail screen. A tip view is shown when
 * the table has no rows. The detail screen gets its data through static fields set just before the
 * intent starts.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.DBHelper;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class CouponListActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponlist);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		mAdapter = new CouponAdapter(this, mDatas,
				R.layout.couponlistitem, new String[] { "name", "code",
						"price", "time" }, new int[] { R.id.name, R.id.code,
						R.id.price, R.id.time });
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Utils.MessageInfo info = new Utils.MessageInfo();
				Map<String, Object> map = mDatas.get(position);
				info.id = (Integer) map.get("mid");
				info.title = (String) map.get("name");
				info.content = (String) map.get("content");
				// The coupon is handed over through MessageDetailActivity's static fields, set
				// before startActivity; the intent itself carries no extras.
				MessageDetailActivity.bShowButton = false;
				MessageDetailActivity.messageInfo = info;
				Intent intent = new Intent(
						CouponListActivity.this,
						MessageDetailActivity.class);
				CouponListActivity.this.startActivity(intent);
			}
		});
		DBHelper helper = new DBHelper(this, DBHelper.COUPON + ".db");
		SQLiteDatabase db = helper.getReadableDatabase();
		// The order of this projection fixes the column indexes 0 to 6 read in the loop; "_id
		// desc" puts the newest rows first.
		Cursor cursor = db
				.query(DBHelper.COUPON, new String[] { "code", "timeBegin",
						"timeEnd", "price", "mid", "title", "content" }, null,
						null, null, null, "_id desc");
		while (cursor.moveToNext()) {
			HashMap<String, Object> itemHashMap = new HashMap<String, Object>();
			itemHashMap.put("code", cursor.getString(0));
			// Dashes in both stored dates become dots, and the two are joined with a dash. For
			// example, begin 1-2-3 and end 4-5-6 give the range 1.2.3-4.5.6 after the label.
			itemHashMap.put(
					"time",
					"有效期：" + cursor.getString(1).replace("-", ".") + "-"
							+ cursor.getString(2).replace("-", "."));
			// The price is read as a double, so a stored 5 is shown as 5.0 before the currency
			// label.
			itemHashMap.put("price", "优惠金额：" + cursor.getDouble(3) + "元");
			// mid is stored as an Integer so that the click handler's cast to Integer succeeds.
			itemHashMap.put("mid", cursor.getInt(4));
			itemHashMap.put("name", cursor.getString(5));
			itemHashMap.put("content", cursor.getString(6));
			mDatas.add(itemHashMap);
		}
		cursor.close();
		db.close();
		// The list is filled synchronously above, so a single notify covers every row.
		mAdapter.notifyDataSetChanged();
		// The tip is made visible only when the table had no rows; otherwise it is hidden but
		// keeps its space in the layout.
		if (mDatas.size() == 0) {
			this.findViewById(R.id.tip).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.tip).setVisibility(View.INVISIBLE);
		}
	}

	NetWork.NetWorkGetMessage mTask;
	CouponAdapter mAdapter;
	
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
}
