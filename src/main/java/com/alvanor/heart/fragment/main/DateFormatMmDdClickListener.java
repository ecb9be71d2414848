package com.alvanor.heart.fragment.main;

import android.view.View;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.PreferenceUtil;

/**
 * MM/DD option of the date-format dialog: stores TARGET_FORMAT off, shows it in the row and
 * sends the settings to the band.
 */
class DateFormatMmDdClickListener implements View.OnClickListener
{
	final SettingFragment fragment;
	final Session session;

	DateFormatMmDdClickListener(SettingFragment fragment,Session session)
	{
		this.fragment=fragment;
		this.session=session;
	}

	@Override
	public void onClick(View view)
	{
		// Stored per band under its Bluetooth id.
		PreferenceUtil.putBoolean(fragment.getActivity(), session.getBluetoothDeviceId(), "TARGET_FORMAT", false);
		// As in refreshSettings, the tag holds the opposite of the stored flag.
		fragment.dateFormatText.setText(fragment.getString(R.string.MM_DD));
		fragment.dateFormatText.setTag(true);
		// The command carries the same flag just stored, so the band and the preference agree.
		fragment.sendSettingCommand(1048581, false);
		fragment.dismissDialog(fragment.dateFormatDialog);
	}
}
