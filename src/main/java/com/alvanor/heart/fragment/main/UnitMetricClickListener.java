package com.alvanor.heart.fragment.main;

import android.view.View;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.PreferenceUtil;

/**
 * Metric option of the unit dialog: stores target_yingzhi off, shows it in the unit row and sends
 * the settings to the band.
 */
class UnitMetricClickListener implements View.OnClickListener
{
	final SettingFragment fragment;
	final Session session;
	final TextView secondText;
	final TextView firstText;

	UnitMetricClickListener(SettingFragment fragment,Session session,TextView secondText,TextView firstText)
	{
		this.fragment=fragment;
		this.session=session;
		this.secondText=secondText;
		this.firstText=firstText;
	}

	@Override
	public void onClick(View view)
	{
		// Stored per band under its Bluetooth id; the sport charts read it to choose km.
		PreferenceUtil.putBoolean(fragment.getActivity(), session.getBluetoothDeviceId(), "target_yingzhi", false);
		fragment.unitValueText.setText(R.string.chinese_unit);
		// The tag mirrors the stored flag: false means metric.
		fragment.unitValueText.setTag(false);
		// 1 marks the unit option, where the colour dialog passes 2.
		fragment.updateOptionState(session, secondText, firstText, 1);
		fragment.dismissDialog(fragment.unitDialog);
	}
}
