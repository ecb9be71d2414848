package com.alvanor.heart.fragment.main;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks for a device being found and for the scan finishing.
 */
public interface ScannerListener
{
	/** To handle The Device Found Event*/
	void onDeviceFound(BluetoothDevice device,String name);
	
	/** To handle The Scan Complete Event*/
	void onScanComplete();
}
