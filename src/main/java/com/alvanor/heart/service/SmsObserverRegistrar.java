package com.alvanor.heart.service;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alvanor.heart.receiver.SmsContentObserver;
import com.alvanor.heart.util.ZeronerMyApplication;

class SmsObserverRegistrar implements Runnable {

	final BluetoothService service;

	SmsObserverRegistrar(BluetoothService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// The observer runs its callbacks on the main looper.
		service.smsObserver = new SmsContentObserver(ZeronerMyApplication.getInstance(), new Handler(Looper.getMainLooper()));
		Uri uri = Uri.parse("content://sms");
		service.getContentResolver().registerContentObserver(uri, true, service.smsObserver);
	}
}
