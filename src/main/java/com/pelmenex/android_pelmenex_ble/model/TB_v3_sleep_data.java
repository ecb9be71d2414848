package com.pelmenex.android_pelmenex_ble.model;

import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

/**
 * One sleep segment (one stage), a reply to 0x28 (the band sends each stored segment as its own
 * frame). Payload (9 bytes): [0] 1 (sleep; 0 is a sport segment, see TB_v3_sport_data),
 * [1] year - 2000, [2] month - 1, [3] day - 1 (date of the start), [4..5] start minute of the day,
 * [6..7] end minute (below the start when the segment runs past midnight), [8] stage: 1 awake,
 * 3 deep sleep, 4 light sleep (2 is never sent: the app's sleep queries use it for the night's end).
 * Numbers are little-endian.
 * <p>
 * The app stores segments as they are with FinalDb, one row per segment in the table of this
 * class's name (SQL names it tb_v3_sleep_data): id (the key), uid (the session's uid as text),
 * bluetoothDeviceId (the band's address), date (a yyyyMMdd number: the night the segment belongs
 * to, which is its start day, or the day after when it starts at minute 720 (noon) or later),
 * year, month (1-12), day (the start day), startTime, endTime (minutes of the day) and sleepType.
 * The saver sets uid, bluetoothDeviceId and date; com.alvanor.heart.sport.DayStatsManager reads
 * the rows.
 */
public class TB_v3_sleep_data extends Result {
	public static final int AWAKE = 1;
	public static final int DEEP = 3;
	public static final int LIGHT = 4;

	/**
	 * Field names match the columns listed above. Renaming one changes the row layout
	 * DayStatsManager reads.
	 */
	private int id;
	private String uid;
	private String bluetoothDeviceId;
	private long date;
	private int year;
	private int month;
	private int day;
	private int startTime;
	private int endTime;
	private int sleepType;

	/** The segment in frame, or null when the frame does not have this layout. */
	public static TB_v3_sleep_data parse(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		// Sport segments come with the same command. p[0] sets them apart, so a sport frame gives
		// null here even when its size matches.
		if (p == null || p.length != 9 || p[0] != 1) {
			return null;
		}
		TB_v3_sleep_data d = new TB_v3_sleep_data();
		d.year = 2000 + (p[1] & 0xFF);
		// The band counts from 0: p[2] = 0 is January and p[3] = 0 is the 1st.
		d.month = (p[2] & 0xFF) + 1;
		d.day = (p[3] & 0xFF) + 1;
		d.startTime = ByteUtil.intAt(p, 4, 2);
		// Across midnight the end is below the start. The length is then end + 1440 - start: 1380
		// to 60 gives 120 minutes.
		d.endTime = ByteUtil.intAt(p, 6, 2);
		// Not checked against AWAKE, DEEP or LIGHT; any code is kept.
		d.sleepType = p[8] & 0xFF;
		return d;
	}

	public int getYear() {
		return year;
	}

	/** 1-12. */
	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/** Minute of the day. */
	public int getStartTime() {
		return startTime;
	}

	/** Minute of the day. */
	public int getEndTime() {
		return endTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBluetoothDeviceId() {
		return bluetoothDeviceId;
	}

	public void setBluetoothDeviceId(String bluetoothDeviceId) {
		this.bluetoothDeviceId = bluetoothDeviceId;
	}

	/** The night, as yyyyMMdd. */
	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/** AWAKE, DEEP or LIGHT. */
	public int getSleepType() {
		return sleepType;
	}

	@Override
	public String toString() {
		return "sleep " + year + "-" + month + "-" + day + " " + startTime + "-" + endTime + " stage=" + sleepType;
	}
}
