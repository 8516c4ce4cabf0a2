// Stand-in for the Google Maps add-on's MapController: it keeps the zoom and the centre it was
// last given, without animating anything.
package com.google.android.maps;

public class MapController {
	int zoom = 1;
	GeoPoint center = new GeoPoint(0, 0);

	/**
	 * Stores it unclamped, unlike the add-on.
	 */
	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
