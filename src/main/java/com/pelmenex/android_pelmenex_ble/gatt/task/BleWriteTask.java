package com.pelmenex.android_pelmenex_ble.gatt.task;

import android.content.Context;

import com.pelmenex.android_pelmenex_ble.config.BleUuids;
import com.pelmenex.android_pelmenex_ble.gatt.BleGattManager;

import java.util.Arrays;

/** Writes one frame to the band, in pieces of at most 20 bytes. */
public class BleWriteTask extends BleTask {
	private final Context context;
	private final byte[] data;
	private int offset = 0;
	private boolean enabled = true;

	public BleWriteTask(Context context, byte[] data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * True (the default) routes the frame through BleGattManager.dispatchWrite, which
	 * drops non-0x52 frames in passthrough mode; false writes it straight to WRITE_UUID.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	boolean execute() {
		// 20 bytes per piece, the default BLE payload (MTU 23 minus 3): a 45-byte frame goes as
		// 20, 20 and 5.
		int end = Math.min(offset + 20, data.length);
		byte[] piece = Arrays.copyOfRange(data, offset, end);
		offset = end;
		BleGattManager manager = BleGattManager.getInstance(context);
		if (enabled) {
			manager.dispatchWrite(piece);
		} else {
			manager.writeCharacteristic(BleUuids.WRITE_UUID, piece);
		}
		// An empty frame writes one empty piece and is finished at once.
		return offset >= data.length;
	}
}
