/*
 * Drives the Bluetooth screen in Robolectric, reaching it as the app does: from a report screen's
 * send button, with one bonded peer on the shadow adapter. Client tests tap the peer and wait for
 * the connecting thread. They then feed the peer's socket an answer and read back what the screen
 * wrote: SNG followed by the report's JSON, or MPL followed by a zip of the stored reports. Server
 * tests start the accepting thread, pull its listening socket out by reflection and play a peer
 * connecting to it. Helpers that press buttons idle the main looper, so toasts and posted messages
 * are in place before the asserts.
 */
package com.draroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth screen, opened from the report screen; Robolectric's shadows play the adapter and the peer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScreenTest {
	/**
	 * connect reaches the screen's socket by asking the peer for one under this UUID, so it has to
	 * match the service UUID the screen connects with.
	 */
	private static final UUID APP = UUID.fromString("d2c148c5-6f4f-46c6-8209-2eb2c7e023ef");
	private BluetoothAdapter adapter;
	private BluetoothDevice peer;
	private File draroRo;
	private BluetoothActivity screen;

	@Before
	public void open() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		peer = device("00:11:22:33:44:55", "Peer");
		// Set before the screen exists, so the list the screen builds on opening already holds the
		// peer.
		shadowOf(adapter).setBondedDevices(Collections.singleton(peer));
		// Building the report screen first builds the map screen, which makes the DraroRo folders
		// that the stored-report and server tests write into.
		ReportTransferActivity report = ReportScreenTest.open();
		report.findViewById(R.id.imgBtnSend).performClick();
		// Start.open(Intent) builds the activity with the very intent that was started, so the
		// Bluetooth screen gets the extras the report screen handed on.
		screen = (BluetoothActivity) Start.open(shadowOf(report).getNextStartedActivity());
		draroRo = new File(Environment.getExternalStorageDirectory(), "DraroRo");
	}

	private BluetoothDevice device(String address, String name) {
		// A device is taken from the adapter by address and named on its shadow; a null name plays
		// a device that reports none.
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Rows come from the list's adapter as name, newline, address, e.g. Peer\n00:11:22:33:44:55,
	 * in the order the screen added them.
	 */
	private List<String> listed() {
		ListView list = (ListView) screen.findViewById(R.id.textPairedBTDevices);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			items.add((String) list.getAdapter().getItem(i));
		return items;
	}

	private void press(int id) {
		screen.findViewById(id).performClick();
		// Clicks may post work to the main looper; idling runs that work before the caller checks
		// toasts or started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's thread of the given kind while it runs, else null. */
	private static Thread running(String kind) {
		// Matches on the end of the class name, so $ConnectThread finds an instance of a nested
		// class named ConnectThread; null means no such thread is alive, for instance because it
		// has already ended.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().endsWith(kind))
				return thread;
		return null;
	}

	/** Taps the paired peer, feeds its answer and gives its socket. */
	private BluetoothSocket connect(String answer) throws Exception {
		shadowOf((ListView) screen.findViewById(R.id.textPairedBTDevices)).performItemClick(0);
		// The tap returns before the connection is made; it is made on its own thread.
		assertEquals("Peer\n00:11:22:33:44:55", ShadowToast.getTextOfLatestToast());
		Thread connecting = running("$ConnectThread");
		// The thread may already be gone; joining waits ten seconds at most, and idling then
		// handles what it posted, such as the Connected to Peer toast.
		if (connecting != null)
			connecting.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		// Written before any button is pressed, so the answer is already waiting when the screen
		// reads after sending.
		BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(APP);
		shadowOf(socket).getInputStreamFeeder().write(answer.getBytes());
		return socket;
	}

	private static byte[] available(InputStream in) throws IOException {
		// Sized by available, so it takes only what was written before the call and never waits
		// for more.
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		return bytes;
	}

	private static byte[] zip(String... namesAndTexts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Arguments alternate name and text: zip("a", "x", "b", "y") gives entries a and b; an odd
		// count throws on the missing text.
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes());
		}
		zip.close();
		return bytes.toByteArray();
	}

	@Test
	public void showsTheReportAndListsThePairedDevices() {
		// The first toast shows the report as JSON; 14 is the SignalStrength extra of
		// ReportScreenTest.report, under the key avgSignalStrength.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("{\"operatorName\":\"Operator\",\"avgSignalStrength\":14,"));
		// Opening asks for Bluetooth to be enabled; answering that request below is what makes the
		// screen list the bonded devices again.
		Intent enable = shadowOf(screen).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		assertEquals(Arrays.asList("Peer\n00:11:22:33:44:55"), listed());

		BluetoothDevice other = device("66:77:88:99:AA:BB", "Other");
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(peer, other)));
		// RESULT_OK after the bonded set grew to two: the list is expected to have two rows, not
		// three, so the peer is not listed twice.
		shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
		assertEquals(2, listed().size());
		assertTrue(listed().contains("Other\n66:77:88:99:AA:BB"));
	}

	@Test
	public void discoveryAddsEachNamedDeviceOnce() {
		press(R.id.btnDiscovery);
		assertTrue(adapter.isDiscovering());

		// Four results: Other twice, a device with no name and the already listed peer; only the
		// first Other is expected to be added.
		for (BluetoothDevice found : Arrays.asList(device("66:77:88:99:AA:BB", "Other"), device("66:77:88:99:AA:BB", "Other"), device("66:77:88:99:AA:CC", null), peer))
			screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("Peer\n00:11:22:33:44:55", "Other\n66:77:88:99:AA:BB"), listed());
	}

	@Test
	public void asksToBeDiscoverableFor300Seconds() {
		// Drops the enable request made on opening, so the next started activity is the one the
		// button asks for.
		shadowOf(screen).getNextStartedActivity();
		press(R.id.btnSetDiscoverable);

		Intent discoverable = shadowOf(screen).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
	}

	@Test
	public void sendsTheReportAndClosesOnTheAnswer() throws Exception {
		// With END as the answer, the screen is expected to read it after sending and close the
		// socket, as the last assert checks.
		BluetoothSocket socket = connect("END");
		assertEquals("Connected to Peer", ShadowToast.getTextOfLatestToast());

		press(R.id.btnSendData);

		// The message is the three letters SNG, then the report JSON from its first field through
		// the timestamp.
		String sent = new String(available(shadowOf(socket).getOutputStreamSink()));
		assertTrue(sent.startsWith("SNG{\"operatorName\":\"Operator\""));
		assertTrue(sent.endsWith("\"timestamp\":1300000000000}"));
		assertFalse(socket.isConnected());
	}

	@Test
	public void sendsTheStoredReportsZippedAndDeletesThem() throws Exception {
		// One report at the top of DraroRo and one in myReport; both are expected in the archive
		// under paths relative to DraroRo.
		UploadTest.write(new File(draroRo, "1300000000001.aps"), "{}");
		UploadTest.write(new File(draroRo, "myReport/1300000000000.aps"), "{}");
		BluetoothSocket socket = connect("END");

		press(R.id.btnSendStoredData);

		byte[] sent = available(shadowOf(socket).getOutputStreamSink());
		assertEquals("MPL", new String(sent, 0, 3));
		// The zip starts right after the three-byte MPL marker.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(sent, 3, sent.length - 3));
		List<String> entries = new ArrayList<String>();
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
			entries.add(entry.getName());
		// Sorted because the entry order follows how the folder was walked.
		Collections.sort(entries);
		assertEquals(Arrays.asList("1300000000001.aps", "myReport/1300000000000.aps"), entries);
		assertFalse(socket.isConnected());
		// The reports are gone, while the myReport folder stays, empty.
		assertEquals(Arrays.asList("myReport"), Arrays.asList(draroRo.list()));
		assertEquals(0, new File(draroRo, "myReport").list().length);
	}

	/** Runs the server, lets the peer connect and send the message, and gives the server's answer. */
	private String serve(byte[] message) throws Exception {
		press(R.id.btnRunServer);
		Thread server = running("$AcceptThread");
		// The listening socket is a private field of the accept thread, read by reflection so that
		// its shadow can let the peer connect; the name mmServerSocket has to stay in step with
		// that class.
		Field listening = server.getClass().getDeclaredField("mmServerSocket");
		listening.setAccessible(true);
		BluetoothSocket socket = shadowOf((BluetoothServerSocket) listening.get(server)).deviceConnected(peer);
		shadowOf(socket).getInputStreamFeeder().write(message);
		// The server is expected to finish the exchange and end its thread; after ten seconds at
		// most, its answer is read in whatever state it is.
		server.join(10000);
		return new String(available(shadowOf(socket).getOutputStreamSink()));
	}

	@Test
	public void serverStoresAReportOrUnpacksAnArchive() throws Exception {
		// A SNG message is expected to be stored as one new .aps file in DraroRo, holding the text
		// after the prefix, and to be answered with END.
		assertEquals("END", serve("SNG{\"avgSignalStrength\":14}".getBytes()));
		File[] reports = draroRo.listFiles((dir, name) -> name.endsWith(".aps"));
		assertEquals(1, reports.length);
		assertEquals("{\"avgSignalStrength\":14}", new String(Files.readAllBytes(reports[0].toPath())));
		// Removed so that DraroRo holds only what the archive produces next.
		reports[0].delete();

		// An archive that comes in more than one chunk is stored whole.
		String large = new BigInteger(24000, new Random(1)).toString(36);
		byte[] archive = zip("myReport/1300000000000.aps", "{\"a\":1}", "1300000000001.aps", large);
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.write("MPL".getBytes());
		message.write(archive);
		assertEquals("END", serve(message.toByteArray()));
		// Entries are unpacked flat: myReport/1300000000000.aps lands directly in DraroRo, not in
		// myReport.
		assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(draroRo, "1300000000000.aps").toPath())));
		assertEquals(large, new String(Files.readAllBytes(new File(draroRo, "1300000000001.aps").toPath())));
		// The received archive itself is expected to be gone once it has been unpacked.
		assertEquals(0, draroRo.list((dir, name) -> name.endsWith(".zip")).length);
	}
}
