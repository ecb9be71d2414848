/*
 * Bluetooth LE scan callback for the scanner fragment: for every non-null device it first
 * refreshes the stored signal strength, then adds the device under its advertised name only if the
 * scan record passes the fragment's UUID filter settings.
 */
package com.alvanor.heart.fragment.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.alvanor.heart.model.AdvertisementParser;

import org.aiven.framework.controller.util.imp.log.Logs;

class LeScanHandler implements BluetoothAdapter.LeScanCallback
{
	final ScannerFragment fragment;
	
	LeScanHandler(ScannerFragment fragment)
	{
		this.fragment=fragment;
	}
	
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		// Null devices are dropped before any fragment state is touched.
		if (  device != null )
        {
			fragment.updateDeviceRssi(device,rssi);
            try {
                /* To parse the advertisement response */
                if (AdvertisementParser.matchesFilter(scanRecord, fragment.uuidFilter, fragment.filterRequired)) {
                    fragment.addScannedDevice(device, AdvertisementParser.parseDeviceName(scanRecord), rssi, false);
                }
            } catch (Exception e) {
                Logs.logPint("ScannerFragment", "Invalid data in Advertisement packet "+e.toString());
            }
        }
	}
}
