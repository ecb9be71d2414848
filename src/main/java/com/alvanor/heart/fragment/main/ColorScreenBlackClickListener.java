package com.alvanor.heart.fragment.main;

import android.view.View;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.PreferenceUtil;

/**
 * Black option of the screen-colour dialog: stores target_colorscreen off, shows it in the colour
 * row and sends the settings to the band.
 */
class ColorScreenBlackClickListener implements View.OnClickListener
{
	final SettingFragment fragment;
	final Session session;
	final TextView secondText;
	final TextView firstText;

	ColorScreenBlackClickListener(SettingFragment fragment,Session session,TextView secondText,TextView firstText)
	{
		this.fragment=fragment;
		this.session=session;
		this.secondText=secondText;
		this.firstText=firstText;
	}

	@Override
	public void onClick(View view)
	{
		// Stored per band under its Bluetooth id, so each band keeps its own colour.
		PreferenceUtil.putBoolean(fragment.getActivity(), session.getBluetoothDeviceId(), "target_colorscreen", false);
		fragment.changeColorText.setText(R.string.blcak_screen);
		// The tag mirrors the stored flag: false means black.
		fragment.changeColorText.setTag(false);
		// 2 marks the colour option, where the unit dialog passes 1. The texts are passed second
		// first.
		fragment.updateOptionState(session, secondText, firstText, 2);
		fragment.dismissDialog(fragment.colorDialog);
	}
}
