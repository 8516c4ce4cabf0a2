// Stand-in for the Google Maps add-on's MapActivity, which the phone's system image supplies
// and no registry serves. A plain Activity; no map service is bound.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
