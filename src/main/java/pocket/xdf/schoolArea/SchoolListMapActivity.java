/*
 * Runs the same school query as the map screen and shows the results both in a list and on a
 * MapView that a header button shows or hides. The finish listener fills mDatas and the markers in
 * the order of mTask.datas. Because of that, a row position and a marker title both index the same
 * school. List buttons either dial the school or open a course search for it. The MapView's
 * lifecycle calls are forwarded from the activity's own.
 */
package pocket.xdf.schoolArea;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pocket.xdf.R;
import pocket.xdf.b2c.CourseSearchListActivity;
import pocket.xdf.utility.ButtonAdapter;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class SchoolListMapActivity extends Activity{
	
	private AMap mMap;
	private MapView mapView;
	NetWork.NetWorkGetSchoolByArea mTask;
	ProgressDialog mWaitingDialog;
	ButtonAdapter adapter;
	/**
	 * One map per row, filled with keys "name", "level" and "intro". The keys hold the school's
	 * name, address and telephone, in that order.
	 */
	ArrayList<Map<String, Object>> mDatas = new ArrayList<Map<String,Object>>();
	ListView listView;
	/**
	 * 0 when an area code was passed, 1 for the nearby-schools mode.
	 */
	int type;
	TextView button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scholllistmap);
		
		findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView listView =(ListView)findViewById(R.id.listView);
		// Each key in the string array fills the view id at the same position in the int array.
		adapter = new ButtonAdapter(this, mDatas, R.layout.schoolmaplistitem, new String[]{"name","level","intro"}, 
				new int[]{R.id.name,R.id.level,R.id.intro});
		// Every row gets both buttons; the click listener tells them apart by id.
		adapter.addButton(R.id.bt_onbuy);
		adapter.addButton(R.id.bt_ongomap);
		adapter.setOnItemButtonClickListener(new ButtonAdapter.OnItemButtonClickListener() {
			
			@Override
			public void onItemButtonClick(int buttonid, int pos) {
				// pos matches the index in datas because rows were added in the same order as the
				// results.
				Utils.SchollInfo info = (Utils.SchollInfo) mTask.datas.get(pos);
				if (buttonid == R.id.bt_onbuy){
					// Dials the school's number directly with the CALL action on a tel: URI.
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+info.telephone));
			    	startActivity(intent);
				}
				else{
					// The keyword goes into a static field of the search screen before it starts,
					// and the area code and city id travel as extras.
					CourseSearchListActivity.keyword = info.name;
					Intent intent = new Intent(SchoolListMapActivity.this,CourseSearchListActivity.class);
					intent.putExtra("areaCode", info.code);
					intent.putExtra("cityID", info.cityId);
					startActivity(intent);
				}
			}
		});
		listView.setAdapter(adapter);
		
		// Without an area code the screen searches the whole city, and the title reads "schools
		// nearby" instead of the area name.
		if (getIntent().getStringExtra(SchoolMainActivity.AREACODE) == null){
			type = 1;
			((TextView)findViewById(R.id.nav_title)).setText("身边的校区");
		}
		else{
			((TextView)findViewById(R.id.nav_title)).setText(getIntent().getStringExtra(SchoolMainActivity.AREANAME));
		}
		
		button = (TextView)findViewById(R.id.buttonMenu);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// INVISIBLE keeps the map's layout space, so only what is drawn changes.
				if (mapView.getVisibility() == View.VISIBLE){
					mapView.setVisibility(View.INVISIBLE);
				}
				else{
					mapView.setVisibility(View.VISIBLE);
				}
				// The label names the view the next tap will switch to: "list" while the map
				// shows, "map" while it is hidden.
				if (mapView.getVisibility() == View.VISIBLE){
					button.setText("列表");
				}
				else{
					button.setText("地图");
				}
			}
		});
		
		mapView = (MapView)findViewById(R.id.map);
		// MapView must get onCreate with the saved state before getMap is called; the overrides at
		// the end forward the other lifecycle calls.
		mapView.onCreate(savedInstanceState);
		mMap = mapView.getMap();
		mMap.setMyLocationEnabled(true);
		mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				return false;
			}
		});
		mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker arg0) {
				// the marker title holds the index of the school in the result list
				Utils.SchollInfo info = (Utils.SchollInfo) mTask.datas.get(Integer.parseInt(arg0.getTitle()));
				View view = getLayoutInflater().inflate(R.layout.mapitem, null);
				((TextView)view.findViewById(R.id.title)).setText(info.name);
				String addr = "地址："+info.address;
				String wrapped = "";
				// wrap the address every 12 characters
				while(addr.length()>12){
					wrapped += addr.substring(0, 12);
					wrapped += "\n";
					addr = addr.substring(12);
				}
				wrapped += addr;
				((TextView)view.findViewById(R.id.address)).setText(wrapped);
				((TextView)view.findViewById(R.id.phone)).setText("电话："+info.telephone);
				return view;
			}
			
			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}
		});
		mMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker arg0) {
		        Intent i = new Intent("android.intent.action.VIEW", Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" 
		                + arg0.getPosition().latitude + "," + arg0.getPosition().longitude));
		        startActivity(i);
			}
		});
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
		mTask = new NetWork.NetWorkGetSchoolByArea();
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			
			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				if (task.mCode == 1){
					double maxLongitude,minLongitude,minLatitude,maxLatitude;
					maxLongitude = minLongitude = minLatitude = maxLatitude = -1;
					// The first school seeds all four limits, so the comparisons below start from
					// real coordinates.
					if (task.datas.size() > 0){
						Utils.SchollInfo info = (Utils.SchollInfo) task.datas.get(0);
						maxLongitude = info.longitude;
						minLongitude = minLatitude = info.longitude;
						maxLatitude = minLatitude = info.latitude;
					}
					for (int i = 0; i < task.datas.size(); i++){
						Utils.SchollInfo info = (Utils.SchollInfo) task.datas.get(i);
						// The row is appended in result order, keeping row positions equal to
						// indexes in datas.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name",info.name);
						map.put("level",info.address);
						map.put("intro",info.telephone);
						mDatas.add(map);
						// The marker title is the index as text, which getInfoWindow parses back.
						mMap.addMarker(new MarkerOptions().position(new LatLng(info.latitude,info.longitude))
							.title(String.valueOf(i))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.a_xiaoquchaxun_kapian_tag)));
						if (info.latitude > maxLatitude){
							maxLatitude = info.latitude;
						}
						else if(info.latitude < minLatitude){
							minLatitude = info.latitude;
						}
						if (info.longitude > maxLongitude){
							maxLongitude = info.longitude;
						}
						else if(info.longitude < minLongitude){
							minLongitude = info.longitude;
						}
					}
					// widen the bounds around a single school
					if (task.datas.size() == 1){
						// Without this, one school gives a box of a single point. For example, a
						// school at 39.90, 116.40 gives the box 39.88–39.92 by 116.38–116.42.
						maxLatitude += 0.02;
						maxLongitude += 0.02;
						minLatitude -= 0.02;
						minLongitude -= 0.02;
					}
					// No school leaves the camera where it is.
					if (task.datas.size() > 0){
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude),new LatLng(maxLatitude, maxLongitude)), 10));
					}
					// Called after every row is added, so the list redraws once with all results.
					adapter.notifyDataSetChanged();
				}
				// Runs whatever the result code, so the dialog is always closed.
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		// Type 0 sends city and area codes; type 1 sends only the city code.
		if (type == 0){
			mTask.execute(getIntent().getStringExtra(SchoolMainActivity.CITYCODE),
					getIntent().getStringExtra(SchoolMainActivity.AREACODE));
		}
		else{
			mTask.execute(getIntent().getStringExtra(SchoolMainActivity.CITYCODE));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle event passed to it; this is resume.
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map store its own state in the same bundle that onCreate later passes back to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		// The map is torn down before the activity's own teardown runs.
		mapView.onDestroy();
		super.onDestroy();
	}
}
