/*
 * Fetches the schools of a city, narrowed to one area when an area code is passed, and puts a
 * marker for each on an AMap map fragment. Each marker's title is the school's index in
 * mTask.datas. The custom info window parses that index back to find the school's name, address
 * and phone. Once the results arrive, the camera is fitted to the box around all markers. Tapping
 * an info window opens a map link at that marker's position.
 */
package pocket.xdf.schoolArea;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import pocket.xdf.R;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;

public class SchoolGaoDeMapActivity extends FragmentActivity{
	
	private AMap mMap;
	NetWork.NetWorkGetSchoolByArea mTask;
	ProgressDialog mWaitingDialog;
	/**
	 * Stays 0 when the intent carries an area code and becomes 1 when it does not; this decides
	 * which arguments the request gets.
	 */
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schollgaodemap);
		if (getIntent().getStringExtra(SchoolMainActivity.AREACODE) == null){
			type = 1;
		}
		
		// The map comes from the fragment declared in the layout, so setContentView must run
		// first.
		mMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mMap.setMyLocationEnabled(true);
		mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Returning false keeps the map's default handling, so a tap still opens the info
				// window built below.
				return false;
			}
		});
		mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			
			// Returns a full custom view, so getInfoContents returning null is never needed for
			// these markers.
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
					// For example, the prefix plus a 20-character address makes 23 characters,
					// which become a 12-character line, a newline, then 11 characters.
					wrapped += addr.substring(0, 12);
					wrapped += "\n";
					addr = addr.substring(12);
				}
				// The remaining tail of 12 characters or fewer is added without a trailing
				// newline.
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
		        // The query is "latitude,longitude" of the tapped marker, and whichever app
		        // handles the VIEW intent opens it.
		        Intent i = new Intent("android.intent.action.VIEW", Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" 
		                + arg0.getPosition().latitude + "," + arg0.getPosition().longitude));
		        startActivity(i);
			}
		});
		// The dialog blocks input until the finish listener dismisses it.
		mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后...", true, false);
		mTask = new NetWork.NetWorkGetSchoolByArea();
		mTask.setOnFinishedListener(new NetWork.NewWorkTask.OnFinishedListener() {
			
			@Override
			public void onFinished(NetWork.NewWorkTask task) {
				// On any other code no markers are drawn, and only the dialog is closed.
				if (task.mCode == 1){
					double maxLongitude,minLongitude,minLatitude,maxLatitude;
					// These are replaced only when there is at least one school; an empty result
					// keeps -1 for all four and leaves the camera where it is.
					maxLongitude = minLongitude = minLatitude = maxLatitude = -1;
					if (task.datas.size() > 0){
						// The first school seeds all four limits, so every comparison below starts
						// from real coordinates.
						Utils.SchollInfo info = (Utils.SchollInfo) task.datas.get(0);
						maxLongitude = info.longitude;
						minLongitude = minLatitude = info.longitude;
						maxLatitude = minLatitude = info.latitude;
					}
					for (int i = 0; i < task.datas.size(); i++){
						Utils.SchollInfo info = (Utils.SchollInfo) task.datas.get(i);
						// The index goes into the title as text; getInfoWindow turns it back into
						// a position in datas.
						mMap.addMarker(new MarkerOptions().position(new LatLng(info.latitude,info.longitude))
							.title(String.valueOf(i))
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.a_xiaoquchaxun_kapian_tag)));
						// An else-if is enough here because the limits start at a real point: a
						// value above the maximum cannot also be below the minimum. For example,
						// latitudes 30.1, 30.5 and 29.9 give a maximum of 30.5 and a minimum of
						// 29.9.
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
					// Bounds run from the southwest corner to the northeast one, with 10 px padding.
					if (task.datas.size() > 0){
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLatitude, minLongitude),new LatLng(maxLatitude, maxLongitude)), 10));
					}
				}
				// Runs whatever the result code, so a failed request still releases the screen.
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
		});
		// Type 0 sends city and area codes; type 1 sends only the city code, which asks for the
		// whole city.
		if (type == 0){
			mTask.execute(getIntent().getStringExtra(SchoolMainActivity.CITYCODE),
					getIntent().getStringExtra(SchoolMainActivity.AREACODE));
		}
		else{
			mTask.execute(getIntent().getStringExtra(SchoolMainActivity.CITYCODE));
		}
	}
	
}
