/*
 * Builds the report screen from an intent shaped like the one the map screen sends. The tests
 * check the text it shows, that it saves the report as JSON under DraroRo/myReport named by its
 * timestamp and refuses a second save, and that it passes the report on to the Bluetooth screen.
 * Other tests reuse report() and open() to reach the report and Bluetooth screens the same way.
 */
package com.draroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The report screen, opened with a report's extras as the map screen gives them. */
@RunWith(RobolectricTestRunner.class)
public class ReportScreenTest {
	private File saved;

	/** A report as the map screen hands it on, without a light reading. */
	static Intent report() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportTransferActivity.class);
		intent.putExtra("OperatorName", "Operator");
		intent.putExtra("SignalStrength", 14);
		intent.putExtra("NetworkType", "EDGE");
		intent.putExtra("Roaming", true);
		intent.putExtra("CellID", "15437");
		// -1 stands for no light reading; the screen is expected to show it as -1.0 (Not
		// available).
		intent.putExtra("LightInfo", -1f);
		intent.putExtra("Latitude", 45.5);
		intent.putExtra("Longitude", 9.25);
		intent.putExtra("LocationProvider", "gps");
		// The saved file is named after this timestamp: 1300000000000.aps.
		intent.putExtra("Timestamp", 1300000000000L);
		return intent;
	}

	/** The report screen as the app opens it: the map screen, which makes the folders, comes first. */
	static ReportTransferActivity open() {
		Robolectric.buildActivity(AndroidSignalActivity.class).setup();
		return Robolectric.buildActivity(ReportTransferActivity.class, report()).setup().get();
	}

	@Before
	public void file() {
		saved = new File(Environment.getExternalStorageDirectory(), "DraroRo/myReport/1300000000000.aps");
	}

	@Test
	public void showsTheTenFields() {
		String shown = ((TextView) open().findViewById(R.id.txtParameters)).getText().toString();

		assertTrue(shown.contains("Operator Name: Operator\nAverage signal strength: 14\nNetwork Type: EDGE\nRoaming: true\n"
				+ "Last known CellID: 15437\nLight info: -1.0 (Not available)\nLatitude: 45.5\nLongitude: 9.25\n"
				+ "Location provider: gps\nTimestamp: 1300000000000"));
	}

	@Test
	public void savesTheReportOnce() throws IOException {
		ReportTransferActivity screen = open();
		screen.findViewById(R.id.imgBtnSaveOwnData).performClick();

		assertEquals("Data saved in " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(saved.toPath()))).getAsJsonObject();
		// All ten extras appear as JSON fields, under camel-case names such as operatorName and
		// avgSignalStrength.
		assertEquals(10, json.size());
		assertEquals("Operator", json.get("operatorName").getAsString());
		assertEquals(14, json.get("avgSignalStrength").getAsInt());
		assertEquals(-1f, json.get("lightInfo").getAsFloat(), 0);
		assertEquals(1300000000000L, json.get("timestamp").getAsLong());

		// A second save on the same screen is refused, and so is one from a fresh screen with the
		// same report, since the file already exists.
		screen.findViewById(R.id.imgBtnSaveOwnData).performClick();
		assertEquals("Report already saved in file " + saved + "!", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(ReportTransferActivity.class, report()).setup().get().findViewById(R.id.imgBtnSaveOwnData).performClick();
		assertEquals("Report already saved in file " + saved + "!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSaveThatFailsIsShownAndNotTakenForSaved() {
		// Built without the map screen, so the DraroRo folders are missing and the write fails.
		ReportTransferActivity screen = Robolectric.buildActivity(ReportTransferActivity.class, report()).setup().get();
		screen.findViewById(R.id.imgBtnSaveOwnData).performClick();
		// The second click still tries to write and fails again, instead of taking the report for
		// already saved.
		screen.findViewById(R.id.imgBtnSaveOwnData).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("No such file or directory"));

		// Upload likewise treats the report as unsaved.
		screen.findViewById(R.id.imgBtnUpload).performClick();
		assertEquals("Save the report before upload!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendsTheReportOnWithItsFileOnceSaved() {
		ReportTransferActivity screen = open();
		screen.findViewById(R.id.imgBtnSend).performClick();
		// Sent before saving, the intent carries only the ten report extras.
		Intent unsaved = shadowOf(screen).getNextStartedActivity();
		screen.findViewById(R.id.imgBtnSaveOwnData).performClick();
		screen.findViewById(R.id.imgBtnSend).performClick();
		Intent bluetooth = shadowOf(screen).getNextStartedActivity();

		assertEquals(BluetoothActivity.class.getName(), bluetooth.getComponent().getClassName());
		assertEquals(10, unsaved.getExtras().size());
		assertEquals("Operator", bluetooth.getStringExtra("OperatorName"));
		// Once the report is saved, the intent also carries the saved file's path as
		// reportFileName.
		assertEquals(saved.getPath(), bluetooth.getStringExtra("reportFileName"));
	}
}
