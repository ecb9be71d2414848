/*
 * Deferred step run after the disconnect click's delay; it has the listener's settings fragment
 * change view to DeviceBindNewAct.
 */
package com.alvanor.heart.fragment.main;

import com.alvanor.heart.activity.common.DeviceBindNewAct;

class NavigateToBindRunnable implements Runnable
{		
	final SettingDisconnectListener clickListener;
	
	NavigateToBindRunnable(SettingDisconnectListener listener)
	{
		this.clickListener=listener;
	}
	
	@Override
	public void run()
	{
		clickListener.fragment.changeView(DeviceBindNewAct.class);
	}
	
}
