/*
 * Polls every 15 seconds while the owning TimeService's running flag holds, broadcasting
 * COM.ACTION.TIMESERVICE whenever the session has a bound Bluetooth device id.
 */
package com.alvanor.heart.service;

import android.content.Intent;

import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.imp.log.Logs;

class ScanReminderThread extends Thread{


	@Override
	public void run() {
		while(service.running){
			try {
				sleep(15000);
				//当用户有绑定设备的时候
				if ( !NumberUtil.isEmpty(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId()) )
				{
					Intent intent = new Intent("COM.ACTION.TIMESERVICE");
					service.sendBroadcast(intent);
					Logs.logPint("8888","15秒后发出扫描连接...");
				}			
			}catch(InterruptedException e){
				// An interrupt only cuts the current sleep short; the loop continues until running
				// is false.
				e.printStackTrace();
			}
		}
	}
	
	
	final TimeService service;
	
	
	ScanReminderThread(TimeService service){
		this.service = service;
	}
}
