// Stand-in for the AMap map SDK (a renderer, not usable on the JVM): a marker on the map, with the
// title, position and icon it was added with; nothing draws it.
package com.amap.api.maps.model;

public class Marker {
	public final BitmapDescriptor icon;
	private final LatLng mPosition;
	private final String mTitle;

	public Marker(MarkerOptions options) {
		mPosition = options.position;
		mTitle = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
