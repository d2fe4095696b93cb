/*
 * Stand-in for the Google Maps SDK (no Play services, renderer or Google servers here).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state (shapes, camera, map type, my-location layer) without drawing it.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_HYBRID = 4;

	private final List<PolylineOptions> polylines 	= new ArrayList<PolylineOptions>();
	private final List<MarkerOptions> markers 		= new ArrayList<MarkerOptions>();
	private final CameraPosition camera;
	private int mapType 				= MAP_TYPE_NORMAL;
	private boolean myLocationEnabled 	= false;

	GoogleMap(CameraPosition camera) {
		this.camera = camera;
	}

	public void addPolyline(PolylineOptions polyline) {
		polylines.add(polyline);
	}

	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
	}

	/**
	 * Removes every polyline and marker
	 */
	public void clear() {
		polylines.clear();
		markers.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
