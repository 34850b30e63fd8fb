// Stand-in for the AMap location SDK (the device's position, see LocationManagerProxy): an android
// Location with the city that the host's Geocoder names for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String mCity;

	public AMapLocation(Location location, String city) {
		super(location);
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
