/*
 * Runs a map screen that gathers radio, light and position readings and sends saved reports to a
 * server. Buttons toggle listeners for location, light and signal strength, and these listeners
 * write into shared activity fields. The signal button starts an acquisition in which orientation
 * events sample the latest GSM strength until 360 readings are averaged into signalValue. The
 * transfer button passes the average, the last fix and the light value to ReportTransferActivity,
 * so both the average and a fix must exist first. The upload button zips the DraroRo folder, posts
 * it, and deletes the local reports only after an OK reply.
 */
package com.draroro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Registers itself as the sensor listener for both light and orientation, so onSensorChanged tells
 * the two apart by sensor type. The networkType names are indexed by the telephony network type
 * code, from 0 for UNKNOWN up to 20 for NR.
 */
public class AndroidSignalActivity extends MapActivity implements SensorEventListener{

	// Useful for logging tagging
	private static final String TAG = "AndroidSignalActivity";
	// Network type names
	private String[] networkType = {"UNKNOWN","GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "RTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};
	
	// Manager for Sensors (Light and Orientation)
	private SensorManager mySensorManager;
	private Sensor myLightSensor;
	private Sensor myOrientationSensor;
	/**
	 * True means the light listener is off, so the next click turns it on.
	 */
	private boolean imgBtnLightEnabled;
	/**
	 * Stays -1 until a light reading arrives, and that value is what the report carries.
	 */
	private float myLightValue;
	// Provides callback method for signal strength
	private TelephonyManager myTelephonyManager;
	private PhoneStateListener myPhoneStateListener;
	/**
	 * Holds the mean strength in asu once an acquisition has finished. The transfer button treats
	 * -1 as no result yet.
	 */
	private int signalValue;
	/**
	 * True means no acquisition is running, so the next click starts one.
	 */
	private boolean imgBtnSignal = true;
	
	private Location myLocation;
	private ImageButton imgBtnLoc;
	/**
	 * True means location updates are off. myLocLis is non-null exactly while they are on, and
	 * onResume relies on that.
	 */
	private boolean imgBtnLocEnabled;
	 private LocationManager lm;
	 private LocationListener myLocLis;
	 private MapView map;
	 private MapController mapController;
	 private List<Overlay> mapOverlays;
	 private Drawable drawable;
	 private MyItemizedOverlay itemizedOverlay;
	 
	 private Criteria criteria;
	 private String bestLocationProvider;
	 /**
	  * Set when an acquisition is stopped with the button. It stays 0 if the button was never used
	  * to stop one.
	  */
	 private long timestamp;
	 
	 private ProgressDialog myProgressSignal;
	 /**
	  * The number of orientation readings counted in the current acquisition. At 360 the
	  * acquisition ends, matching the progress dialog maximum.
	  */
	 private int countOrientation;
	 // Signal sample for computing mean
	 private int signalSample;
	 /**
	  * The latest strength delivered by the phone listener. Orientation events read it, so no
	  * sample is taken until one has arrived.
	  */
	 private SignalStrength mySignalStrength;
	 // Network type of signal acquisition
	 private int sampleNetworkType;
	 /**
	  * Holds the last counted azimuth. A value of 0 means the next orientation reading is the
	  * first.
	  */
	 private float prevValue = 0;
	 
	 
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        // Create main directory for app
        if(!new File(Environment.getExternalStorageDirectory().toString() + "/DraroRo").exists())
			new File(Environment.getExternalStorageDirectory().toString() + "/DraroRo").mkdir();
        // Create report directory
        if(!new File(Environment.getExternalStorageDirectory().toString() + "/DraroRo/myReport").exists())
        	new File(Environment.getExternalStorageDirectory().toString() + "/DraroRo/myReport").mkdir();
        
         
        // Maps object
        imgBtnLocEnabled = true;
    	// The overlay with the marker drawable is built once and reused for every fix.
    	imgBtnLoc = (ImageButton) findViewById(R.id.btnGetPos);
    	lm = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
    	map = (MapView) findViewById(R.id.mapview);
        mapController = map.getController();
        mapOverlays = map.getOverlays();
        drawable = this.getResources().getDrawable(R.drawable.androidmarker);
        itemizedOverlay = new MyItemizedOverlay(drawable);
        
        imgBtnLoc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!imgBtnLocEnabled)
				{
					// Turning location off drops the listener so onPause and onResume no longer
					// touch it.
					lm.removeUpdates(myLocLis);
					myLocLis = null;
					imgBtnLocEnabled = true;
					Toast.makeText(getApplicationContext(), "Position retrieval disabled!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					myLocLis = new MyLocationListener();
					criteria = new Criteria();
			        criteria.setAccuracy(Criteria.ACCURACY_FINE);
			        criteria.setCostAllowed(true);
			        criteria.setSpeedRequired(false);
			        criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
			        // With enabledOnly set to true, only providers that are switched on are
			        // considered. When none is on, the listener is discarded and the toggle stays
			        // off.
			        bestLocationProvider = lm.getBestProvider(criteria, true);
			        if(bestLocationProvider == null)
			        {
			        	myLocLis = null;
			        	Toast.makeText(getApplicationContext(), "No location provider available!", Toast.LENGTH_SHORT).show();
			        	return;
			        }
			        // Asks for updates no more often than every 5000 ms and every 5 metres of
			        // movement.
			        lm.requestLocationUpdates(bestLocationProvider, 5000, 5, myLocLis);
			        Toast.makeText(getApplicationContext(), "Position provided by: " + bestLocationProvider, Toast.LENGTH_SHORT).show();
			        imgBtnLocEnabled = false;
				}
			}
		});
        
        // Light sensor setup (listener is registered on demand by the button)
        myLightValue = -1;
        mySensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        myLightSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        // No listener is registered yet at this point. The call removes any registration this
        // activity holds for all sensors.
        mySensorManager.unregisterListener(this);
        imgBtnLightEnabled = true;
        ImageButton imgBtnLight = (ImageButton)findViewById(R.id.imgBtnLight);
        imgBtnLight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imgBtnLightEnabled)
				{
					// Registers only the light sensor. Its readings then reach onSensorChanged,
					// which stores the latest one.
					mySensorManager.registerListener(AndroidSignalActivity.this, myLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
					Toast.makeText(getApplicationContext(), "Light informations enabled!", Toast.LENGTH_SHORT).show();
					imgBtnLightEnabled = false;
				}
				else
				{
					mySensorManager.unregisterListener(AndroidSignalActivity.this, myLightSensor);
					Toast.makeText(getApplicationContext(), "Light informations disabled!", Toast.LENGTH_SHORT).show();
					imgBtnLightEnabled = true;
				}
			}
		});
        
        signalValue = -1;
        mySensorManager.unregisterListener(this);
        myOrientationSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        myTelephonyManager =  (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        myProgressSignal = new ProgressDialog(this);
        // Set to 360 to match the number of orientation readings at which onSensorChanged
        // completes an acquisition.
        myProgressSignal.setMax(360);
        myProgressSignal.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	myProgressSignal.setTitle("Acquiring signal...");
        
        ImageButton imgBtnSignalButton = (ImageButton) findViewById(R.id.imgBtnSignal);
        imgBtnSignalButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both starting and stopping an acquisition need a ready SIM. Without one the
				// click only shows a message.
				if(myTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
				{
					if(imgBtnSignal)
					{
						// Records the network type at the start. onSensorChanged stops early if
						// the type changes, and the transfer button uses it to name the network.
						sampleNetworkType = myTelephonyManager.getNetworkType();
						mySensorManager.registerListener(AndroidSignalActivity.this, myOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
						myPhoneStateListener = new MyPhoneStateListener();
						
						// Resets the counters so each acquisition averages only its own samples.
						// signalValue itself keeps its old result until a new average is computed.
						countOrientation = 0;
						signalSample = 0;
						myProgressSignal.setProgress(0);
						Toast.makeText(getApplicationContext(), "Orientation informations enabled!", Toast.LENGTH_SHORT).show();
						// The orientation listener is registered before strength updates begin.
						// Until the first strength arrives, orientation events take no sample.
						myTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
						myProgressSignal.show();
						Toast.makeText(getApplicationContext(), "Signal strength informations enabled!", Toast.LENGTH_SHORT).show();
						imgBtnSignal = false;
					}
					else
					{
						// Stopping records the time and releases both listeners, but it does not
						// compute an average. A partial acquisition leaves signalValue as it was.
						timestamp = System.currentTimeMillis();
						mySensorManager.unregisterListener(AndroidSignalActivity.this, myOrientationSensor);
						myTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
						myPhoneStateListener = null;
						Toast.makeText(getApplicationContext(), "Signal strength informations disabled!", Toast.LENGTH_SHORT).show();
						imgBtnSignal = true;
						Toast.makeText(getApplicationContext(), "Orientation informations disabled!", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), 
							       "No network available!", Toast.LENGTH_LONG).show();
				}
			}
		});
        
        ImageButton imgBtnTransfer = (ImageButton) findViewById(R.id.imgBtnTransfer);
        imgBtnTransfer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AndroidSignalActivity.this, ReportTransferActivity.class);
				
				// A report needs a finished average and at least one position fix. Light may still
				// be -1.
				if(myTelephonyManager != null && signalValue != -1 && myLocation != null)
				{
					i.putExtra("OperatorName", myTelephonyManager.getNetworkOperatorName());
	        	  	i.putExtra("SignalStrength", signalValue);
	        	  	i.putExtra("NetworkType", networkType[sampleNetworkType]);
	        	  	i.putExtra("Roaming", myTelephonyManager.isNetworkRoaming());
	        	  	CellLocation myCellLocation = myTelephonyManager.getCellLocation();
	        	  	// Only the low 16 bits of the cell id are kept. For example, 0x1A2B3C4D
	        	  	// becomes 0x3C4D, which is 15437.
	        	  	// A cell that is not GSM, or no cell, is reported as UNKNOWN.
	        	  	i.putExtra("CellID", (myCellLocation instanceof GsmCellLocation) ? String.valueOf(((GsmCellLocation) myCellLocation).getCid() & 0xffff) : "UNKNOWN");
	        	  	i.putExtra("LightInfo", myLightValue);
	        	  	i.putExtra("Latitude", myLocation.getLatitude());
	        	  	i.putExtra("Longitude", myLocation.getLongitude());
	        	  	i.putExtra("LocationProvider", bestLocationProvider);
	        	  	i.putExtra("Timestamp", timestamp);
			        // Start Report activity for transfer procedure
			        startActivity(i);
				}
				else
				{
					Toast.makeText(getApplicationContext(), 
		                       "No sufficient informations to report!", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        ImageButton imgBtnUpload = (ImageButton) findViewById(R.id.imgBtnUpload);
        imgBtnUpload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a new archive, named with the current time in milliseconds, inside the
				// DraroRo folder.
				File draroRoDir = new File(Environment.getExternalStorageDirectory().toString() + "/DraroRo");
				File myReportDir = new File(Environment.getExternalStorageDirectory().toString() + "/DraroRo/myReport");
				ZipOutputStream zos = null;
				String zipFileName = Environment.getExternalStorageDirectory().toString() + 
				                     "/DraroRo/archive_" +
				                     System.currentTimeMillis() +
				                     ".zip";
				
				try {
					zos = new ZipOutputStream(new FileOutputStream(zipFileName));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
		    
				try{
					// Plain files at the top level go in under their bare names, and earlier .zip
					// archives there are skipped. Each subdirectory, such as myReport, contributes
					// only its plain files, named "dir/file", with no deeper descent.
					for(int j=0; j<draroRoDir.list().length; j++)
					{
						if(draroRoDir.listFiles()[j].isFile() && !(draroRoDir.listFiles()[j].getName().endsWith(".zip")))
						{
							String filename = draroRoDir.list()[j];
							// The length is cast to int and the whole file is read into one buffer
							// before it is written as a single entry.
							int fileLength = (int) draroRoDir.listFiles()[j].length();
							byte[] fileReader = new byte[fileLength];
							FileInputStream fis = new FileInputStream(draroRoDir.listFiles()[j]);
							fis.read(fileReader);
							fis.close();
							//Create a new Zip Entry with the fileName
							ZipEntry entry = new ZipEntry(filename);
							//Put the entry in the ZipOutputStream
							zos.putNextEntry(entry);
							//write the file to the output
							zos.write(fileReader);
							zos.closeEntry();
						}
						// A subdirectory is a separate check from the file branch above, so each
						// entry is handled by at most one of the two.
						if(draroRoDir.listFiles()[j].isDirectory())
						{
							File zippedDir = draroRoDir.listFiles()[j];
							
							for(int k=0; k<zippedDir.list().length; k++)
								if(zippedDir.listFiles()[k].isFile())
								{
									String filename = zippedDir.list()[k];
									int fileLength = (int) zippedDir.listFiles()[k].length();
									byte[] fileReader = new byte[fileLength];
									FileInputStream fis = new FileInputStream(zippedDir.listFiles()[k]);
									fis.read(fileReader);
									fis.close();
									//Create a new Zip Entry with the fileName
									ZipEntry entry = new ZipEntry(zippedDir.getName() + "/" + filename);
									//Put the entry in the ZipOutputStream
									zos.putNextEntry(entry);
									//write the file to the output
									zos.write(fileReader);
									zos.closeEntry();
								}
						}
					}
				} catch (FileNotFoundException e) {
					// An archive that misses a report is neither sent nor kept, so no report is deleted
					// unsent.
					e.printStackTrace();
					new File(zipFileName).delete();
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					new File(zipFileName).delete();
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				finally
				{
					// The stream is closed in finally, so it is closed on the error paths too,
					// after their return is reached.
					try {
						zos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// The size is read only after close, once the central directory has been written.
				File zipFile = new File(zipFileName);
				// An archive with no entry counts as having nothing to send; it is deleted and no
				// request is made. Such an archive is 0 bytes where the stream refuses to close it
				// empty, or 22 bytes, its end record alone, where the stream writes it.
				if(zipFile.length() > 22)
				{
					HttpClient client = new DefaultHttpClient();
					HttpParams httpParameters = client.getParams();
					// Connecting may take up to 10 seconds and each read may wait up to 15 seconds
					// before an IOException.
					httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
					httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
					httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
					// The report server's address is the setting draroro.reportServer.
					String uri = System.getProperty("draroro.reportServer", "http://192.168.0.3:8080/ProgettoJDBC/SrvHello");
					HttpPost post = new HttpPost(uri);
					MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					ContentBody cbFile = new FileBody(zipFile);
					// The server receives the archive as the multipart field reportFile.
					mpEntity.addPart("reportFile", cbFile);
					post.setEntity(mpEntity);
					Toast.makeText(getApplicationContext(), "Sending all reports...", Toast.LENGTH_SHORT).show();
					try{
						HttpResponse resp = client.execute(post);
						// Only an OK status deletes reports. That covers every plain file at the
						// top of DraroRo, leaving subdirectories in place, and every entry in
						// myReport. Any other status deletes just the archive, so the reports stay
						// for a later upload.
						if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
						{
							zipFile.delete();
							File[] files = draroRoDir.listFiles();
							File[] fileReports = myReportDir.listFiles();
							for(File f : files)
							{
								if(f.isFile())
									f.delete();
							}
							for(File f : fileReports)
							{
								f.delete();
							}
						}
						else
						{
							zipFile.delete();
						}
						Toast.makeText(getApplicationContext(), ((resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)? "File sent successfully!" : "Transfer error. Retry!"), Toast.LENGTH_LONG).show();
					} 
					catch(ClientProtocolException e)
					{
						// Each failure deletes only the archive and keeps the reports for a retry.
						// A ParseException shows no message.
						if(zipFile.exists())
							zipFile.delete();
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					catch(ParseException e)
					{
						if(zipFile.exists())
							zipFile.delete();
						e.printStackTrace();
					}
					catch(IOException e)
					{
						if(zipFile.exists())
							zipFile.delete();
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
					catch(Exception e)
					{
						if(zipFile.exists())
							zipFile.delete();
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				else
				{
					zipFile.delete();
					Toast.makeText(getApplicationContext(), "No reports to send!", Toast.LENGTH_LONG).show();
				}
			}
		});
    }
    
    @Override
    protected void onPause()
    {
      super.onPause();
      // Listeners are released while the activity is hidden, but the toggle flags and listener
      // fields are kept so onResume can register them again.
      mySensorManager.unregisterListener(this);
      if(myTelephonyManager != null && myPhoneStateListener != null)
    	  myTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
      if(myLocLis != null)
    	  lm.removeUpdates(myLocLis);
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	// The same releases as in onPause are repeated here. removeUpdates and LISTEN_NONE are
    	// simply repeated on an already released listener.
    	mySensorManager.unregisterListener(this);
    	if(myTelephonyManager != null && myPhoneStateListener != null)
    		myTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    	if(myLocLis != null)
      	  lm.removeUpdates(myLocLis);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	if(lm != null && myLocLis != null)
    	{
    		// myLocLis and criteria are set together by the location button, so criteria is set here. The
    		// provider is chosen again because providers may have been switched while paused.
    		bestLocationProvider = lm.getBestProvider(criteria, true);
    		if(bestLocationProvider != null)
    			lm.requestLocationUpdates(bestLocationProvider, 5000, 5, myLocLis);
    	}
    	// A non-null phone listener means an acquisition was started and not stopped with the
    	// button, even if its average is already done.
    	if(myTelephonyManager != null && myPhoneStateListener != null)
    		myTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    	// Orientation is registered again only while an acquisition is running and its 360 readings
    	// are not complete, at NORMAL rate rather than the GAME rate used when acquisition starts.
    	if(!imgBtnSignal && countOrientation < 360)
    		mySensorManager.registerListener(this, myOrientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    	// Light was on before the pause, since the flag is false only while the light toggle is
    	// on.
    	if(!imgBtnLightEnabled)
    		mySensorManager.registerListener(this, myLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    /**
     * Delivers strength updates to the activity. Each update replaces mySignalStrength and shows a
     * summary.
     */
    private class MyPhoneStateListener extends PhoneStateListener{

		private int signal;
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			
			super.onSignalStrengthsChanged(signalStrength);
			
			// Updates that arrive while the SIM is not ready are ignored, so the last stored
			// strength remains in use.
			if(myTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				mySignalStrength = signalStrength;
			
				// In the summary, dBm is computed as 2 × asu − 113. For example, 20 asu gives 40 −
				// 113 = −73 dBm.
				signal = signalStrength.getGsmSignalStrength();
				CellLocation cell = myTelephonyManager.getCellLocation();

				String informations = 	"Network info:" + 
										  "\nOperator name: " + 
										  myTelephonyManager.getNetworkOperatorName() + "\n" +
										  
										  "Network type: " + 
										  networkType[myTelephonyManager.getNetworkType()] + "\n" +
										  
										  "GSM Signal strength: " + 
										  (signal) + " asu" + " (" + String.valueOf(signal*2-113) + " dBm)" + "\n" +
									      
									      "Roaming: " + 
									      String.valueOf(myTelephonyManager.isNetworkRoaming()) + "\n" +
									      
									      "Cell ID: " + 
									      ((cell instanceof GsmCellLocation) ? String.valueOf(((GsmCellLocation) cell).getCid() & 0xffff) : "UNKNOWN");
				
				Toast.makeText(getApplicationContext(), informations , Toast.LENGTH_SHORT).show();
			}
		}
    	
    }

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}

	/**
	 * Changes in accuracy are ignored, and readings are used as delivered.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    // Light sensor changes
		if(event.sensor.getType() == Sensor.TYPE_LIGHT)
	    {
			// Each light reading is shown and overwrites the stored value, so the report carries
			// the latest reading.
			Toast.makeText(getApplicationContext(), "Light value: " + String.valueOf(event.values[0]), Toast.LENGTH_SHORT).show(); 
			myLightValue = event.values[0];
	    }
	    // Each orientation event adds at most one sample, namely the current strength. The average
	    // therefore weights strengths by how often the heading changed while they were current.
	    if(event.sensor.getType() == Sensor.TYPE_ORIENTATION)
	    {
	    		// Check if network is still the same
	    		if(sampleNetworkType == myTelephonyManager.getNetworkType())
	    		{
	    			// Check prev value
	    			if(prevValue == 0.0 && mySignalStrength != null)
	    			{
	    				// A prevValue of 0 marks that no reading has been taken yet. This first
	    				// reading adds its sample like each later one.
	    				countOrientation++;
	    				signalSample += mySignalStrength.getGsmSignalStrength();
	    				prevValue = event.values[0];
	    			}
	    			else
	    			{
	    				if(countOrientation <= 360)
	    				{
			    			// A reading is counted only when the azimuth differs from the last
			    			// counted one and a strength has arrived, so holding the phone still does not
			    			// advance progress.
			    			// The 360 readings count heading changes, not degrees turned.
			    			if(event.values[0] != prevValue && mySignalStrength != null)
			    			{
		    					countOrientation++;
				    			signalSample += mySignalStrength.getGsmSignalStrength();
				    			prevValue = event.values[0];
				    			myProgressSignal.setProgress(countOrientation);
			    			}
		    			}
	    			}
	    			// With 360 readings summing to 7385, the integer division gives 20, so the
	    			// fraction is dropped. Only the orientation listener is removed here. Strength
	    			// updates continue until the button is pressed.
	    			if(countOrientation == 360)
	    			{
	    				signalValue = signalSample/countOrientation;
		    			Toast.makeText(getApplicationContext(), String.valueOf(signalValue), Toast.LENGTH_SHORT).show();
		    			prevValue = 0;
		    			myProgressSignal.dismiss();
		    			mySensorManager.unregisterListener(this, myOrientationSensor);
	    			}
	    		}
	    		// If network changed take what you've got
	    		else
	    		{
	    			// After a network change, what has been gathered is averaged. For example, 90
	    			// readings summing to 1800 give 20. Requiring at least one reading avoids a
	    			// division by zero.
	    			if(countOrientation <= 360 && countOrientation > 0)
	    			{
		    			signalValue = signalSample/countOrientation;
		    			Toast.makeText(getApplicationContext(), String.valueOf(signalValue), Toast.LENGTH_SHORT).show();
		    			prevValue = 0;
		    			myProgressSignal.dismiss();
		    			mySensorManager.unregisterListener(this, myOrientationSensor);
	    			}
	    		}
	    }
	}
	
	class MyLocationListener implements LocationListener {
	    
		/**
		 * Each fix recentres the map at zoom level 17 and shows one marker. The fix is also kept
		 * for the transfer button.
		 */
		public void onLocationChanged(Location location) {
			
	        String text = "My current NEW location is: " + "\nLatitude = " + location.getLatitude() + "\nLongitude = " + location.getLongitude();
	        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
	        mapController.setZoom(17);
	        
             // GeoPoint takes microdegrees. For example, a latitude of 45.4642 becomes 45464200,
             // truncated toward zero.
             GeoPoint point = new GeoPoint((int)(location.getLatitude()*1E6),
                         (int)(location.getLongitude()*1E6));
             mapController.animateTo(point);
             
             OverlayItem overlayitem = new OverlayItem(point, "", "");
             // Clearing first leaves one marker on the overlay, the latest fix.
             itemizedOverlay.clear();
             itemizedOverlay.addOverlay(overlayitem);
             mapOverlays.add(itemizedOverlay);
             // Keep location for the report
             myLocation = location;
	    }
	
	    /**
	     * Switching a provider on or off is only announced. The listener stays registered with the
	     * provider chosen earlier.
	     */
	    public void onProviderDisabled(String s){
	    Toast.makeText(getApplicationContext(), s + " Disabled", Toast.LENGTH_SHORT).show();
	    }
	
	    public void onProviderEnabled(String s){
	    Toast.makeText(getApplicationContext(), s + " Enabled", Toast.LENGTH_SHORT).show();
	    }
	
	    /**
	     * Provider status changes are ignored.
	     */
	    public void onStatusChanged(String s, int status, Bundle bundle){
	    }
	
	}
}
