// Stand-in for the Google Maps add-on's MapView: a plain View that the layout inflates, with
// its controller and its overlay list. No tiles are fetched and nothing is drawn.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}
}
