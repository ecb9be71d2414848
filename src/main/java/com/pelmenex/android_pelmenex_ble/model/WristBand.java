package com.pelmenex.android_pelmenex_ble.model;

/** One band found by a scan: its name, address and signal strength. */
public class WristBand {
	private String name;
	private String address;
	private int rssi;

	/**
	 * Leaves the name and address null and rssi 0.
	 */
	public WristBand() {
	}

	public WristBand(String name, String address, int rssi) {
		this.name = name;
		this.address = address;
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * The address is the only field that can change after construction.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}
}
