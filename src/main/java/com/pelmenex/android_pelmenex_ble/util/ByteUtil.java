package com.pelmenex.android_pelmenex_ble.util;

import java.util.Arrays;

/**
 * Byte helpers for band frames. Multi-byte numbers are little-endian, as in every frame the app
 * sends.
 */
public class ByteUtil {

	/** Little-endian value of up to four bytes; {0x2C, 0x01} gives 300. */
	public static int bytesToInt(byte[] bytes) {
		// An empty array gives 0.
		return intAt(bytes, 0, bytes.length);
	}

	/** Little-endian value of count bytes (up to four) starting at offset. */
	public static int intAt(byte[] bytes, int offset, int count) {
		int value = 0;
		// Reads from the highest byte down, so the byte at offset ends up lowest. Beyond four
		// bytes, the earlier ones shift out.
		for (int i = offset + count - 1; i >= offset; i--) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * The payload of a reply frame. A reply is [0x22 or 0x23, 0xFF, cmd, length, payload] or
	 * [0x25, 0xFF, cmd, length low, length high, payload]. Gives null when the start bytes are
	 * not these or the length does not match the bytes present.
	 */
	public static byte[] payloadOf(byte[] frame) {
		// A null frame throws here rather than giving null.
		if (frame.length < 4 || frame[1] != (byte) 0xFF) {
			return null;
		}
		int header;
		int length;
		// A 0x25 frame shorter than 5 bytes falls through to null.
		if (frame[0] == (byte) 0x25 && frame.length >= 5) {
			header = 5;
			length = bytesToInt(Arrays.copyOfRange(frame, 3, 5));
		} else if (frame[0] == (byte) 0x22 || frame[0] == (byte) 0x23) {
			header = 4;
			length = frame[3] & 0xFF;
		} else {
			return null;
		}
		// [0x22, 0xFF, 0x01, 0x01, 0x50] has length 1 and one byte after the header, so the
		// payload is {0x50}.
		if (frame.length - header != length) {
			return null;
		}
		return Arrays.copyOfRange(frame, header, frame.length);
	}
}
