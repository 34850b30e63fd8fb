/*
 * Shows one school on an AMap map, with its data read from the static schollInfo field, which has
 * to be set before this activity starts. onCreate fetches the map from the layout's fragment,
 * turns on the my-location layer, and installs three callbacks. An info-window adapter builds a
 * custom view of name, wrapped address and phone from schollInfo. A window-click listener opens a
 * web map at the tapped marker's coordinates. One second later a posted task adds the single
 * marker and moves the camera onto a padded box around it.
 */
package pocket.xdf.b2c;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import pocket.xdf.utility.Utils;

public class B2CSchoolMapActivity extends FragmentActivity {

	/**
	 * Shared input read by both the info-window adapter and the delayed marker task; a null value
	 * here throws in either of them.
	 */
	public static Utils.SchollInfo schollInfo;
	private AMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schollgaodemap);

		// The cast assumes R.id.map in the schollgaodemap layout is an AMap SupportMapFragment.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// 显示我的位置
		mMap.setMyLocationEnabled(true);

		// 返回false，保持marker默认的点击行为
		mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				return false;
			}
		});
		
		// 设置infoWindow内容
		mMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker arg0) {
				// Content comes from the static field, not from the marker argument, so the window
				// always shows the current schollInfo.
				Utils.SchollInfo info = schollInfo;
				View view = getLayoutInflater().inflate(R.layout.mapitem, null);
				((TextView) view.findViewById(R.id.title)).setText(info.name);
				
				// 地址每12个字符换一行
				String addr = "地址：" + info.address;
				// Splits the prefixed address into 12-character rows; e.g. a 20-character address
				// becomes 23 characters with the prefix, giving 12 characters, a newline, then the
				// last 11, while exactly 12 characters gets no newline.
				String tmp = "";
				while (addr.length() > 12) {
					tmp += addr.substring(0, 12);
					tmp += "\n";
					addr = addr.substring(12);
				}
				tmp += addr;
				((TextView) view.findViewById(R.id.address)).setText(tmp);
				
				String phone = "电话：" + info.telephone;
				((TextView) view.findViewById(R.id.phone)).setText(phone);
				return view;
			}
			
			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}
		});
		
		// 设置infoWindow点击监听，并启动web地图
		mMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker arg0) {
				// The query is "latitude,longitude" taken from the clicked marker's own position,
				// and the page opens in whatever app handles ACTION_VIEW for the URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + arg0.getPosition().latitude + "," + arg0.getPosition().longitude));
				startActivity(intent);
			}
		});
		
		// 延迟设置marker
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 创建界面边界等参数，用于放大地图
				final Utils.SchollInfo info = schollInfo;
				double minLatitude = info.latitude;
				double maxLatitude = info.latitude;
				double minLongtitude = info.longitude;
				double maxLongtitude = info.longitude;

				// 加上marker
				MarkerOptions markerOption = new MarkerOptions()
						.position(new LatLng(info.latitude, info.longitude))
						.title(String.valueOf(0))
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.a_xiaoquchaxun_kapian_tag));
				mMap.addMarker(markerOption);

				if (info.latitude > maxLatitude) {
					maxLatitude = info.latitude;
				}
				if (info.latitude < minLatitude) {
					minLatitude = info.latitude;
				}
				if (info.longitude > maxLongtitude) {
					maxLongtitude = info.longitude;
				}
				if (info.longitude < minLongtitude) {
					minLongtitude = info.longitude;
				}

				final double adaptiveMaxLatitude;
				final double adaptiveMaxLongtitude;
				final double adaptiveMinLatitude;
				final double adaptiveMinLongtitude;
				// Widens the box by 0.02 degrees on each side, so a school at latitude 39.90 gives
				// 39.88 to 39.92; the 10 passed below is padding in pixels.
				adaptiveMaxLatitude = maxLatitude + 0.02;
				adaptiveMaxLongtitude = maxLongtitude + 0.02;
				adaptiveMinLatitude = minLatitude - 0.02;
				adaptiveMinLongtitude = minLongtitude - 0.02;

				LatLng sw = new LatLng(adaptiveMinLatitude, adaptiveMinLongtitude);
				LatLng ne = new LatLng(adaptiveMaxLatitude, adaptiveMaxLongtitude);
				LatLngBounds bounds = new LatLngBounds(sw, ne);
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));

			}
		}, 1000);
	}
}
