/*
 * Runnable that sets the shared connection state's binding flag back to false when run, so
 * BluetoothService.checkConnection may start scanning again.
 */
package com.alvanor.heart.service;

import com.alvanor.heart.util.ZeronerMyApplication;

class BindingResetter implements Runnable {

	final BraceletCommandHandler owner;

	BindingResetter(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 延时后,重置"绑定"标志位
		ZeronerMyApplication.getInstance().getConnectState().setIsBinding(false);
	}
}
