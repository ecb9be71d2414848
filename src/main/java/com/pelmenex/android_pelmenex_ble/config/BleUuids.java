package com.pelmenex.android_pelmenex_ble.config;

import java.util.UUID;

/**
 * GATT layout of the band: one service holding the write characteristics and the notify
 * characteristics the replies arrive on. Each notify characteristic carries a CLIENT_CONFIG
 * descriptor.
 */
public class BleUuids {
	/**
	 * Only the digit after "b32b000" tells these apart: 1 is the service, 2 and 5 are written, and
	 * 3, 4 and 6 notify.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("b32b0001-abd8-4297-a6ff-01cfe998957c");
	/** Frames starting 0x21. */
	public static final UUID WRITE_UUID = UUID.fromString("b32b0002-abd8-4297-a6ff-01cfe998957c");
	/** Frames starting 0x25. */
	public static final UUID WRITE_EXTENDED_UUID = UUID.fromString("b32b0005-abd8-4297-a6ff-01cfe998957c");
	/**
	 * Subscribed first; ConfigNotifyTask then writes SECONDARY_NOTIFY again, and
	 * ConfigNotifyRetryTask writes this one again.
	 */
	public static final UUID PRIMARY_NOTIFY_UUID = UUID.fromString("b32b0003-abd8-4297-a6ff-01cfe998957c");
	public static final UUID SECONDARY_NOTIFY_UUID = UUID.fromString("b32b0004-abd8-4297-a6ff-01cfe998957c");
	public static final UUID EXTRA_NOTIFY_UUID = UUID.fromString("b32b0006-abd8-4297-a6ff-01cfe998957c");
	/** The standard client characteristic configuration descriptor (0x2902). */
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
