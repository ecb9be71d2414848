/*
 * Deferred task that pushes one scan's signal strength into the scanner fragment's device adapter,
 * keyed by the device's address when run.
 */
package com.alvanor.heart.fragment.main;

import android.bluetooth.BluetoothDevice;

class DeviceAddressRunnable implements Runnable
{
	final ScannerFragment fragment;
	final BluetoothDevice device;
	final int rssi;
	
	DeviceAddressRunnable(ScannerFragment fragment,BluetoothDevice device,int rssi)
	{
		this.fragment=fragment;
		this.device=device;
		this.rssi=rssi;
	}	
	
	@Override
	public void run()
	{
		fragment.deviceAdapter.updateRssi(device.getAddress(), rssi);
	}
}
