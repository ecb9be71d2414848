package com.pelmenex.android_pelmenex_ble.gatt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.service.BaseBraceletService;
import com.pelmenex.android_pelmenex_ble.model.CurrData_0x29;
import com.pelmenex.android_pelmenex_ble.model.FMdeviceInfo;
import com.pelmenex.android_pelmenex_ble.model.HeartRateDetail;
import com.pelmenex.android_pelmenex_ble.model.HeartRateParams;
import com.pelmenex.android_pelmenex_ble.model.KeyModel;
import com.pelmenex.android_pelmenex_ble.model.Power;
import com.pelmenex.android_pelmenex_ble.model.Result;
import com.pelmenex.android_pelmenex_ble.model.SportType;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sport_data;
import com.pelmenex.android_pelmenex_ble.model.WristBand;
import com.pelmenex.android_pelmenex_ble.util.BleLog;
import com.pelmenex.android_pelmenex_ble.util.ByteUtil;

import java.util.Calendar;

/**
 * Hands BleGattManager's messages to the callback on the main thread: what=1 {WristBand} to
 * onScanResult, 2 to onChannelReady, 3 {Boolean} to onConnectionChanged, 4 {Byte cmd, byte[] frame}
 * parsed by cmd to onResult(cmd, result) (frames that do not parse are dropped, as are the FF FF FF
 * loss marker and the {Integer, Integer} passthrough progress), 6 {Integer status} is only logged.
 */
public class BleEventHandler extends Handler {
	private final BaseBraceletService callback;

	public BleEventHandler(BaseBraceletService callback) {
		// The main looper makes every callback method run on the UI thread, whatever thread posts
		// the message.
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be an Object[]; null works only for what=2, which does not read it.
		Object[] obj = (Object[]) msg.obj;
		switch (msg.what) {
		case 1:
			callback.onScanResult((WristBand) obj[0]);
			break;
		case 2:
			callback.onChannelReady();
			break;
		case 3:
			callback.onConnectionChanged((Boolean) obj[0]);
			break;
		case 4:
			// Anything whose first element is not a Byte, such as the {Integer, Integer}
			// passthrough progress, is skipped.
			if (obj[0] instanceof Byte) {
				// & 0xFF makes the signed byte 0-255, so (byte) 0xA0 gives 160, not -96.
				int cmd = ((Byte) obj[0]) & 0xFF;
				Result result = parse(cmd, (byte[]) obj[1]);
				if (result != null) {
					callback.onResult(cmd, result);
				} else {
					BleLog.warn("reply 0x" + Integer.toHexString(cmd) + " not understood");
				}
			}
			break;
		case 6:
			BleLog.log("services discovered, status " + obj[0]);
			break;
		}
	}

	/** The model a reply frame holds, or null. */
	static Result parse(int cmd, byte[] frame) {
		switch (cmd) {
		case 0x00:
			return FMdeviceInfo.parse(frame);
		case 0x01:
			return Power.parse(frame);
		case 0x1A:
			return SportType.parse(frame);
		case 0x28:
			Result sport = TB_v3_sport_data.parse(frame);
			// 0x28 carries sport or sleep data; the sport layout is tried first, and sleep only
			// when that gives null.
			return sport != null ? sport : TB_v3_sleep_data.parse(frame);
		case 0x29:
			return CurrData_0x29.parse(frame);
		case 0x40:
			return KeyModel.parse(frame);
		case 0x50:
			return HeartRateParams.parse(frame);
		case 0x51:
			return HeartRateDetail.parse(frame);
		case 0x53:
			return parseHour(frame);
		default:
			return null;
		}
	}

	/**
	 * Reply to 0x53, the heart rate of one hour, sent in a 0x25 frame. Payload (65 bytes):
	 * [0] year - 2000, [1] month - 1, [2] day - 1, [3] hour, [4] average beats per minute,
	 * [5..64] beats per minute in minutes 0 to 59 (0: no reading). Gives null when the frame does
	 * not have this layout. week is the date's week of the year, weeks starting on Monday; uid and
	 * bluetoothDeviceId are left to the app.
	 */
	static TbV3HeartRateHourModel parseHour(byte[] frame) {
		byte[] p = ByteUtil.payloadOf(frame);
		// The payload must be exactly 65 bytes; any other length gives null.
		if (p == null || p.length != 65) {
			return null;
		}
		int year = 2000 + (p[0] & 0xFF);
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time, so WEEK_OF_YEAR follows from the date alone.
		calendar.clear();
		// This must be set before WEEK_OF_YEAR is read, because the week a Sunday falls in depends
		// on it.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// Calendar months are 0-based, so the month byte goes in as sent, while days are 1-based,
		// hence +1: month byte 0 is Calendar.JANUARY and day byte 4 is day 5.
		calendar.set(year, p[1] & 0xFF, (p[2] & 0xFF) + 1);
		StringBuilder array = new StringBuilder("[");
		// Writes the 60 minute readings as text such as "[72,0,75,...]", with 0 for a minute with
		// no reading.
		for (int i = 5; i < 65; i++) {
			array.append(i > 5 ? "," : "").append(p[i] & 0xFF);
		}
		TbV3HeartRateHourModel model = new TbV3HeartRateHourModel();
		model.setYear(year);
		// Unlike the Calendar above, the model keeps months 1-based.
		model.setMonth((p[1] & 0xFF) + 1);
		model.setDay((p[2] & 0xFF) + 1);
		model.setWeek(calendar.get(Calendar.WEEK_OF_YEAR));
		model.setHour(p[3] & 0xFF);
		model.setAvgHr(p[4] & 0xFF);
		model.setHeartRateArray(array.append("]").toString());
		return model;
	}
}
