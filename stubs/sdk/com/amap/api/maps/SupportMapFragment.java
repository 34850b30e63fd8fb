// Stand-in for the AMap map SDK (a renderer, not usable on the JVM): a support-library fragment
// whose view is an empty MapView; getMap gives that view's map.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private MapView mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(getActivity());
		return mMapView;
	}

	public AMap getMap() {
		return mMapView.getMap();
	}
}
