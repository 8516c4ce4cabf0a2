/*
 * Holds the ten values of one signal report as private fields with get/set pairs. The activity
 * fills it from intent extras, and Gson turns it into the JSON stored in a .aps file. Gson takes
 * the JSON keys from the field names, so renaming a field changes the saved file's format.
 */
package com.draroro;

public class SignalReportTO
{
	private String operatorName;
	private int avgSignalStrength;
	private String networkType;
	private boolean roaming;
	private String cellID;
	/**
	 * The activity treats -1 here as no light reading available.
	 */
	private float lightInfo;
	private double latitude;
	private double longitude;
	private String locationProvider;
	/**
	 * The activity also uses this value as the report's file name.
	 */
	private long timestamp;	
	
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	public int getAvgSignalStrength() {
		return avgSignalStrength;
	}
	public void setAvgSignalStrength(int avgSignalStrength) {
		this.avgSignalStrength = avgSignalStrength;
	}
	public String getNetworkType() {
		return networkType;
	}
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	public boolean isRoaming() {
		return roaming;
	}
	public void setRoaming(boolean roaming) {
		this.roaming = roaming;
	}
	public String getCellID() {
		return cellID;
	}
	public void setCellID(String cellID) {
		this.cellID = cellID;
	}
	public float getLightInfo() {
		return lightInfo;
	}
	public void setLightInfo(float lightInfo) {
		this.lightInfo = lightInfo;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getLocationProvider() {
		return locationProvider;
	}
	public void setLocationProvider(String locationProvider) {
		this.locationProvider = locationProvider;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
