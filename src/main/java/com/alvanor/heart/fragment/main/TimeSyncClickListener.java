package com.alvanor.heart.fragment.main;

import android.view.View;

import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * Confirm button of the time-sync prompt: closes it and asks the band to take the phone's time.
 */
class TimeSyncClickListener implements View.OnClickListener
{
	final SettingFragment fragment;

	TimeSyncClickListener(SettingFragment fragment)
	{
		this.fragment=fragment;
	}

	@Override
	public void onClick(View view)
	{
		// loadingDialog holds the prompt here; it is closed before the request is sent.
		fragment.loadingDialog.dismiss();
		fragment.sendNotification(new Notification("CMD_PROJECT_PUBLIC", fragment.mediatorName, 1048579, null));
	}
}
