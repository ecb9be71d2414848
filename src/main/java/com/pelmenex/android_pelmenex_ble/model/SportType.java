package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to 0x1A, the sport types the band supports. Payload (1 byte or more): one sport type code
 * per byte.
 */
public class SportType extends Result {
	private final List<Integer> types = new ArrayList<Integer>();

	/** The reply in frame, or null when the frame does not have this layout. */
	public static SportType parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		// An empty payload gives null rather than an empty list.
		if (p == null || p.length == 0) {
			return null;
		}
		SportType sportType = new SportType();
		// Order and duplicates are kept as sent.
		for (byte b : p) {
			// Codes are stored unsigned, 0-255.
			sportType.types.add(b & 0xFF);
		}
		return sportType;
	}

	public List<Integer> getTypes() {
		return types;
	}
}
