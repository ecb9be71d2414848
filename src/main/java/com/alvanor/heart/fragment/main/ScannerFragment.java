/*
 * Runs a Bluetooth LE scan while the dialog is started, ending it after ten seconds, on a tap or
 * when the dialog stops. Scan callbacks go to LeScanHandler, which calls addScannedDevice and
 * updateDeviceRssi; both post their work to a main-thread Handler before the list changes. The
 * host activity must implement ScannerListener: onAttach casts it, and it receives the chosen
 * device and the end of each scan.
 */
package com.alvanor.heart.fragment.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scan dialog: lists the devices a 10 s LE scan finds whose advertisement passes the filter, and
 * hands the one tapped to the host activity, a ScannerListener.
 */
public class ScannerFragment extends DialogFragment {

	private static final long SCAN_DURATION = 10000;

	UUID uuidFilter;
	boolean filterRequired;
	final DeviceListAdapter deviceAdapter = new DeviceListAdapter();
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whatever thread the scan
	 * reports from.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LeScanHandler scanHandler = new LeScanHandler(this);
	private ScannerListener listener;
	/**
	 * True only between a successful startLeScan and the next stopScan, so stopScan acts once per
	 * scan.
	 */
	private boolean scanning;

	/** A dialog listing devices that advertise uuid (any when null), discoverable ones only when discoverableRequired. */
	public static ScannerFragment getInstance(UUID uuid, boolean discoverableRequired) {
		ScannerFragment fragment = new ScannerFragment();
		fragment.uuidFilter = uuid;
		fragment.filterRequired = discoverableRequired;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that is not a ScannerListener throws ClassCastException here.
		listener = (ScannerListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setAdapter(deviceAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stopping first means onScanComplete reaches the listener before onDeviceFound.
				stopScan();
				DeviceListAdapter.Found found = deviceAdapter.devices.get(position);
				listener.onDeviceFound(found.device, found.name);
				dismiss();
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(list).create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// If the scan cannot start, scanning stays false, so stopScan does nothing and
		// onScanComplete is never called.
		scanning = BluetoothAdapter.getDefaultAdapter().startLeScan(scanHandler);
		// When the scan has already stopped, this timed call finds scanning false and does
		// nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopScan();
			}
		}, SCAN_DURATION);
	}

	@Override
	public void onStop() {
		stopScan();
		super.onStop();
	}

	private void stopScan() {
		if (scanning) {
			scanning = false;
			BluetoothAdapter.getDefaultAdapter().stopLeScan(scanHandler);
			listener.onScanComplete();
		}
	}

	/** Called from the scan thread: the listed device's signal is updated on the main thread. */
	void updateDeviceRssi(BluetoothDevice device, int rssi) {
		handler.post(new DeviceAddressRunnable(this, device, rssi));
	}

	/** Called from the scan thread: a device passing the filter joins the list once. */
	void addScannedDevice(final BluetoothDevice device, final String name, final int rssi, boolean bonded) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deviceAdapter.add(device, name, rssi);
			}
		});
	}

	/** The scanned devices, one row each with name, address and signal. */
	static class DeviceListAdapter extends BaseAdapter {

		static class Found {
			BluetoothDevice device;
			String name;
			int rssi;
		}

		final List<Found> devices = new ArrayList<Found>();

		void add(BluetoothDevice device, String name, int rssi) {
			for (Found found : devices) {
				// Devices are matched by address; a repeat keeps the first name and signal.
				if (found.device.getAddress().equals(device.getAddress())) {
					return;
				}
			}
			Found found = new Found();
			found.device = device;
			found.name = name;
			found.rssi = rssi;
			devices.add(found);
			notifyDataSetChanged();
		}

		void updateRssi(String address, int rssi) {
			for (Found found : devices) {
				if (found.device.getAddress().equals(address)) {
					found.rssi = rssi;
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a TextView, the only kind of row made here.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			Found found = devices.get(position);
			row.setPadding(24, 24, 24, 24);
			// The row reads name, address and signal, separated by two spaces, with dBm after the
			// signal.
			row.setText(found.name + "  " + found.device.getAddress() + "  " + found.rssi + " dBm");
			return row;
		}
	}
}
