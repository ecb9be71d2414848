package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * Reply to 0x01, the battery level. Payload (1 byte): [0] level in percent.
 */
public class Power extends Result {
	private int battery;

	/** The reply in frame, or null when the frame does not have this layout. */
	public static Power parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		if (p == null || p.length != 1) {
			return null;
		}
		Power power = new Power();
		// Read unsigned (0-255). Values above 100 are kept, not capped.
		power.battery = p[0] & 0xFF;
		return power;
	}

	public int getBattery() {
		return battery;
	}
}
