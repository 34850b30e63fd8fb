/*
 * Shows a two-level list of school categories loaded by a network task. With no city code in the
 * launching intent, it lists top-level entries, and tapping one reopens this activity with that
 * entry as the city. With a city code, it lists that city's areas, and tapping one opens
 * SchoolListMapActivity for that city and area. onCreate wires the views and binds the adapter to
 * mDatas. It then registers the finish listener, which fills mDatas and dismisses the progress
 * dialog, and only then executes the task.
 */
package pocket.xdf.schoolArea;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class SchoolMainActivity extends Activity{
	
	/**
	 * Intent extra keys, read by this activity and passed to the activities it starts.
	 */
	public static String CITYCODE="CityCode";
	public static String CITYNAME="CityName";
	public static String AREACODE="AreaCode";
	public static String AREANAME="AreaName";
	
	/**
	 * Rows backing the adapter; each holds "title" and "des", matching the adapter's from-keys and
	 * view ids.
	 */
	ArrayList<Map<String,Object>> mDatas=new ArrayList<Map<String,Object>>();
	SimpleAdapter mAdapter;
	ProgressDialog mWaitingDialog;
	NetWork.NetWorkGetSchoolCategory mTask;
	String mCityCode;
	String mCityName;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.schoolmain);
        
        this.findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}        	
        });
        mCityCode=this.getIntent().getStringExtra(CITYCODE);
        mCityName=this.getIntent().getStringExtra(CITYNAME);
        
        int itemLayout=R.layout.map_big_list_item;
        Button btMap=(Button)this.findViewById(R.id.buttonMap);
        // A city code means the second level, so the map button is hidden and the title shows the
        // city name.
        if(mCityCode!=null){
        	btMap.setVisibility(View.INVISIBLE);
           itemLayout=R.layout.map_big_list_item;
           TextView tvTitle=(TextView)this.findViewById(R.id.nav_title);
           tvTitle.setText(mCityName);
        }else{
        	btMap.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent intent=new Intent(SchoolMainActivity.this,SchoolListMapActivity.class);
					// The top-level map button uses the global city from Utils rather than any
					// list entry.
					intent.putExtra(CITYCODE, Utils.cityID);
					intent.putExtra(CITYNAME, Utils.cityName);
					SchoolMainActivity.this.startActivity(intent);
				}
        	});
        }
        
        // Indeterminate and not cancelable, so it stays up until onFinished dismisses it.
        mWaitingDialog=ProgressDialog.show(this, "数据请求", "请稍后...", true,false);
        ListView listView=(ListView)this.findViewById(R.id.listViewMapCategory);
        mAdapter=new SimpleAdapter(this,mDatas,itemLayout,new String[]{"title","des"},new int[]{R.id.title,R.id.des});
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Indexes the task's list directly, relying on mDatas having been filled from it
				// in the same order.
				Utils.SchollCategory schollCategory=(Utils.SchollCategory)mTask.datas.get(position);
				if(mCityCode!=null && mCityCode.length()>0){
					Intent intent=new Intent(SchoolMainActivity.this,SchoolListMapActivity.class);
					intent.putExtra(CITYCODE, mCityCode);
					intent.putExtra(CITYNAME, mCityName);
					intent.putExtra(AREACODE, schollCategory.code);
					intent.putExtra(AREANAME, schollCategory.name);
					SchoolMainActivity.this.startActivity(intent);
				}else{
					Intent intent=new Intent(SchoolMainActivity.this,SchoolMainActivity.class);
					intent.putExtra(CITYCODE, schollCategory.code);
					intent.putExtra(CITYNAME, schollCategory.name);
					SchoolMainActivity.this.startActivity(intent);
				}
			}
        });
        mTask=new NetWork.NetWorkGetSchoolCategory();
        mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener(){
			public void onFinished(NetWork.NewWorkTask task) {
				// Code 1 is success; -1 and -2 show a network toast; any other code leaves the
				// list empty silently. A category with count 3 shows "(共3个校区)".
				if(task.mCode==1){
					Iterator<Utils.SchollCategory> iterator=(Iterator<Utils.SchollCategory>)task.datas.iterator();
					while(iterator.hasNext()){
						Utils.SchollCategory schollCategory=iterator.next();
						HashMap<String,Object> map=new HashMap<String,Object>();
						map.put("title", schollCategory.name);
						map.put("des", "(共"+schollCategory.count+"个校区)");
						mDatas.add(map);
					}
					mAdapter.notifyDataSetChanged();
				}else if(task.mCode==-2 || task.mCode==-1){
		    		Toast.makeText(SchoolMainActivity.this, "您的网络连接不可用", Toast.LENGTH_SHORT).show();
		    	}
				// Dismissed for every result code, so the blocking dialog never outlives the
				// request.
				mWaitingDialog.dismiss();
				mWaitingDialog=null;
			}
        });
        // The city code selects the area query, and no argument selects the top-level query.
        if(mCityCode!=null && mCityCode.length()>0)
        	mTask.execute(mCityCode);
        else
        	mTask.execute();
    }
}
