/*
 * Lists bands as the service reports them and binds the one the user taps. The bands list and the
 * adapter's rows grow together, one entry each per report, so a row's position is also its band's
 * index in bands. The adapter and click listener are set up before the scan request goes out, so
 * every report lands in a ready list. A tap stores the bind flag and sends connect requests, and
 * the screen waits for the connected reply to close itself.
 */
package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.util.PreferenceUtil2;
import com.pelmenex.android_pelmenex_ble.model.WristBand;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Binds a new band: the service scans (1048576) and announces each band it finds (1048596); the
 * picked one is recorded as bound (pref isbind) and connected (1048597). The screen closes once the
 * band is connected (1048599); leaving it stops the scan and clears the found list (1048616).
 */
@ELayout(Layout = R.layout.activity_device_bind_new)
public class DeviceBindNewAct extends PELMENEXBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView backIcon;
	@EWidget(id = R.id.title)
	private TextView titleText;
	@EWidget(id = R.id.listView)
	private ListView listView;

	/**
	 * Found bands in the order they were announced, kept index for index with the adapter's rows.
	 */
	private final ArrayList<WristBand> bands = new ArrayList<WristBand>();
	private ArrayAdapter<String> adapter;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backIcon.setOnClickListener(this);
		titleText.setText(R.string.h9_scanning);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Sent last, after the adapter exists, because each reply to the scan adds a row to it.
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048576, null));
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{"RES_PROJECT_PUBLIC"};
	}

	@Override
	public void handNotification(INotification notification) {
		switch (notification.getType()) {
			case 1048596:
				WristBand band = (WristBand) notification.getObj();
				bands.add(band);
				// Row text is the name over the address on two lines, added at the same index the
				// band took in bands.
				adapter.add(band.getName() + "\n" + band.getAddress());
				break;
			case 1048599:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Safe to index bands by row position because each row and its band are appended together
		// in handNotification.
		WristBand band = bands.get(position);
		// The bind flag is stored and 1048611 is sent before the connect request, in that order.
		PreferenceUtil2.putBoolean(this, "isbind", true);
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048611, null));
		HashMap<String, String> map = new HashMap<String, String>();
		// The connect request carries the picked band's address under device_id and its name under
		// device_name.
		map.put("device_id", band.getAddress());
		map.put("device_name", band.getName());
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048597, map));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Sent before super.onDestroy, because the base class then removes this mediator.
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048616, null));
		super.onDestroy();
	}
}
