// Stand-in for the AMap map SDK (a renderer, not usable on the JVM): makes a marker's icon.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
