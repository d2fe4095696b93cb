/*
 * Stand-in for the Google Maps SDK (no Play services, renderer or Google servers here).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Support-library fragment holding one map. Its view is a plain empty view: no tiles are drawn.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMapOptions options = new GoogleMapOptions();
	private GoogleMap map = null;

	/**
	 * Public, so that a recreated activity can restore the fragment
	 */
	public SupportMapFragment() {}

	public static SupportMapFragment newInstance(GoogleMapOptions options) {
		final SupportMapFragment fragment = new SupportMapFragment();
		fragment.options = options;
		return fragment;
	}

	/**
	 * Hands the map to the callback at once, on the calling thread
	 * @param callback
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if( map == null )
			map = new GoogleMap(options.camera);
		callback.onMapReady(map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}
}
