package com.pelmenex.android_pelmenex_ble.util;

import java.nio.charset.Charset;

/** Text of the band's advertised name, and the library version. */
public class BleNameDecoder {
	private static final String SDK_VERSION = "1.0";

	/** The name bytes as UTF-8 text, without trailing zero bytes or blanks. */
	public static String decode(byte[] data) {
		// Removes zero bytes wherever they occur, then blanks at both ends.
		return new String(data, Charset.forName("UTF-8")).replace("\0", "").trim();
	}

	/** The version of this library. */
	public static String querySdkVersion() {
		return SDK_VERSION;
	}
}
