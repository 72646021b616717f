package com.elvomex.l30band.model;

/**
 * The bound band. deviceId is the watch id; an id containing "L30B" is the BLE model.
 */
public class DeviceMsg {
	/** Firmware information text read from the band (also kept in sp keyServerInfo). */
	public String deviceInformation;
	/** Firmware version "major.minor" as a number. */
	public float deviceSoftInfo;

	private String deviceId;
	private String deviceType;
	private String deviceMac;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getInformation() {
		return deviceInformation;
	}

	public String getMsg() {
		// String.valueOf on a float: 1.5f gives "1.5", 2f gives "2.0". A minor part such as "1.10"
		// reads back as "1.1".
		return String.valueOf(deviceSoftInfo);
	}
}
