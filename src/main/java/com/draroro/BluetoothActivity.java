/*
 * Builds a signal report from the launching intent's extras, turns it into JSON with Gson, and
 * exchanges it, or a zip of stored files, with another device over an RFCOMM Bluetooth socket. The
 * shared socket gets into mySocket in one of two ways: AcceptThread waits for a connection as the
 * server, or ConnectThread connects as the client to a device picked from the list. The sender
 * writes a three-byte command, "SNG" for one JSON report or "MPL" for a zip archive, then the
 * payload, and then blocks until the receiver, running ConnectedThread.run, replies "END". Both
 * peers must use the same service UUID, and the send buttons do nothing until mySocket is set.
 */
package com.draroro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BluetoothActivity extends Activity {
	private static final String TAG = "BluetoothActivity";
	/**
	 * Request code passed with the enable-Bluetooth intent and matched again in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 0;
	private BluetoothAdapter myBluetoothAdapter;
	/**
	 * Connected socket shared by the threads and the click handlers; AcceptThread or ConnectThread
	 * sets it, and a send that gets "END" back closes it and sets it to null.
	 */
	private BluetoothSocket mySocket;
	private ArrayAdapter<String> myArrayAdapter;
	private UUID uuid;
	private ListView listView;
	private Bundle extras;
	private SignalReportTO mySignalReport;
	private Gson signalReportGson;
	/**
	 * JSON form of mySignalReport, built once in onCreate and sent as the SNG payload.
	 */
	private String jsonSignalReport;
	private BroadcastReceiver mReceiver;
	private IntentFilter filter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("Trasferimento Bluetooth");

		setContentView(R.layout.bttransfer);

		// extras must be non-null; for a missing key the getters below fall back to 0, false or
		// null.
		extras = this.getIntent().getExtras();
		signalReportGson = new Gson();
		mySignalReport = new SignalReportTO();
		// The server record and the client socket are both created with this UUID, so a client
		// only reaches a peer that listens with the same value.
		uuid = UUID.fromString("d2c148c5-6f4f-46c6-8209-2eb2c7e023ef");

		mySignalReport.setAvgSignalStrength(extras.getInt("SignalStrength"));
		mySignalReport.setCellID(extras.getString("CellID"));
		mySignalReport.setLatitude(extras.getDouble("Latitude"));
		mySignalReport.setLightInfo(extras.getFloat("LightInfo"));
		mySignalReport.setLongitude(extras.getDouble("Longitude"));
		mySignalReport.setNetworkType(extras.getString("NetworkType"));
		mySignalReport.setOperatorName(extras.getString("OperatorName"));
		mySignalReport.setRoaming(extras.getBoolean("Roaming"));
		mySignalReport.setLocationProvider(extras.getString("LocationProvider"));
		mySignalReport.setTimestamp(extras.getLong("Timestamp"));

		jsonSignalReport = signalReportGson.toJson(mySignalReport);
		Toast.makeText(getApplicationContext(), jsonSignalReport,
				Toast.LENGTH_LONG).show();

		listView = (ListView) findViewById(R.id.textPairedBTDevices);

		myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If Bluetooth is off, the system prompt is shown and onActivityResult rebuilds the paired
		// list once the user accepts.
		if (!myBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		// Create the broadcast receiver for discovered devices
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Entries are stored as "name\naddress", so getPosition finds a device already in
				// the list, for example a paired device seen again during discovery, and it is not
				// added twice; devices that report no name are never added.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the bluetooth device from the intent
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Shows the device's index in the list, or -1 when it is new.
					Toast.makeText(
							getApplicationContext(),
							String.valueOf(myArrayAdapter
									.getPosition(device.getName() + "\n"
											+ device.getAddress())),
							Toast.LENGTH_LONG).show();
					if (myArrayAdapter.getPosition(device.getName() + "\n"
							+ device.getAddress()) < 0) {
						// Add the name and address to an array adapter to show
						// in a ListView
						if (device.getName() != null) {
							myArrayAdapter.add(device.getName() + "\n"
									+ device.getAddress());
						}
					}
				}
			}
		};
		// Register the BroadcastReceiver
		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Broadcasts are delivered on the main thread, so onReceive cannot run before onCreate
		// returns, and by then myArrayAdapter is assigned below.
		this.registerReceiver(mReceiver, filter);

		Set<BluetoothDevice> pairedDevices = myBluetoothAdapter
				.getBondedDevices();

		myArrayAdapter = new ArrayAdapter<String>(this, R.layout.list_item);

		// If there are paired devices
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				// Add the name and address to an array adapter to show in a
				// ListView
				myArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
		listView.setAdapter(myArrayAdapter);

		Button btnRunServer = (Button) findViewById(R.id.btnRunServer);
		btnRunServer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each click creates a new listening server socket and a thread that accepts a
				// single connection.
				AcceptThread at = new AcceptThread();
				at.start();
			}
		});

		Button btnDiscovery = (Button) findViewById(R.id.btnDiscovery);
		btnDiscovery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Devices found by the scan arrive through mReceiver.
				myBluetoothAdapter.startDiscovery();
			}
		});

		Button btnSetDiscoverable = (Button) findViewById(R.id.btnSetDiscoverable);
		btnSetDiscoverable.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(
						BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
				startActivity(discoverableIntent);
			}
		});

		Button btnSendStoredData = (Button) findViewById(R.id.btnSendStoredData);
		btnSendStoredData.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Zips every non-zip file that sits directly in DraroRo, plus the files one level
				// down in each of its subfolders under the entry name "subfolder/file"; folders
				// deeper than that are skipped.
				File draroRoDir = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/DraroRo");
				File myReportDir = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/DraroRo/myReport");
				// The archive is written inside DraroRo itself as archive_<millis>.zip, and the
				// ".zip" check below keeps it and older archives out of the new one.
				String zipFileName = Environment.getExternalStorageDirectory()
						.toString()
						+ "/DraroRo/archive_"
						+ System.currentTimeMillis() + ".zip";
				ZipOutputStream zos = null;
				try {
					zos = new ZipOutputStream(new FileOutputStream(zipFileName));
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
					Toast.makeText(getApplicationContext(), e2.getMessage(),
							Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// list() and listFiles() are called again on every step and indexed with the
					// same i, so the loop depends on both returning entries in the same order and
					// on the folder not changing while it runs.
					for (int i = 0; i < draroRoDir.list().length; i++) {
						if (draroRoDir.listFiles()[i].isFile()) {
							if (!draroRoDir.listFiles()[i].getName()
									.endsWith(".zip")) {
								String filename = draroRoDir
										.list()[i];
								// Each file is read whole into a buffer sized by its length, using
								// one read call.
								byte[] buffer = new byte[(int) draroRoDir
										.listFiles()[i].length()];
								FileInputStream fis = new FileInputStream(
										draroRoDir.listFiles()[i]);
								fis.read(buffer);
								fis.close();
								// Top-level files keep their plain name as the entry name.
								ZipEntry ze = new ZipEntry(filename);
								zos.putNextEntry(ze);
								zos.write(buffer);
								zos.closeEntry();
							}
						}
						if (draroRoDir.listFiles()[i].isDirectory()) {
							File zippedDir = draroRoDir
									.listFiles()[i];
							for (int k = 0; k < zippedDir.list().length; k++) {
								if (zippedDir.listFiles()[k].isFile()) {
									String filename = zippedDir.list()[k];
									byte[] buffer = new byte[(int) zippedDir
											.listFiles()[k].length()];
									FileInputStream fis = new FileInputStream(
											zippedDir.listFiles()[k]);
									fis.read(buffer);
									fis.close();
									// Files from a subfolder keep one folder level in the entry
									// name, for example "myReport/x.aps".
									ZipEntry ze = new ZipEntry(zippedDir
											.getName()
											+ "/" + filename);
									zos.putNextEntry(ze);
									zos.write(buffer);
									zos.closeEntry();
								}
							}
						}
					}
				} catch (FileNotFoundException e) {
					// An archive that misses a report is neither sent nor kept, so no
					// report is deleted unsent.
					e.printStackTrace();
					new File(zipFileName).delete();
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					new File(zipFileName).delete();
					Toast.makeText(getApplicationContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
					return;
				} finally {
					try {
						zos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				File fileToSend = new File(zipFileName);
				byte[] res = new byte[3];

				// The finished archive is read back whole so it can be sent as one byte array.
				byte[] fileToSendByte = new byte[(int) fileToSend.length()];
				FileInputStream fileIS = null;
				try {
					fileIS = new FileInputStream(fileToSend);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// Without a connection the archive stays on disk and no report is deleted.
				if (mySocket != null) {
					// Only write and cancel are used on this side; the thread's run is not
					// started.
					ConnectedThread ct = new ConnectedThread(mySocket);
					try {
						fileIS.read(fileToSendByte);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The archive goes out raw, with no length prefix; the receiver finds its end
					// by the zip end record.
					ct.write("MPL".getBytes());
					ct.write(fileToSendByte);
					try {
						// Blocks the UI thread until the peer answers with its three bytes.
						mySocket.getInputStream().read(res, 0, res.length);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Only on "END" does cleanup run: the socket is closed and cleared, the
					// archive is deleted, the plain files directly in DraroRo are deleted
					// (subfolders stay), and everything in myReport is deleted.
					if (new String(res).compareTo("END") == 0) {
						ct.cancel();
						try {
							mySocket.close();
							mySocket = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
						fileToSend.delete();
						File[] files = draroRoDir.listFiles();
						File[] fileReports = myReportDir.listFiles();
						for (File f : files) {
							if(f.isFile()) f.delete();
						}
						for (File f : fileReports) {
							f.delete();
						}
					}
				}
				try {
					fileIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		Button btnSendData = (Button) findViewById(R.id.btnSendData);
		btnSendData.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				byte[] res = new byte[3];
				if (mySocket != null) {
					ConnectedThread ct = new ConnectedThread(mySocket);
					// The receiver stores only what its first read returns, at most 1024 bytes of
					// the JSON.
					ct.write("SNG".getBytes());
					ct.write(jsonSignalReport.getBytes());
					try {
						mySocket.getInputStream().read(res, 0, res.length);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// After "END" the socket is closed and cleared, so each further send needs a
					// new connection.
					if (new String(res).compareTo("END") == 0) {
						ct.cancel();
						try {
							mySocket.close();
							mySocket = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item text is "name\naddress"; element 1 of the split is the address passed
				// to getRemoteDevice.
				String name = (String) ((TextView) view).getText();
				Toast.makeText(getApplicationContext(), name, Toast.LENGTH_LONG)
						.show();
				BluetoothDevice btd = BluetoothAdapter.getDefaultAdapter()
						.getRemoteDevice(name.split("\n") [1]);
				ConnectThread ct = new ConnectThread(btd);
				ct.start();
			}
		});
	}

	/**
	 * If Bluetooth was off, onCreate found no bonded devices, so once the user enables it the
	 * adapter is rebuilt from the bonded set; a refusal leaves the list unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to

		if (resultCode == RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
			Set<BluetoothDevice> pairedDevices = myBluetoothAdapter
					.getBondedDevices();

			myArrayAdapter = new ArrayAdapter<String>(this, R.layout.list_item);

			// If there are paired devices
			if (pairedDevices.size() > 0) {
				// Loop through paired devices
				for (BluetoothDevice device : pairedDevices) {
					// Add the name and address to an array adapter to show in a
					// ListView
					myArrayAdapter.add(device.getName() + "\n"
							+ device.getAddress());
				}
			}
			listView.setAdapter(myArrayAdapter);
		}
	}

	/**
	 * Rimuove Il BroadcastReceiver Bluetooth quando l'Activity viene distrutta
	 */
	public void onDestroy() {
		super.onDestroy();
		// Stops any scan started by the discovery button and drops the receiver registered in
		// onCreate.
		myBluetoothAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Server side: listens on the shared UUID, stores the first accepted socket in mySocket,
	 * receives one command on that same thread, and then closes the listening socket.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread() {
			// Use a temporary object that is later assigned to mmServerSocket,
			// because mmServerSocket is final
			BluetoothServerSocket tmp = null;
			try {
				// uuid is the app's UUID, also used by the client code
				tmp = myBluetoothAdapter.listenUsingRfcommWithServiceRecord(
						"DraroRo", uuid);

			} catch (IOException e) {
				// The constructor runs on the thread that creates it, here the UI thread of the
				// click, so the Toast can be shown; on failure mmServerSocket stays null and run
				// returns at once.
				Toast.makeText(getApplicationContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
			mmServerSocket = tmp;
		}

		@Override
		public void run() {
			BluetoothSocket socket = null;
			// Keep listening until exception occurs or a socket is returned
			while (mmServerSocket != null) {
				try {
					// accept blocks until a client connects; closing the server socket through
					// cancel makes it throw, which ends the loop.
					socket = mmServerSocket.accept();
					mySocket = socket;
					Log.d(TAG, "Connection accepted by server");
				} catch (IOException e) {
					break;
				}
				// If a connection was accepted
				if (socket != null) {
					ConnectedThread ct = new ConnectedThread(socket);
					// run is called directly rather than started, so one exchange is handled on
					// this thread before the listener closes.
					ct.run();
					try {
						mmServerSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		/** Will cancel the listening socket, and cause the thread to finish */
		public void cancel() {
			try {
				mmServerSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Client side: opens a socket to the chosen device on the shared UUID and, on success,
	 * publishes it in mySocket for the send buttons.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		public ConnectThread(BluetoothDevice device) {
			// Use a temporary object that is later assigned to mmSocket,
			// because mmSocket is final
			BluetoothSocket tmp = null;
			mmDevice = device;

			// Get a BluetoothSocket to connect with the given BluetoothDevice
			try {
				// uuid is the app's UUID, also used by the server code
				tmp = device.createRfcommSocketToServiceRecord(uuid);
			} catch (IOException e) {
			}
			mmSocket = tmp;
		}

		public void run() {
			// Cancel discovery because it will slow down the connection
			myBluetoothAdapter.cancelDiscovery();

			try {
				// Connect the device through the socket. This will block
				// until it succeeds or throws an exception
				mmSocket.connect();

				// Toasts must be shown on the UI thread, so the message is posted there from this
				// worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Connected to " + mmDevice.getName(), Toast.LENGTH_LONG)
								.show();
					}
				});
				// mySocket is set only after connect succeeds.
				mySocket = mmSocket;
				Log.d(TAG, "Connection client ok");
			} catch (IOException connectException) {
				// Unable to connect; close the socket and get out
				try {
					Log.d(TAG, connectException.getMessage());
					mmSocket.close();
					// A socket stored by an earlier connection is also closed, but the field keeps
					// its reference.
					if (mySocket != null) {
						mySocket.close();
					}
				} catch (IOException closeException) {
					Log.d(TAG, "Connection client error");
				}
				return;
			}
		}

		/** Will cancel an in-progress connection, and close the socket */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Wraps one socket's streams: run handles the receiving side of a single command, while write
	 * and cancel are used by the sending side.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			// Get the input and output streams, using temp objects because
			// member streams are final
			try {
				// If this fails, the streams stay null.
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			byte[] command = new byte[3];
			// Both names use the time at which run started, for example DraroRo/<millis>.aps for
			// SNG and DraroRo/archive_<millis>.zip for MPL.
			File reportFile = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/DraroRo/"
					+ System.currentTimeMillis() + ".aps");
			File archive = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/DraroRo/archive_"
					+ System.currentTimeMillis() + ".zip");
			FileOutputStream fos = null;
			try {
				// A single read is expected to deliver all three command bytes.
				mmInStream.read(command, 0, command.length);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String commandText = new String(command);
			if (commandText.compareTo("SNG") == 0) {
				try {
					fos = new FileOutputStream(reportFile);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					int bytes = mmInStream.read(buffer);
					fos.write(buffer, 0, bytes);
					// "END" lets the sender close its socket and, after MPL, delete its own
					// copies.
					mmOutStream.write("END".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						fos.close();
						mmInStream.close();
						mmOutStream.close();
						mmSocket.close();
						// On the server side mySocket is the same socket that was just closed.
						mySocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (commandText.compareTo("MPL") == 0) {
				// The buffer caps a received archive at 1,000,000 bytes; once it is full, read is
				// asked for 0 bytes, returns 0, and the loop ends.
				byte[] archiveBuffer = new byte[1000000];
				try {
					fos = new FileOutputStream(archive);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					// The sender waits for END before it closes, so the archive is read
					// until its end record (PK 5 6, 22 bytes with no comment) has come.
					int bytes = 0;
					int read;
					// Each read appends at offset bytes, and the check looks for the end record at
					// the last 22 bytes; for example, a 5000-byte archive ends the loop when bytes
					// is 5000 and archiveBuffer[4978] holds 'P'.
					while ((read = mmInStream.read(archiveBuffer, bytes, archiveBuffer.length - bytes)) > 0) {
						bytes += read;
						if (bytes >= 22 && archiveBuffer[bytes - 22] == 'P' && archiveBuffer[bytes - 21] == 'K'
								&& archiveBuffer[bytes - 20] == 5 && archiveBuffer[bytes - 19] == 6)
							break;
					}
					fos.write(archiveBuffer, 0, bytes);
					mmOutStream.write("END".getBytes());
				} catch (IOException e) {
					e.getMessage();
				} finally {
					try {
						fos.close();
						mmInStream.close();
						mmOutStream.close();
						mmSocket.close();
						mySocket.close();
						// Extract the received archive into the app directory
						ZipEntry ze = null;
						// Extraction runs after the connection is closed and writes every entry
						// flat into DraroRo under its last path segment, so "myReport/a.aps"
						// becomes DraroRo/a.aps and an existing file of that name is overwritten;
						// the first directory entry stops extraction.
						ZipInputStream zis = new ZipInputStream(new FileInputStream(archive));
						while ((ze = zis.getNextEntry()) != null) {
							if (ze.isDirectory()) {
								break;
							}
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							buffer = new byte[1024];
							int count;
							// zis.read returns -1 at the end of the current entry, not of the
							// archive.
							while ((count = zis.read(buffer)) != -1) {
								baos.write(buffer, 0, count);
							}
							String filename = ze.getName();
							byte[] bytes = baos.toByteArray();
							fos = new FileOutputStream(new File(Environment
									.getExternalStorageDirectory()
									+ "/DraroRo/"
									+ filename.split("/")[filename.split("/").length - 1]));
							fos.write(bytes);
							fos.close();
						}
						zis.close();
						// The archive is deleted only if extraction finished; an exception thrown
						// earlier leaves it on disk.
						archive.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/* Call this from the main activity to send data to the remote device */
		public void write(byte[] bytes) {
			try {
				mmOutStream.write(bytes);
			} catch (IOException e) {
			}
		}

		/* Call this from the main activity to shutdown the connection */
		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
