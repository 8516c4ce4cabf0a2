// Stand-in for the Google Maps add-on's Overlay: something laid over a MapView. Nothing is drawn.
package com.google.android.maps;

/**
 * Has no draw or onTap methods, unlike the add-on's Overlay.
 */
public abstract class Overlay {
}
