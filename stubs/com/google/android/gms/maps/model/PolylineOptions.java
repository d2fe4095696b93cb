/*
 * Stand-in for the Google Maps SDK (no Play services, renderer or Google servers here).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line to add to the map.
 */
public final class PolylineOptions {

	private final List<LatLng> points 	= new ArrayList<LatLng>();
	private int color 					= 0xff000000;
	private float width 				= 10f;

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
