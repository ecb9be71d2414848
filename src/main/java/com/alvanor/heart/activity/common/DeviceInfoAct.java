/*
 * Fills the three fields from what is already stored as soon as the screen opens, then asks the
 * band for fresh values. The model and firmware come from the band's row in BraceletDeviceStore,
 * found by the session's user id and band id. The battery comes from the "battery" preference.
 * Each 1048599 reply reruns showInfo, so the texts are reread from the store rather than taken
 * from the reply.
 */
package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The bound band's model, firmware version and battery level. Opening the screen asks the band
 * for its information (1048618) and battery (1048632); the answers are stored on the band's row
 * and as the preference "battery", and shown when 1048599 says they arrived.
 */
@ELayout(Layout = R.layout.activity_device_info)
public class DeviceInfoAct extends PELMENEXBaseAct implements View.OnClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView backIcon;
	@EWidget(id = R.id.title)
	private TextView titleText;
	@EWidget(id = R.id.tvModel)
	private TextView modelText;
	@EWidget(id = R.id.tvFirmware)
	private TextView firmwareText;
	@EWidget(id = R.id.tvBattery)
	private TextView batteryText;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backIcon.setOnClickListener(this);
		titleText.setText(R.string.h9_device_info);
		// Stored values are shown first so the fields are not blank while the band answers.
		showInfo();
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048618, null));
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048632, null));
	}

	private void showInfo() {
		Session session = ZeronerMyApplication.getInstance().getSession();
		// The row is looked up by the session's user id as a string and its band id; with no row,
		// model and firmware both show the unknown text.
		TbV3BraceletDeviceModel device = BraceletDeviceStore.getInstance().findDevice(String.valueOf(session.getUid()),
				session.getBluetoothDeviceId());
		String unknown = getString(R.string.h9_unknown);
		modelText.setText(device == null ? unknown : NumberUtil.textOrDefault(device.getBluetoothDeviceModel(), unknown));
		firmwareText.setText(device == null ? unknown : NumberUtil.textOrDefault(device.getBluetoothDeviceVersion(), unknown));
		// -1 marks a battery level never stored; any negative shows the unknown text, while 0 or
		// more goes in as the h9_battery_value argument, e.g. 85.
		int battery = PreferenceUtil2.getInt(this, "battery", -1);
		batteryText.setText(battery < 0 ? unknown : getString(R.string.h9_battery_value, battery));
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{"RES_PROJECT_PUBLIC"};
	}

	@Override
	public void handNotification(INotification notification) {
		// Only 1048599 triggers a refresh; other replies on RES_PROJECT_PUBLIC are ignored.
		if (notification.getType() == 1048599) {
			showInfo();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
