/*
 * Fetches the message list once and shows one row per message title. Tapping a row hands the
 * matching MessageInfo to the detail screen through its static fields. The "push" intent extra
 * changes navigation. When it is set, the back button is visible and the back key behaves
 * normally. Otherwise the back key switches the tab host to its first tab instead of closing the
 * screen.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.TabBarActivity;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

// 消息列表
public class MessageListActivity extends Activity {
	SimpleAdapter mAdapter;
	ProgressDialog mWaitingDialog;
	/**
	 * One map per message, holding only its title under "name". Rows are appended in the same
	 * order as mTask.datas, so a row index is also an index into the task's data.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();

	NetWork.NetWorkGetMessage mTask;
	boolean bPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		// True when launched with the "push" extra.
		bPush = this.getIntent().getBooleanExtra("push", false);
		if(bPush)
			findViewById(R.id.nav_back).setVisibility(View.VISIBLE);
		findViewById(R.id.nav_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Non-cancelable, and dismissed in onFinished whether or not the request succeeded.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true,
				false);

		ListView listView = (ListView) findViewById(R.id.listView);
		mAdapter = new SimpleAdapter(this, mDatas, R.layout.messagelistitem,
				new String[] { "name" }, new int[] { R.id.name });
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long position) {
				// Reset on every tap, because the detail screen sets it to false for a message
				// whose action is 0.
				MessageDetailActivity.bShowButton = true;
				// The list shows no rows until the task has finished, so mTask.datas is filled by
				// the time a row can be tapped.
				MessageDetailActivity.messageInfo = (Utils.MessageInfo) mTask.datas.get(index);
				Intent intent = new Intent(MessageListActivity.this,
						MessageDetailActivity.class);
				startActivity(intent);
			}
		});

		mTask = new NetWork.NetWorkGetMessage();
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				// Rows are added only when the code is 1; on failure the list stays empty and the
				// tip below is shown.
				if (task.mCode == 1) {
					for (Iterator<Utils.MessageInfo> iter = (Iterator<Utils.MessageInfo>) task.datas.iterator(); iter
							.hasNext();) {
						Utils.MessageInfo messageInfo = iter.next();
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("name", messageInfo.title);
						mDatas.add(item);
					}
					mAdapter.notifyDataSetChanged();
				}
				// The tip is visible exactly when there are no messages.
				if (mDatas.size() == 0) {
					findViewById(R.id.tip).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.tip).setVisibility(View.INVISIBLE);
				}
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		mTask.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		boolean b;
		// When not opened from a push, the first back press (repeat count 0) goes to tab 0 and
		// consumes the key, leaving this activity running.
		if(bPush) {
			b = super.onKeyDown(keyCode, evt);
		} else if(keyCode == KeyEvent.KEYCODE_BACK && evt.getRepeatCount() == 0) {
			// 首页
    		TabBarActivity.m_tabHost.setCurrentTab(0);
    		b = true;
        } else {
        	b = super.onKeyDown(keyCode, evt);
        }
		return b;
	}
}
