// Stand-in for the AMap location SDK: hands on the position that the host gives the device through
// android.location ("lbs" is the network provider) as an AMapLocation whose city is the locality
// that the host's Geocoder names for it. Half a second after a listener asks, unless a fix has come
// sooner, it hears the last known fix, or null when the device has none; later fixes follow as they
// come until its updates are removed.
package com.amap.api.location;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;

public class LocationManagerProxy {
	/** The host's Geocoder that names the city of each fix. */
	public final Geocoder geocoder;
	private final LocationManager mManager;
	private final Handler mHandler = new Handler();
	private final HashMap<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		geocoder = new Geocoder(context);
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public boolean isProviderEnabled(String provider) {
		return mManager.isProviderEnabled(provider);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				mHandler.removeCallbacksAndMessages(listener);
				listener.onLocationChanged(withCity(location));
			}
		};
		mListeners.put(listener, forward);
		mManager.requestLocationUpdates(name, minTime, minDistance, forward);
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				Location last = mManager.getLastKnownLocation(name);
				listener.onLocationChanged(last == null ? null : withCity(last));
			}
		}, listener, SystemClock.uptimeMillis() + 500);
	}

	public void removeUpdates(AMapLocationListener listener) {
		mHandler.removeCallbacksAndMessages(listener);
		LocationListener forward = mListeners.remove(listener);
		if (forward != null)
			mManager.removeUpdates(forward);
	}

	public void destory() {
		for (LocationListener forward : mListeners.values())
			mManager.removeUpdates(forward);
		mListeners.clear();
		mHandler.removeCallbacksAndMessages(null);
	}

	private AMapLocation withCity(Location location) {
		String city = null;
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty())
				city = addresses.get(0).getLocality();
		} catch (IOException e) {
		}
		return new AMapLocation(location, city);
	}
}
