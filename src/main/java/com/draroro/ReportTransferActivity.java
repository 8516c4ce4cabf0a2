/*
 * Shows a signal report passed in the launching intent's extras and offers three actions on it:
 * forward the extras to BluetoothActivity, save the values as a JSON file named after the report
 * timestamp under external storage in DraroRo/myReport, and upload that file to a report server as
 * a multipart POST. The reportSaved flag ties save and upload together. A successful write, or a
 * save click that finds the file already present, sets it. A 200 response clears it and deletes
 * the file. Because onCreate resets the flag, the save button must be pressed before each upload,
 * even when the file already exists.
 */
package com.draroro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class ReportTransferActivity extends Activity {
	
	/**
	 * Upload proceeds only while this is true; it starts false in every onCreate.
	 */
	private boolean reportSaved;
	private static final String TAG="ReportTransferActivity";
	private TextView txtParameters;
	/**
	 * Once this names an existing file, the save button only reports its path and never rewrites
	 * the file.
	 */
	private String reportFileName;
	/**
	 * The same bundle is used for the display, the file contents and Bluetooth forwarding; after a
	 * save it also carries reportFileName.
	 */
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.report);
	    
	    reportSaved=false;
	    extras=getIntent().getExtras();
	    txtParameters=(TextView)findViewById(R.id.txtParameters);
	    // setText clears the view, and the report lines below are appended after this heading.
	    txtParameters.setText(Html.fromHtml("<b>REPORT:</b><br><br><br>"));
	    
	    if(extras!=null)
		{
	    	txtParameters.append(Html.fromHtml("<b>Operator Name: </b>"+extras.getString("OperatorName")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Average signal strength: </b>"+extras.getInt("SignalStrength")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Network Type: </b>"+extras.getString("NetworkType")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Roaming: </b>"+extras.getBoolean("Roaming")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Last known CellID: </b>"+extras.getString("CellID")+"<br>"));
	    	// A light value of -1 is shown with a note that it is not available.
	    	txtParameters.append(Html.fromHtml("<b>Light info: </b>"+extras.getFloat("LightInfo")+((extras.getFloat("LightInfo")==-1)?" (Not available)":"")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Latitude: </b>"+extras.getDouble("Latitude")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Longitude: </b>"+extras.getDouble("Longitude")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Location provider: </b>"+extras.getString("LocationProvider")+"<br>"));
	    	txtParameters.append(Html.fromHtml("<b>Timestamp: </b>"+extras.getLong("Timestamp")));
		}
	    
	    // A report for this timestamp may already have been saved
	    if(new File(Environment.getExternalStorageDirectory().toString()+"/DraroRo/myReport/"+extras.getLong("Timestamp")+".aps").exists())
	    {
	    	// The path comes from the timestamp, e.g. 1300000000000 gives <external
	    	// storage>/DraroRo/myReport/1300000000000.aps; reportSaved is not set here, so upload
	    	// still waits for a save click.
	    	reportFileName=Environment.getExternalStorageDirectory().toString()+"/DraroRo/myReport/"+extras.getLong("Timestamp")+".aps";
	    }
	    
	    ImageButton imgBtnSend=(ImageButton)findViewById(R.id.imgBtnSend);
	    imgBtnSend.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent btServerIntent = new Intent(ReportTransferActivity.this, BluetoothActivity.class);
				// Whatever the bundle holds at click time is forwarded, so a report saved earlier
				// also passes its file name.
				btServerIntent.putExtras(extras);
				startActivity(btServerIntent);
			}
		});
	    
	    ImageButton imgBtnSave=(ImageButton)findViewById(R.id.imgBtnSaveOwnData);
		imgBtnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Writes when no file is known yet or the known file has gone, for instance after
				// a successful upload deleted it.
				if(reportFileName==null || !new File(reportFileName).exists())
				{
					SignalReportTO mySignalReport=new SignalReportTO();
					Gson signalReportGson=new Gson();
					// This gives the same path as in the startup check, so every save for one
					// timestamp targets the same file.
					reportFileName=Environment.getExternalStorageDirectory().toString()+"/DraroRo/myReport/"+extras.getLong("Timestamp")+".aps";
					
					File f=new File(reportFileName);
					FileOutputStream fos=null;
					// If the file cannot be opened, the error is shown, fos stays null and the write below is
					// skipped.
					try {fos = new FileOutputStream(f);} catch (FileNotFoundException e) {e.printStackTrace(); Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();}
					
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
					
					// Gson takes the JSON keys from the field names of SignalReportTO.
					String jsonSignalReport=signalReportGson.toJson(mySignalReport);
						
					if(fos!=null)
					{
						try {fos.write(jsonSignalReport.getBytes()); fos.close();
							Toast.makeText(getApplicationContext(), "Data saved in "+f.getAbsolutePath(), Toast.LENGTH_LONG).show();
							reportSaved=true;
							// reportSaved and the extra are only updated after both the write and
							// the close succeed.
							extras.putString("reportFileName", reportFileName);
						}
						// A write that fails leaves no partial file to be taken for saved.
						catch (IOException e) {e.printStackTrace(); try {fos.close();} catch (IOException e2) {} f.delete(); Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();}
					}
				}
				else
				{
					// An existing file counts as saved, which unlocks upload without rewriting it.
					reportSaved=true;
					Toast.makeText(getApplicationContext(), "Report already saved in file "+reportFileName+"!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		final ImageButton imgBtnUpload=(ImageButton)findViewById(R.id.imgBtnUpload);
		imgBtnUpload.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(reportSaved==true)
				{
	        		File f=new File(reportFileName);
		    		HttpClient httpClient = new DefaultHttpClient();
		    		
		    		// Waits at most 10 s to connect and 15 s for data.
		    		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		    		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
		    		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION , HttpVersion.HTTP_1_1);
		    		
					// The report server's address is the setting draroro.reportServer.
					HttpPost httpPost=new HttpPost(System.getProperty("draroro.reportServer", "http://192.168.0.3:8080/ProgettoJDBC/SrvHello"));					
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					// The server receives the file in a multipart part named reportFile.
					entity.addPart("reportFile", new FileBody(f));
					httpPost.setEntity(entity);

		    		Toast.makeText(getApplicationContext(), "Sending...", Toast.LENGTH_SHORT).show();
					try
					{
						HttpResponse resp=httpClient.execute(httpPost);
						// The local copy is removed once the server accepted it
						if(resp.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {f.delete(); reportSaved=false;}
						// On any status other than 200, the file and reportSaved are kept, so
						// pressing upload again resends the same file.
						Toast.makeText(getApplicationContext(), (resp.getStatusLine().getStatusCode()==HttpStatus.SC_OK)?"File sent successfully!":"Transfer error. Retry!", Toast.LENGTH_LONG).show();
					}	
					catch (ClientProtocolException cpe) { Toast.makeText(getApplicationContext(), cpe.getMessage(), Toast.LENGTH_LONG).show(); cpe.printStackTrace();} 
					catch (ParseException pe) {pe.printStackTrace();}
					catch (IOException ioe) { Toast.makeText(getApplicationContext(), ioe.getMessage(), Toast.LENGTH_LONG).show(); ioe.printStackTrace();}
					catch (Exception e) { Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show(); e.printStackTrace();}
				}
				else
					Toast.makeText(getApplicationContext(), "Save the report before upload!", Toast.LENGTH_LONG).show();
			}
		});
	}

}
