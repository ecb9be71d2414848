package com.alvanor.heart.fragment.main;

import android.view.View;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.PreferenceUtil;

/**
 * DD/MM option of the date-format dialog: stores TARGET_FORMAT on, shows it in the row and
 * sends the settings to the band.
 */
class DateFormatDdMmClickListener implements View.OnClickListener
{
	final SettingFragment fragment;
	final Session session;

	DateFormatDdMmClickListener(SettingFragment fragment,Session session)
	{
		this.fragment=fragment;
		this.session=session;
	}

	@Override
	public void onClick(View view)
	{
		// Stored per band under its Bluetooth id.
		PreferenceUtil.putBoolean(fragment.getActivity(), session.getBluetoothDeviceId(), "TARGET_FORMAT", true);
		// As in refreshSettings, the tag holds the opposite of the stored flag.
		fragment.dateFormatText.setText(fragment.getString(R.string.DD_MM));
		fragment.dateFormatText.setTag(false);
		// The command carries the same flag just stored, so the band and the preference agree.
		fragment.sendSettingCommand(1048581, true);
		fragment.dismissDialog(fragment.dateFormatDialog);
	}
}
