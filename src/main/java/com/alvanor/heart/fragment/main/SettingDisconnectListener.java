/*
 * Click handler on the settings fragment that closes its loading dialog, clears the
 * application-wide connection flag and posts a notification if a connection was recorded, stores a
 * from_where preference, then moves to the bind screen 200 ms later.
 */
package com.alvanor.heart.fragment.main;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.model.controlMode.imp.Notification;

class SettingDisconnectListener implements View.OnClickListener
{
	final SettingFragment fragment;
	
	SettingDisconnectListener(SettingFragment fragment)
	{
		this.fragment=fragment;
	}
	
	@Override  
	public void onClick(View view)
	{
        fragment.loadingDialog.dismiss();
        // The notification goes out only when the shared flag flips from true to false, so a
        // repeated click does not send it again.
        if (ZeronerMyApplication.getInstance().getConnectState().isConnect()) {
            ZeronerMyApplication.getInstance().getConnectState().setConnect(false);
            fragment.sendNotification(new Notification("CMD_PROJECT_PUBLIC", fragment.mediatorName, 1048612, null));
        }
        if (fragment.getActivity() != null) {
            PreferenceUtil2.putInt(fragment.getActivity(), "from_where", 284280);
        }
        // The navigation is posted to the looper of the thread handling the click.
        new Handler(Looper.myLooper()).postDelayed(new NavigateToBindRunnable(this), 200);
	}
}
