package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * A key event, cmd 0x40: the band's answer to the camera-mode request, or a key pressed on the
 * band (sent unasked). Payload (1 byte): [0] KEY_NONE (camera mode acknowledged), KEY_FIND_PHONE
 * or KEY_SHUTTER.
 */
public class KeyModel extends Result {
	public static final int KEY_NONE = 0;
	public static final int KEY_FIND_PHONE = 1;
	public static final int KEY_SHUTTER = 2;

	private int key;

	/** The event in frame, or null when the frame does not have this layout. */
	public static KeyModel parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		if (p == null || p.length != 1) {
			return null;
		}
		KeyModel keyModel = new KeyModel();
		// Any other value is kept as it is. Callers compare against the constants.
		keyModel.key = p[0] & 0xFF;
		return keyModel;
	}

	public int getKey() {
		return key;
	}
}
