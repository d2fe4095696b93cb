/*
 * Stand-in for the Google Maps SDK (no Play services, renderer or Google servers here).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Options of a new map. Only the camera is used: the stand-in draws no compass and no toolbar.
 */
public final class GoogleMapOptions {

	CameraPosition camera = null;

	public GoogleMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
		return this;
	}
}
