/*
 * Keeps one list of band models, shared by this screen and its adapter. initView reads the list
 * from BraceletDeviceStore once. The unbind and rename handlers change the list or one of its
 * entries in place and write the change to the store. They then call notifyDataSetChanged, so the
 * rows redraw without a reload.
 */
package com.alvanor.heart.activity.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.adapter.DeviceAdapter;
import com.alvanor.heart.adapter.OnItemClickListener;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.util.DensityUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The bound bands (BraceletDeviceStore). Tapping a band renames it; its unbind button forgets it,
 * and for the band in use also disconnects it (1048612) and clears it from the session, so the
 * service no longer reconnects it.
 */
@ELayout(Layout = R.layout.activity_device_bind_name)
public class DeviceBindNameAct extends PELMENEXBaseAct implements View.OnClickListener, OnItemClickListener,
		AdapterView.OnItemClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView backIcon;
	@EWidget(id = R.id.title)
	private TextView titleText;
	@EWidget(id = R.id.listView)
	private ListView listView;

	/**
	 * The same list the adapter draws, so row positions index it directly; it is changed before
	 * each notifyDataSetChanged.
	 */
	private List<TbV3BraceletDeviceModel> devices;
	private DeviceAdapter adapter;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backIcon.setOnClickListener(this);
		titleText.setText(R.string.h9_band);
		devices = BraceletDeviceStore.getInstance().findAllDevices();
		// A null result becomes an empty list, so the adapter and the handlers need no null
		// checks.
		if (devices == null) {
			devices = new ArrayList<TbV3BraceletDeviceModel>();
		}
		// 96 dp is converted to pixels for this screen's density before the adapter gets it.
		adapter = new DeviceAdapter(devices, this, DensityUtil.dpToPx(96, this), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/** The unbind button of the row at position. */
	@Override
	public void onRightViewClick(View v, int position) {
		// The model is taken out of the shared list first and then deleted from the store; the
		// adapter sees the shorter list on the refresh below.
		TbV3BraceletDeviceModel device = devices.remove(position);
		BraceletDeviceStore.getInstance().deleteDevice(device);
		Session session = ZeronerMyApplication.getInstance().getSession();
		// Only the band whose id matches the session's is disconnected; unbinding any other band
		// just deletes its record.
		if (device.getBluetoothDeviceId().equals(session.getBluetoothDeviceId())) {
			PreferenceUtil2.putBoolean(this, "isbind", false);
			sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048612, null));
			// Blank id and name are saved to the session in place of the unbound band's.
			session.setBluetoothDeviceId("");
			session.setBluetoothDeviceName("");
			ZeronerMyApplication.getInstance().saveSession(session);
		}
		adapter.notifyDataSetChanged();
	}

	/** The row at position: asks for a new name. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final TbV3BraceletDeviceModel device = devices.get(position);
		final EditText nameEdit = new EditText(this);
		nameEdit.setText(device.getBluetoothDeviceName());
		// The dialog has only a save button; dismissing it leaves the name unchanged.
		new AlertDialog.Builder(this).setTitle(R.string.h9_rename).setView(nameEdit)
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The model in the list is renamed in place, so the refresh shows the new
						// name; the store update is keyed by uid and device id.
						device.setBluetoothDeviceName(nameEdit.getText().toString());
						BraceletDeviceStore.getInstance().updateDevice(device.getUid(), device.getBluetoothDeviceId(), device);
						adapter.notifyDataSetChanged();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, so every click that arrives here
		// closes the screen.
		finish();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {
	}
}
