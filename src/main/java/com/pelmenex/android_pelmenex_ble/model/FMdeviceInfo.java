package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reply to 0x00, the device information. Payload (3 to 18 bytes): [0] firmware major version,
 * [1] firmware minor version, [2..] model name in ASCII (1 to 16 bytes).
 */
public class FMdeviceInfo extends Result {
	private String model;
	private String version;

	/** The reply in frame, or null when the frame does not have this layout. */
	public static FMdeviceInfo parse(byte[] frame) {
		// payloadOf already checked the header and the length byte. Here only this reply's payload
		// size is checked.
		byte[] p = ByteUtil.payloadOf(frame);
		if (p == null || p.length < 3 || p.length > 18) {
			return null;
		}
		FMdeviceInfo info = new FMdeviceInfo();
		// The & 0xFF reads each byte unsigned: {1, 2} gives "1.2" and 0x80 gives 128, not -128.
		info.version = (p[0] & 0xFF) + "." + (p[1] & 0xFF);
		// The 3-18 bound above keeps the name at 1-16 bytes. It is taken as is, so any padding
		// stays.
		info.model = new String(Arrays.copyOfRange(p, 2, p.length), Charset.forName("US-ASCII"));
		return info;
	}

	/** Model name, for example "I6HR". */
	public String getModel() {
		return model;
	}

	/** Firmware version "major.minor". */
	public String getVersion() {
		return version;
	}
}
