// Stand-in for the AMap map SDK (a renderer, not usable on the JVM): a marker's icon, kept as its
// drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
