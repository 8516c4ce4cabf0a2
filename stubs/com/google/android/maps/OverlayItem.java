// Stand-in for the Google Maps add-on's OverlayItem: one marked point; title and snippet
// are not shown.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	/**
	 * Title, snippet discarded; no getters.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
