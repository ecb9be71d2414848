package com.alvanor.heart.model;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Reads a BLE advertisement (length, type, data structures) for the device scanner.
 */
public class AdvertisementParser {

	/**
	 * Whether the advertisement lists the service uuid (16-bit AD types 2/3 or 128-bit types 6/7;
	 * a null uuid matches any) and, when discoverableRequired, has the limited or general
	 * discoverable flag (AD type 1).
	 */
	public static boolean matchesFilter(byte[] record, UUID uuid, boolean discoverableRequired) {
		boolean discoverable = !discoverableRequired;
		boolean listed = uuid == null;
		// Each structure is a length byte, then its type and data. A zero length (padding) ends
		// the walk, and so does a length above 127, which reads negative as a byte.
		for (int i = 0; i + 1 < record.length && record[i] > 0; i += 1 + (record[i] & 0xFF)) {
			// A length that runs past the record is cut at the record's end.
			int end = Math.min(record.length, i + 1 + (record[i] & 0xFF));
			int type = record[i + 1] & 0xFF;
			if (type == 1 && i + 2 < end) {
				discoverable |= (record[i + 2] & 0x03) != 0;
			} else if ((type == 2 || type == 3) && uuid != null) {
				for (int j = i + 2; j + 2 <= end; j += 2) {
					// 16-bit uuids are little-endian and are compared with bits 32..47 of the
					// uuid: bytes 0x34, 0x12 match 0x1234.
					listed |= ((record[j] & 0xFF) | (record[j + 1] & 0xFF) << 8) == (int) (uuid.getMostSignificantBits() >>> 32 & 0xFFFF);
				}
			} else if ((type == 6 || type == 7) && uuid != null) {
				for (int j = i + 2; j + 16 <= end; j += 16) {
					long lsb = 0;
					long msb = 0;
					for (int k = 0; k < 8; k++) {
						// 128-bit uuids are little-endian: the first 8 bytes are the least
						// significant half.
						lsb |= (record[j + k] & 0xFFL) << (8 * k);
						msb |= (record[j + 8 + k] & 0xFFL) << (8 * k);
					}
					listed |= uuid.equals(new UUID(msb, lsb));
				}
			}
		}
		return discoverable && listed;
	}

	/** The complete (AD type 9) or else shortened (type 8) local name, or null. */
	public static String parseDeviceName(byte[] record) {
		String shortName = null;
		for (int i = 0; i + 1 < record.length && record[i] > 0; i += 1 + (record[i] & 0xFF)) {
			int end = Math.min(record.length, i + 1 + (record[i] & 0xFF));
			String name = new String(Arrays.copyOfRange(record, i + 2, end), StandardCharsets.UTF_8);
			// A complete name returns at once; a shortened one is kept only in case no complete
			// name follows.
			if (record[i + 1] == 9) {
				return name;
			} else if (record[i + 1] == 8) {
				shortName = name;
			}
		}
		return shortName;
	}
}
