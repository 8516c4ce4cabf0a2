/*
 * Runs SrvHello on a free loopback port, saving what it receives into a temporary folder, and
 * points the app at it through the draroro.reportServer system property. The map screen's upload
 * is expected to send DraroRo zipped and to delete the reports only on success. The report
 * screen's upload sends its saved file alone and deletes it once sent. A wrong path or a stopped
 * server plays a failed transfer.
 */
package com.draroro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import progettojdbc.SrvHello;

/** Both uploads, against the report-server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private HttpServer server;
	private File received;
	private File draroRo;
	private AndroidSignalActivity map;

	@Before
	public void startServer() throws IOException {
		received = Files.createTempDirectory("received").toFile();
		// Port 0 lets the system pick a free port, and pointAt reads back the one chosen.
		server = SrvHello.start(0, received);
		pointAt("/ProgettoJDBC/SrvHello");
		draroRo = new File(Environment.getExternalStorageDirectory(), "DraroRo");
		// Building the map screen also makes the DraroRo folders that the reports are written
		// into.
		map = Robolectric.buildActivity(AndroidSignalActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Cleared so that later tests don't send to this server.
		System.clearProperty("draroro.reportServer");
	}

	private void pointAt(String path) {
		System.setProperty("draroro.reportServer", "http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	/**
	 * Shared with BluetoothScreenTest; the parent folder must already exist, as FileOutputStream
	 * creates none.
	 */
	static File write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
		return file;
	}

	private void pressMapUpload() {
		map.findViewById(R.id.imgBtnUpload).performClick();
	}

	@Test
	public void mapScreenSendsTheFolderZippedAndClearsTheReports() throws IOException {
		write(new File(draroRo, "1300000000001.aps"), "{}");
		write(new File(draroRo, "myReport/1300000000000.aps"), "{}");

		pressMapUpload();

		// One archive arrives, holding both reports under paths relative to DraroRo.
		assertEquals(1, received.list().length);
		ZipFile zip = new ZipFile(received.listFiles()[0]);
		List<String> entries = Collections.list(zip.entries()).stream().map(e -> e.getName()).sorted().toList();
		zip.close();
		assertEquals(Arrays.asList("1300000000001.aps", "myReport/1300000000000.aps"), entries);
		// The reports are deleted, and the myReport folder is kept, empty.
		assertArrayEquals(new String[] {"myReport"}, draroRo.list());
		assertEquals(0, new File(draroRo, "myReport").list().length);
		assertEquals("File sent successfully!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapScreenKeepsTheReportsWhenTheUploadFails() throws IOException {
		File report = write(new File(draroRo, "myReport/1300000000000.aps"), "{}");

		// A path the server doesn't serve makes the transfer fail, and the reports must stay.
		pointAt("/elsewhere");
		pressMapUpload();
		assertEquals("Transfer error. Retry!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] {"myReport"}, draroRo.list());

		// With the server stopped, the connection is refused and its message is shown.
		server.stop(0);
		pressMapUpload();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
		assertArrayEquals(new String[] {"myReport"}, draroRo.list());
		assertTrue(report.exists());
	}

	@Test
	public void mapScreenWithNothingToSendOrNoFolderMakesNoRequest() {
		// Only the empty myReport folder exists, so nothing is sent.
		pressMapUpload();

		assertEquals("No reports to send!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, received.list().length);
		assertArrayEquals(new String[] {"myReport"}, draroRo.list());

		// Without DraroRo, the upload fails before any request; the toast is expected to contain
		// archive_.
		new File(draroRo, "myReport").delete();
		draroRo.delete();
		pressMapUpload();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("archive_"));
	}

	@Test
	public void reportScreenSendsTheSavedReportOnly() {
		ReportTransferActivity screen = Robolectric.buildActivity(ReportTransferActivity.class, ReportScreenTest.report()).setup().get();
		File report = new File(draroRo, "myReport/1300000000000.aps");

		screen.findViewById(R.id.imgBtnUpload).performClick();
		assertEquals("Save the report before upload!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, received.list().length);

		// Once saved, the file survives a failed upload and is deleted only after the server holds
		// it under its own name.
		screen.findViewById(R.id.imgBtnSaveOwnData).performClick();
		pointAt("/elsewhere");
		screen.findViewById(R.id.imgBtnUpload).performClick();
		assertEquals("Transfer error. Retry!", ShadowToast.getTextOfLatestToast());
		assertTrue(report.exists());

		pointAt("/ProgettoJDBC/SrvHello");
		screen.findViewById(R.id.imgBtnUpload).performClick();
		assertEquals("File sent successfully!", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(new String[] {"1300000000000.aps"}, received.list());
		assertFalse(report.exists());
	}
}
