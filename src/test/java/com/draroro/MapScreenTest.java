/*
 * Exercises the map screen's position, light and signal jobs against a phone faked by
 * Robolectric's shadows. The setup supplies a ready SIM on EDGE with a GSM cell, a light sensor,
 * an orientation sensor and both permissions before the screen is created, so the screen finds
 * them on start. The helpers feed fixes, signal strengths and orientation readings, and each idles
 * the main looper so that what the screen posts shows up before the asserts. The signal job counts
 * strengths while the orientation sensor turns through a full circle and ends with their average;
 * the transfer button then needs that average along with a fix.
 */
package com.draroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

/** The map screen's acquisition jobs, with Robolectric's shadows playing the phone. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
	private Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
	private Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private ShadowSensorManager sensors;
	private ShadowTelephonyManager phone;
	private ActivityController<AndroidSignalActivity> controller;
	private AndroidSignalActivity screen;

	@Before
	public void phone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(light);
		sensors.addSensor(orientation);
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		phone.setNetworkOperatorName("Operator");
		GsmCellLocation cell = new GsmCellLocation();
		// The tests expect the screen to show 15437, the low 16 bits of this CID (0x3C4D).
		cell.setLacAndCid(1, 0x1A2B3C4D);
		phone.setCellLocation(cell);
		// setup takes the screen through create, start and resume, as a launch would.
		controller = Robolectric.buildActivity(AndroidSignalActivity.class).setup();
		screen = controller.get();
	}

	private void press(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** A fix, delivered once the five seconds that the updates ask for have passed. */
	private void deliver(Location location) {
		// Idles five seconds first, so that a fix never comes sooner than the interval the updates
		// ask for; the fix is then stamped with the current elapsed-realtime time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A signal strength reading of the given GSM asu. */
	private void signal(int asu) {
		// RSSI from asu by 2 * asu - 113: asu 15 gives -83 dBm, the pair the toast is expected to
		// show.
		CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(2 * asu - 113).build();
		phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(gsm)).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void turn(int readings) {
		for (int i = 1; i <= readings; i++)
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] {i % 360 + 0.5f, 0, 0}).build());
	}

	@Test
	public void positionFollowsTheFixesWithOneMarker() {
		LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, the button is expected to refuse; GPS alone is then turned back
		// on, so it is the provider picked.
		for (String provider : locations.getAllProviders())
			shadowOf(locations).setProviderEnabled(provider, false);
		press(R.id.btnGetPos);
		assertEquals("No location provider available!", ShadowToast.getTextOfLatestToast());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		press(R.id.btnGetPos);
		assertEquals("Position provided by: gps", ShadowToast.getTextOfLatestToast());

		// Two fixes: the map is expected to follow the second, with 45.5 and 9.25 as 45500000 and
		// 9250000 microdegrees, and to keep a single marker, so the first one is dropped.
		deliver(fix(45.123456, 9.5));
		deliver(fix(45.5, 9.25));

		assertTrue(ShadowToast.getTextOfLatestToast().contains("Latitude = 45.5\nLongitude = 9.25"));
		MapView map = (MapView) screen.findViewById(R.id.mapview);
		assertEquals(17, map.getZoomLevel());
		assertEquals(45500000, map.getMapCenter().getLatitudeE6());
		assertEquals(9250000, map.getMapCenter().getLongitudeE6());
		MyItemizedOverlay markers = (MyItemizedOverlay) map.getOverlays().get(0);
		assertEquals(1, markers.size());
		assertEquals(45500000, markers.getItem(0).getPoint().getLatitudeE6());

		// A third press turns retrieval off, and a later fix must leave the centre where it was.
		press(R.id.btnGetPos);
		assertEquals("Position retrieval disabled!", ShadowToast.getTextOfLatestToast());
		deliver(fix(1, 1));
		assertEquals(45500000, map.getMapCenter().getLatitudeE6());
	}

	@Test
	public void lightReadingsAreToastedWhileEnabled() {
		press(R.id.imgBtnLight);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {120f}).build());
		assertEquals("Light value: 120.0", ShadowToast.getTextOfLatestToast());

		// The second press turns the job off and unregisters the light listener.
		press(R.id.imgBtnLight);
		assertFalse(sensors.hasListener(screen, light));
	}

	@Test
	public void signalIsAveragedOverATurn() {
		press(R.id.imgBtnSignal);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Readings before the first strength are not counted.
		turn(3);
		signal(15);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("GSM Signal strength: 15 asu (-83 dBm)"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Cell ID: 15437"));

		// A full circle ends the run: the toast shows the average, 15, the dialog closes and
		// orientation updates stop.
		turn(360);

		assertEquals("15", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sensors.hasListener(screen, orientation));
		// After the run, the button is expected to report orientation as disabled, and later
		// strengths show no new toast.
		press(R.id.imgBtnSignal);
		assertEquals("Orientation informations disabled!", ShadowToast.getTextOfLatestToast());
		signal(20);
		assertEquals("Orientation informations disabled!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterNetworkTypesAndCellsThatAreNotGsmAreShown() {
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// A CDMA cell location has no GSM cell id and is shown as UNKNOWN; LTE is shown by its
		// name.
		phone.setCellLocation(new CdmaCellLocation());
		press(R.id.imgBtnSignal);
		signal(15);

		assertTrue(ShadowToast.getTextOfLatestToast().contains("Network type: LTE\n"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Cell ID: UNKNOWN"));
	}

	@Test
	public void signalRunEndsEarlyWhenTheNetworkChangesAndNeedsASim() {
		press(R.id.imgBtnSignal);
		signal(15);
		turn(10);
		// A change of network type in mid-turn ends the run at once, with the average so far.
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		turn(1);
		assertEquals("15", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Without a SIM, the signal job does not start.
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		press(R.id.imgBtnSignal);
		assertEquals("No network available!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pauseReleasesTheListenersAndResumeRegistersThemAgain() {
		press(R.id.btnGetPos);
		press(R.id.imgBtnLight);
		press(R.id.imgBtnSignal);
		LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);

		// Pause is expected to drop every sensor and location listener; a strength delivered while
		// paused shows nothing.
		controller.pause();
		assertTrue(sensors.getListeners().isEmpty());
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		signal(15);
		assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Network info:"));

		// Resume registers both sensors and one location listener again, and strengths are shown
		// again.
		controller.resume();
		assertTrue(sensors.hasListener(screen, light));
		assertTrue(sensors.hasListener(screen, orientation));
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		signal(16);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("16 asu"));
	}

	@Test
	public void aReportNeedsAnAverageAndAFix() {
		// Before any average or fix exists, the transfer is refused.
		press(R.id.imgBtnTransfer);
		assertEquals("No sufficient informations to report!", ShadowToast.getTextOfLatestToast());

		press(R.id.imgBtnSignal);
		signal(15);
		turn(360);
		// The second press stops the job, and the network type changes only after the run, so the
		// report keeps EDGE, the type seen during it.
		press(R.id.imgBtnSignal);
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		press(R.id.btnGetPos);
		deliver(fix(45.5, 9.25));
		press(R.id.imgBtnLight);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {120f}).build());
		press(R.id.imgBtnTransfer);

		// The ten extras are what the report screen reads; Roaming is false because the setup
		// never turns it on.
		Intent report = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReportTransferActivity.class.getName(), report.getComponent().getClassName());
		Bundle extras = report.getExtras();
		assertEquals(10, extras.size());
		assertEquals("Operator", extras.getString("OperatorName"));
		assertEquals(15, extras.getInt("SignalStrength"));
		assertEquals("EDGE", extras.getString("NetworkType"));
		assertFalse(extras.getBoolean("Roaming"));
		assertEquals("15437", extras.getString("CellID"));
		assertEquals(120f, extras.getFloat("LightInfo"), 0);
		assertEquals(45.5, extras.getDouble("Latitude"), 0);
		assertEquals(9.25, extras.getDouble("Longitude"), 0);
		assertEquals("gps", extras.getString("LocationProvider"));
		assertTrue(extras.getLong("Timestamp") > 0);
	}
}
