/*
 * Lists apps fetched by a network task and opens a tapped app's URL in a viewer. onCreate shows a
 * blocking progress dialog, binds an adapter to mDatas, then starts the task. When the task
 * finishes with code 1, each AppInfo becomes a name/icon map appended to mDatas. The dialog is
 * dismissed whatever the result. A row tap reads the URL from the task's own datas by position,
 * which relies on mDatas holding the same entries in the same order.
 */
package pocket.xdf.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class AppWallActivity extends Activity{

	ProgressDialog mWaitingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_appwall);
		findViewById(R.id.nav_back).setOnClickListener(
		new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		// The last two arguments make the dialog indeterminate and not cancelable, so the screen
		// stays blocked until onFinished dismisses it.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
		ListView listView = (ListView) findViewById(R.id.appwalllist);
		// The adapter is bound to mDatas itself, so rows appear only after onFinished appends to
		// that list and calls notifyDataSetChanged.
		mAdapter = new AppWallAdapter(this, mDatas, R.layout.more_appwallcell, new String[]{"name","icon"}, new int[]{R.id.textView_name, R.id.imageViewApp});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Position indexes task.datas directly; this matches because row i of mDatas was
				// built from datas entry i in loop order.
				Uri uri = Uri.parse(((Utils.AppInfo)mTask.datas.get(position)).url);
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);
			}
		});
		mTask = new NetWork.NetWorkGetAppWall();
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			
			public void onFinished(NetWork.NewWorkTask task) {
				// Any other code leaves the list empty, but the dialog below is still dismissed.
				if (task.mCode == 1)
				{
					for (Object entry : task.datas)
					{
						Utils.AppInfo info = (Utils.AppInfo)entry;
						HashMap<String,Object> item = new HashMap<String,Object>();
						item.put("name", info.name);
						item.put("icon", info.pic);
						mDatas.add(item);
					}
					mAdapter.notifyDataSetChanged();
				}
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		mTask.execute();
	}
	
	ArrayList<Map<String,Object>> mDatas = new ArrayList<Map<String,Object>>();
	AppWallAdapter mAdapter;
	NetWork.NetWorkGetAppWall mTask;
}
