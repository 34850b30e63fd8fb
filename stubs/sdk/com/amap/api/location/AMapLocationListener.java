// Stand-in for the AMap location SDK (the device's position, see LocationManagerProxy): a listener
// of android.location that also hears each fix as an AMapLocation (null when there is none).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
