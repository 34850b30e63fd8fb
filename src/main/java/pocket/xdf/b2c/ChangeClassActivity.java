/*
 * Lists the user's enrolled classes for one of three actions chosen by the "type" intent extra: 4
 * change, 5 refund, 6 continue. onCreate sets the title, the notice button and the row layout for
 * that type. onResume starts a network request behind a blocking dialog, and onFinished turns each
 * returned EnrollClassInfo into a row map. Tapping a row hands the matching EnrollClassInfo to the
 * next activity through that activity's static field.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

/**
 * The activity is its own finish listener, so both the change-list task and the continue-list task
 * report to onFinished.
 */
public class ChangeClassActivity extends Activity implements NetWork.NewWorkTask.OnFinishedListener {

	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2c_change_class);
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		listView= (ListView)findViewById(R.id.listView);
		data=new ArrayList<HashMap<String,Object>>();
		
		// 4: change class, 5: refund class, 6: continue class
		type=getIntent().getIntExtra("type", -1);
		
		// A missing extra gives -1, which matches no case, so the title and button keep the text
		// the layout gives them.
		switch (type) {
		case 4:
			((TextView)findViewById(R.id.nav_title)).setText("可转班级列表");
			((TextView)findViewById(R.id.button)).setText("转班须知");
			break;
		case 6:
			((TextView)findViewById(R.id.nav_title)).setText("可续班级列表");
			findViewById(R.id.button).setVisibility(View.GONE);
			break;
		case 5:
			((TextView)findViewById(R.id.nav_title)).setText("可退班级列表");
			((TextView)findViewById(R.id.button)).setText("退班须知");
			break;
		}
		
		
		
		// Only types 4 and 5 give a non-empty title, so for any other type a tap opens nothing;
		// type 6 also hides the button.
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String title="";
				if(type==4){
					title="转班须知";
				}else if(type==5){
					title="退班须知";
				}
				
				if(title.length()>0){
					Intent intent=new Intent(ChangeClassActivity.this,XuzhiActivity.class);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				
				
			}
		});
		
		// The key arrays must match the keys onFinished puts: type 6 rows show the previous and
		// the new class, and other types show order and card details.
		if(type==6){
			simpleAdapter=new SimpleAdapter(this, data, R.layout.b2c_continueclass_listitem, new String[]{"preclasscode","classcode","classprice","classtime","classaddress"}, new int[]{R.id.preclasscode,R.id.classcode,R.id.classprice,R.id.classtime,R.id.classaddress});
		}else{
		simpleAdapter=new SimpleAdapter(this, data, R.layout.b2c_changeclass_listitem, new String[]{"name","code","order","time","ordertime","card"}, new int[]{R.id.name,R.id.classcode,R.id.order,R.id.classtime,R.id.ordertime,R.id.card});
		
		}
		listView.setAdapter(simpleAdapter);
		
		
		
		// arg2 indexes netWork.datas directly. This works because onFinished builds data from that
		// same list in the same order, and netWork only changes on a successful load.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (type) {
				case 4:
				{
					Intent intent=new Intent(ChangeClassActivity.this,EditChangeActivity.class);
					EditChangeActivity.enrollClassInfo=(Utils.EnrollClassInfo)netWork.datas.get(arg2);
					// Types 4 and 5 open the same screen and differ only in the tui flag set
					// before starting it.
					EditChangeActivity.tui=false;
					startActivity(intent);
				}
					break;
				case 6:{
					
					Intent intent=new Intent(ChangeClassActivity.this,CourseDetailActivity.class);
					CourseDetailActivity.enrollClassInfo=(Utils.EnrollClassInfo)netWork.datas.get(arg2);
					startActivity(intent);
				}
					break;
				case 5:
				{
					Intent intent=new Intent(ChangeClassActivity.this,EditChangeActivity.class);
					EditChangeActivity.enrollClassInfo=(Utils.EnrollClassInfo)netWork.datas.get(arg2);
					EditChangeActivity.tui=true;
					startActivity(intent);
				}
					break;
				}
			}
		});
		
	}
	
	
	/**
	 * This holds the action code read in onCreate; every later branch checks it again rather than
	 * keeping separate state.
	 */
	int type;
	/**
	 * Set only by a successful load; it is the source for row taps and, for type 6, marks that the
	 * list is already loaded.
	 */
	NetWork.NewWorkTask netWork;
	ArrayList<HashMap<String,Object>> data;
	SimpleAdapter simpleAdapter;
	/**
	 * Non-null while a request is running; onFinished clears it, which lets onResume start a new
	 * load.
	 */
	ProgressDialog mWaitingDialog;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// the continue-class list is loaded only once, and no load starts while one runs
		if(type==6 && netWork!=null || mWaitingDialog!=null){
			
		}else{
			
			// && binds tighter than ||, so netWork only stops type 6. Types 4 and 5 reload on
			// every resume, for example after returning from EditChangeActivity.
			mWaitingDialog=ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
			
			// Change and refund share one list request.
			switch (type) {
			case 4:
			case	5:
			{
				NetWork.NetWorkGetChangeClassList t=new NetWork.NetWorkGetChangeClassList();
				t.setOnFinishedListener(this);
				t.execute();
			}
				break;
			case 6:
			{
				NetWork.NetWorkGetContinueClassList t=new NetWork.NetWorkGetContinueClassList();
				t.setOnFinishedListener(this);
				t.execute();
			}
				break;
			
			}
		}
		
		
	}

	@Override
	public void onFinished(NetWork.NewWorkTask task) {
		// mCode 1 means success; on any other code the old rows stay, but the dialog is still
		// dismissed below.
		if(task.mCode==1){
			netWork=task;
			data.clear();
			// The cast assumes both tasks fill datas with EnrollClassInfo objects.
			ArrayList<Utils.EnrollClassInfo> datas2=(ArrayList<Utils.EnrollClassInfo>) task.datas;
			for(Utils.EnrollClassInfo info:datas2){
				HashMap<String,Object> map=new HashMap<String,Object>();
				if(type==6){
					// The "" prefix turns each field into a String. For example, code 101 and name
					// A become "101 A", and a null field shows as "null".
					map.put("preclasscode", ""+info.preClass.classCode+" "+info.preClass.name);
					map.put("classcode", ""+info.classCode+" "+info.name);
					map.put("classprice", ""+info.price);
					map.put("order",info.WebPayOrderCode);
					map.put("classtime", info.registerTime);
					map.put("classaddress", info.address);
				}else{
					map.put("name",info.name);
					map.put("code", info.classCode);
					map.put("order", info.WebPayOrderCode);
					map.put("ordertime", info.WebPayCreateTime);
					map.put("time", info.registerTime);
					map.put("card", info.CardCode);
				}
				data.add(map);
			}
		}
		simpleAdapter.notifyDataSetChanged();
		// Clearing the field after dismissing it lets the next onResume start a request.
		mWaitingDialog.dismiss();
		mWaitingDialog=null;
	}
}
