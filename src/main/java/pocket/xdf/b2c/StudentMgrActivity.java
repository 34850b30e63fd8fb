/*
 * Lists the account's enrolled students, reloading them with NetWorkGetUserEnroll each time the
 * screen resumes, including after returning from the add screen. Tapping a row opens
 * StudentAddActivity in edit mode, and the add button opens it in add mode, both through its
 * static studentInfo. The first time a load comes back empty, the add screen opens automatically.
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
import pocket.xdf.more.AppWallAdapter;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.NetWork.NewWorkTask;
import pocket.xdf.utility.Utils;

public class StudentMgrActivity extends Activity {

	/**
	 * Row maps keyed by the adapter's from-keys, built in the same order as mTask.datas, so a row
	 * position indexes both.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	SimpleAdapter mAdapter;
	NetWork.NetWorkGetUserEnroll mTask;

	ProgressDialog          _waitingDialog;
	/**
	 * Makes the automatic jump to the add screen happen at most once per instance; otherwise,
	 * coming back with a still-empty list would reopen it on every resume.
	 */
	boolean bShow = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_studentmgr);
		
		MobclickAgent.onEvent(this, "StudentInformation");

		findViewById(R.id.nav_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		ListView listView = (ListView) findViewById(R.id.studentmgrlist);
		mAdapter = new AppWallAdapter(this, mDatas, R.layout.b2c_studentmgrcell, 
				new String[]{"textView_name", "textView_phone"},     
				new int[]{R.id.textView_name, R.id.textView_phone});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(StudentMgrActivity.this, StudentAddActivity.class);
				// arg2 indexes mTask.datas directly because the rows were built from it in order.
				StudentAddActivity.studentInfo = (Utils.StudentInfo) mTask.datas.get(arg2);
				startActivity(intent);
			}
		});

		findViewById(R.id.btnadd).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(StudentMgrActivity.this, StudentAddActivity.class);
						StudentAddActivity.studentInfo = null;
						startActivity(intent);
					}
				});
	}

	protected void onResume(){
		super.onResume();

		// A non-null dialog means a load is still pending, so no second request is started.
		if (_waitingDialog == null) {

			_waitingDialog = ProgressDialog.show(StudentMgrActivity.this, "数据请求", "请稍后...", true, false);

			mTask = new NetWork.NetWorkGetUserEnroll();
			 mTask.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
					public void onFinished(NewWorkTask task) {
						// The list is cleared before the code is checked, so a failed load leaves
						// an empty list.
						mDatas.clear();

						if (task.mCode == 1) {
							ArrayList<Utils.StudentInfo> studentInfos = (ArrayList<Utils.StudentInfo>)task.datas;
							for (int i = 0; i < studentInfos.size(); i ++) {
								Utils.StudentInfo info = studentInfos.get(i);

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("textView_name", info.Name);
								map.put("textView_phone", info.Mobile);
								mDatas.add(map);
							}

						}
						mAdapter.notifyDataSetChanged();
						_waitingDialog.dismiss();
						_waitingDialog = null;
						// Opens the add screen when the loaded list is empty and this has not been
						// done yet.
						if ((mDatas == null || mDatas.size() == 0) && bShow == false) {
							Intent intent = new Intent(StudentMgrActivity.this, StudentAddActivity.class);
							StudentAddActivity.studentInfo = null;
							startActivity(intent);
							bShow = true;
						}
					
					}
				} );
			mTask.execute();
		}

	}
}
