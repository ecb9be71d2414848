package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * Reply to 0x50, the heart-rate zones. Payload (5 bytes): [0..4] upper limit of zones 1 to 5 in
 * beats per minute.
 */
public class HeartRateParams extends Result {
	private final int[] zoneLimits = new int[5];

	/** The zones in frame, or null when the frame does not have this layout. */
	public static HeartRateParams parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		// The check is exact: 4 or 6 bytes give null, not a partial result.
		if (p == null || p.length != 5) {
			return null;
		}
		HeartRateParams params = new HeartRateParams();
		for (int i = 0; i < 5; i++) {
			// Read unsigned, so limits up to 255.
			params.zoneLimits[i] = p[i] & 0xFF;
		}
		return params;
	}

	/** Upper limits of zones 1 to 5, beats per minute. */
	public int[] getZoneLimits() {
		// This is the array itself, not a copy.
		return zoneLimits;
	}
}
