/*
 * Stand-in for the Google Maps SDK (no Play services, renderer or Google servers here).
 */
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
