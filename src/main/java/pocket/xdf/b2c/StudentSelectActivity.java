/*
 * Lets the user choose one enrolled student: the list loads from NetWorkGetUserEnroll on every
 * resume, and tapping a row stores that record in the static studentInfo, sets RESULT_OK and
 * finishes. The caller reads studentInfo after getting that result. The add button and the first
 * empty load both open StudentAddActivity in add mode so a student can be created and then picked
 * once the list reloads.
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

public class StudentSelectActivity extends Activity {

	/**
	 * Row maps in the same order as mTask.datas, so a tapped position indexes both.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	SimpleAdapter mAdapter;
	NetWork.NetWorkGetUserEnroll mTask;

	/**
	 * Holds the pick after RESULT_OK; it keeps its last value between launches unless reassigned.
	 */
	public static Utils.StudentInfo	studentInfo;
	
	public static int courseIndex;
	
	ProgressDialog          _waitingDialog;
	/**
	 * Limits the automatic opening of the add screen to one per instance.
	 */
	boolean bShow = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_studentmgr);
		
		MobclickAgent.onEvent(StudentSelectActivity.this, "StudentInformation_AddButton");
		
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
				// The result is passed through the static field, not through the result Intent.
				studentInfo = (Utils.StudentInfo) mTask.datas.get(arg2);
				setResult(RESULT_OK);
				finish();
			}
		});

		findViewById(R.id.btnadd).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(StudentSelectActivity.this, StudentAddActivity.class);
						StudentAddActivity.studentInfo = null;
						startActivity(intent);
					}
				});
	}

	protected void onResume(){
		super.onResume();

		// A pending load keeps the dialog non-null, which stops overlapping requests.
		if (_waitingDialog == null) {

			_waitingDialog = ProgressDialog.show(StudentSelectActivity.this, "数据请求", "请稍后...", true, false);

			mTask = new NetWork.NetWorkGetUserEnroll();
			 mTask.setOnFinishedListener(new NewWorkTask.OnFinishedListener() {
					public void onFinished(NewWorkTask task) {
						// Cleared first, so a failed load shows an empty list.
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
						// Sends the user to create a student the first time the list loads empty.
						if ((mDatas == null || mDatas.size() == 0) && bShow == false) {
							Intent intent = new Intent(StudentSelectActivity.this, StudentAddActivity.class);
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
