/*
 * Stand-in for the Google Maps SDK (no Play services, renderer or Google servers here).
 */
package com.google.android.gms.maps.model;

/**
 * A marker to add to the map.
 */
public final class MarkerOptions {

	private String title 		= null;
	private LatLng position 	= null;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}
}
