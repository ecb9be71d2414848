/*
 * Scans for, connects to and exchanges framed commands with a BLE wristband through one shared
 * instance, which is both the GATT callback and the LE scan callback. Scan results, connection
 * changes, discovered services and assembled device frames are reported to the BleEventHandler as
 * Messages whose what codes are 1, 3, 6 and 4. The builder methods produce frames of the form
 * [0x21 or 0x25, 0xFF, command header, length, payload...]. The send methods split frames into
 * 20-byte BleWriteTasks on BleTaskQueue, which advances on each onCharacteristicWrite. Incoming
 * notifications are stitched back into whole frames using receiveBuffer, expectedLength and
 * packetComplete before handleResponse sees them.
 */
package com.pelmenex.android_pelmenex_ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.alvanor.heart.service.BaseBraceletService;
import com.pelmenex.android_pelmenex_ble.config.BleUuids;
import com.pelmenex.android_pelmenex_ble.util.BleLog;
import com.pelmenex.android_pelmenex_ble.util.BleNameDecoder;
import com.pelmenex.android_pelmenex_ble.util.ByteUtil;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleTask;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleTaskQueue;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleWriteTask;
import com.pelmenex.android_pelmenex_ble.model.DateUtil;
import com.pelmenex.android_pelmenex_ble.model.WristBand;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The same object is passed to connectGatt and startLeScan, so every GATT and scan callback for
 * the current connection arrives in this class and shares its fields.
 */
public class BleGattManager extends BluetoothGattCallback implements
		BluetoothAdapter.LeScanCallback {
	private final String tag = getClass().getSimpleName();


	/**
	 * Directory and file names handed to BleLog.writeToFile. write.txt receives successful writes
	 * as hex, notify.txt receives assembled and dropped frames, and ble.txt receives connection
	 * and discovery events.
	 */
	private final String logDir = "Zeroner/";
	private final String errorLogFile = "error.txt";
	private final String writeLogFile = "write.txt";
	private final String notifyLogFile = "notify.txt";
	private final String bleLogFile = "ble.txt";

	/**
	 * Delay in milliseconds before the ScanTimeoutTask that startScan posts to mainHandler.
	 */
	private final int scanPeriod = 10000;

	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt gatt;
	Context context;
	private BleEventHandler eventHandler;
	private WristBand wristBand;
	/**
	 * Replaced as a whole in onServicesDiscovered by the characteristics of the matching service.
	 * Both findCharacteristic and isConnected read it, so while it is empty no write can find its
	 * target and isConnected reports false.
	 */
	private List<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();
	private List<BluetoothGattCharacteristic> pendingCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
	/**
	 * Set true on a successful STATE_CONNECTED and cleared by resetState; isConnected only reports
	 * it once gatt and characteristics are also present.
	 */
	private boolean connected = false;
	private boolean scanning = false;
	/**
	 * True while waiting for the first chunk of a new frame; false while a frame is partly
	 * assembled in receiveBuffer.
	 */
	private boolean packetComplete = true;
	/**
	 * Payload length declared by the current frame's header; -100 is a sentinel meaning no valid
	 * header was seen.
	 */
	private int expectedLength;

	private static BleGattManager instance;

	/**
	 * Gets the adapter from the system BluetoothManager. startScan fetches it again later if it is
	 * null or disabled.
	 */
	private BleGattManager(Context context) {

		BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		this.context = context;
	}

	/**
	 * Double-checked creation under the class lock. Only the first caller's context is kept;
	 * contexts passed on later calls are ignored.
	 */
	public static BleGattManager getInstance(Context context) {
		if (BleGattManager.instance == null) {
			synchronized (BleGattManager.class) {
				if (BleGattManager.instance == null) {
					BleGattManager.instance = new BleGattManager(context);
				}
			}
		}
		return BleGattManager.instance;
	}

	/**
	 * 蓝牙拼包临时数据
	 */
	private byte[] receiveBuffer = null;

	/**
	 * 数据拼接函数
	 */
	static byte[] concatBytes(byte[] byte1, byte[] byte2) {
		// When one side is null, the other array itself is returned rather than a new one. The
		// first concatBytes(null, value) in onCharacteristicChanged therefore makes receiveBuffer
		// the notification's own array.
		if (byte1 == null) {
			return byte2;
		} else if (byte2 == null) {
			return byte1;
		}
		// Joins the two arrays in order. For example, {1, 2} and {3} give the three-byte array {1,
		// 2, 3}.
		byte[] bytes = new byte[byte1.length + byte2.length];
		System.arraycopy(byte1, 0, bytes, 0, byte1.length);
		System.arraycopy(byte2, 0, bytes, byte1.length, byte2.length);
		return bytes;
	}


	/**
	 * A Handler built with no Looper argument is bound to the Looper of the thread that creates
	 * the singleton, and every delayed task below runs on that thread.
	 */
	private Handler mainHandler = new Handler();

	public int packetSeq = 0;
	/**
	 * Set by buildModeSwitch(0) and cleared by buildModeSwitch(2) or by certain 0x52 responses.
	 * While it is true, dispatchWrite only passes frames whose command byte is 0x52 and drops the
	 * rest.
	 */
	private boolean passthroughMode = false;

	/**
	 * Case-sensitive substring tests, checked in order, where the first match wins. A name holding
	 * both "i5" and "l03" gives 1. "l13" gives 7 because it is tested before "l06". An empty, null
	 * or unmatched name gives 100.
	 */
	public static int bandTypeOf(String braceletName){
		int type = 100;
		if (TextUtils.isEmpty(braceletName)) {
			return type;

		}
		if (braceletName.contains("i5")||braceletName.contains("l01")) {
			type =  1;
		}else
		if (braceletName.contains("V6")||braceletName.contains("l02")) {
			type = 2;
		}else
		if (braceletName.contains("i7")||braceletName.contains("l03")) {
			type = 3;
		}else
		if (braceletName.contains("l04")) {
			type = 4;
		}else
		if (braceletName.contains("l05")) {
			type = 5;
		}else
		if (braceletName.contains("l13")) {
			type = 7;
		}else
			if (braceletName.contains("l06")) {
				type = 6;
			}
		return type;
	}

	/**
	 * Stays -1 until a connection succeeds, is then derived from wristBand's name, and goes back
	 * to -1 in resetState. In this class it is only logged.
	 */
	private int bandType = -1;
	
	/**
	 * The payload is the message type, then 0xFF, then at most 253 UTF-8 bytes, so the payload
	 * never exceeds 255 and fits the one-byte length field. The header is makeHeader(3, 1), which
	 * is 0x31.
	 */
	private void buildTextPackets(Context context, int msgType, String msg) {
		ArrayList<Byte> contentList = new ArrayList<Byte>();
		contentList.add((byte) msgType);
		contentList.add((byte) -1);
		try {
			byte[] msgArr = msg.getBytes("utf-8");
			int length = 253;
			if (msgArr.length > length) {
				// The cut is by byte count, so a multi-byte character can be split at the end.
				msgArr = Arrays.copyOfRange(msgArr, 0, length);
			}
			for (byte b : msgArr) {
				contentList.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] buffer = buildPacket(true, makeHeader(3, 1), contentList);

		List<BleTask> tasks = new ArrayList<BleTask>();

		// Splits the frame into 20-byte writes queued together, with a shorter last piece. A full
		// 259-byte frame (4 + 255) becomes 12 pieces of 20 and one of 19.
		for (int i = 0; i < buffer.length; i += 20) {
			if ((i + 20) > buffer.length) {
				byte[] dst = Arrays.copyOfRange(buffer, i, buffer.length);
				tasks.add(new BleWriteTask(context, dst));
			} else {
				byte[] dst = Arrays.copyOfRange(buffer, i, i + 20);
				tasks.add(new BleWriteTask(context, dst));
			}
		}

		BleTaskQueue.getInstance().addTasks(tasks);

	}

	/**
	 * 复位设备状态
	 */
	private void resetState() {
		// Clears only the connection flag and band type. The gatt object, characteristics and
		// receive buffers are left as they are, so callers close the gatt and reset packetComplete
		// themselves.
		connected = false;
		
		/**设备类型也重置**/
		bandType = -1;
	}

	/**
	 * Packs type into the high nibble and code into the low nibble, masking each to 4 bits.
	 * makeHeader(1, 13) is 0x1D and makeHeader(5, 2) is 0x52, the command byte that dispatchWrite
	 * and handleResponse look for.
	 */
	public byte makeHeader(int type, int code) {
		return (byte) (((byte) (type & 0xF) << 4) | ((byte) (code & 0xF)));
	}

	/**
	 * Synchronized so that two callers cannot interleave setValue and writeCharacteristic on a
	 * shared characteristic. Writes go out without response, and any exception is printed and
	 * swallowed.
	 */
	public synchronized void writeCharacteristic(UUID characteristicUuid, final byte[] data) {
		try {
			final BluetoothGattCharacteristic characteristic = findCharacteristic(characteristicUuid);
			if (characteristic != null && gatt != null) {
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				characteristic.setValue(data);

				if ((gatt.writeCharacteristic(characteristic))) {
					BleLog.writeToFile(toHexString(data), writeLogFile, logDir);
					BleLog.info(tag, "将数据" + toHexString(data) + "写入特征（UUID:" + characteristicUuid.toString()
							+ "）成功，等待回调响应...");
					BleLog.writeToFile("将数据" + toHexString(data) + "写入特征（UUID:" + characteristicUuid.toString()
							+ "）成功，等待回调响应...", bleLogFile, logDir);
				} else {
					// When the stack refuses the write, the link is torn down: disconnect closes
					// the gatt and sets it to null, and resetState clears the flags.
					if (isConnected()) {
						disconnect();
					}
					resetState();
					BleLog.debug(tag, "写入失败！UUID：" + characteristicUuid.toString() + "，数据为："
							+ toHexString(data));

					BleLog.writeToFile("写入失败！UUID：" + characteristicUuid.toString() + "，数据为："
							+ toHexString(data), bleLogFile, logDir);
				}

			} else {
				// Reached before services are discovered or after disconnect. The data is only
				// logged as lost; nothing is retried.
				BleLog.warn(tag,"找不到（UUID" + characteristicUuid.toString() + "）特征，写入失败");
				BleLog.writeToFile("找不到（UUID" + characteristicUuid.toString() + "）特征，写入失败", bleLogFile, logDir);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Linear search returning the first characteristic whose UUID matches, or null when there is
	 * none.
	 */
	public BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic target = null;
		try {

			for (BluetoothGattCharacteristic c : characteristics) {
				if (c.getUuid().equals(uuid)) {
					target = c;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return target;
	}

	// Log raw data into String like "AABBCC" hex form
	public String toHexString(byte[] bytes) {
		// Two upper-case hex digits per byte, so {0x21, (byte) 0xFF} becomes "21FF".
		StringBuilder ret = new StringBuilder(bytes.length);
		for (byte b : bytes) {
			ret.append(String.format("%02X", b));
		}
		return ret.toString();
	}

	// Start BlE scan
	public void startScan() {
		// Each call posts another timeout task, so repeated calls leave several timeouts pending
		// on mainHandler.
		try {

			BleLog.debug(tag, "+++ START LE SCAN +++");
			if ((bluetoothAdapter == null) || (!bluetoothAdapter.isEnabled())) {
				BluetoothManager bluetoothManager = (BluetoothManager) context
						.getSystemService(Context.BLUETOOTH_SERVICE);
				bluetoothAdapter = bluetoothManager.getAdapter();
			}

			// The timeout is posted before the scan starts, so it is queued even if startLeScan
			// then throws.
			mainHandler.postDelayed(new ScanTimeoutTask(this), scanPeriod);

			scanning = true;
			bluetoothAdapter.startLeScan(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Header 0x16 with a fixed seven-byte payload [0, week, startHour, endHour, 12, 200, 0]. The
	 * resulting 11-byte frame fits one write, so it is queued as a single task.
	 */
	public void sendSitAlarm(int week, int startHour, int endHour) {
		byte[] contentArr = new byte[7];
		byte command = makeHeader(1, 6);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		contentArr[0] = 0;
		contentArr[1] = (byte) week;
		contentArr[2] = (byte) startHour;
		contentArr[3] = (byte) endHour;
		contentArr[4] = (byte) 12;
		// 200 does not fit a signed byte; it is stored as -56 and goes on the wire as 0xC8.
		contentArr[5] = (byte) 200;
		contentArr[6] = (byte) 0;

		list.add(contentArr);

		byte[] buffer = buildFramedPacket(true, command, list);

		BleWriteTask task = new BleWriteTask(context, buffer);
		BleTaskQueue.getInstance().addTask(task);
	}

	/**
	 * Header 0x1D is shared by three callers, told apart by the first payload byte: 0 in
	 * sendScheduleWithText, 1 in clearAllSchedule and 2 here. The year is sent as its offset from
	 * 2000, and month and day are zero-based, so month 12 is sent as 11. The frame is 10 bytes.
	 */
	public void sendScheduleTask(int year, int month, int day, int hour, int minute) {
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		byte[] contentArr = new byte[] { 2, toByte(year - 2000), toByte(month - 1), toByte(day - 1),
				toByte(hour), toByte(minute) };
		list.add(contentArr);

		byte header = makeHeader(1, 13);

		byte[] buffer = buildFramedPacket(true, header, list);
		BleWriteTask task = new BleWriteTask(context, buffer);
		BleLog.log(tag, "删除 addTask");
		BleTaskQueue.getInstance().addTask(task);
	}

	/**
	 * The payload is [0, year - 2000, month - 1, day - 1, hour, minute, 0, 0], then a text length
	 * byte and the text. The frame is split into 20-byte writes like the other long messages.
	 */
	public void sendScheduleWithText(int year, int month, int day, int hour, int minute, String text) {

		ArrayList<Byte> contentList = new ArrayList<Byte>();

		byte index = 0;
		contentList.add(index);
		contentList.add(toByte(year - 2000));
		contentList.add(toByte(month - 1));
		contentList.add(toByte(day - 1));
		contentList.add(toByte(hour));
		contentList.add(toByte(minute));
		contentList.add(toByte(0));
		contentList.add(toByte(0));

		if (!TextUtils.isEmpty(text) && text.length() >= 1) {
			byte[] bytes = null;
			// Whole characters are added until the next one would pass 54 bytes. Eighteen 3-byte
			// characters fill it exactly, and the nineteenth is dropped. With 50 bytes used, a
			// 3-byte character fits (53), but a following 2-byte one would give 55 and stops the
			// loop.
			int maxLen = 18 * 3;
			int strLen = 0;
			for (int i = 0; i < text.length(); i++) {
				String fontStr = String.valueOf(text.charAt(i));
				byte[] minibytes = null;
				try {
					minibytes = fontStr.getBytes("utf-8");// 0xE4 0xBD 0xA0 → minibytes.length=3
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strLen += minibytes.length;
				if (strLen > maxLen) {
					break;
				}
				bytes = concatBytes(bytes, minibytes);
			}
			// bytes is never null here. The text is non-empty and a single char encodes to at most
			// 3 bytes, so the first character always fits.
			contentList.add(toByte(bytes.length));

			for (int x = 0; x < bytes.length; x++) {
				contentList.add(bytes[x]);
			}

		} else {

			contentList.add(toByte(0));
		}

		// At most 4 + 8 + 1 + 54 = 67 bytes, which becomes writes of 20, 20, 20 and 7.
		byte[] frame = buildPacket(true, makeHeader(1, 13),
				contentList);

		List<BleTask> tasks = new ArrayList<BleTask>();

		for (int i = 0; i < frame.length; i += 20) {
			if ((i + 20) > frame.length) {
				byte[] dst = Arrays.copyOfRange(frame, i, frame.length);
				tasks.add(new BleWriteTask(context, dst));
			} else {
				byte[] dst = Arrays.copyOfRange(frame, i, i + 20);
				tasks.add(new BleWriteTask(context, dst));
			}
		}
		
		BleLog.log(tag, "开始设置日程：text = "+text+",year = "+year+",month = "+month+",day = "+day+",hour = "+hour+",minute = "+minute);
		BleTaskQueue.getInstance().addTasks(tasks);

	}

	/**
	 * Header 0x14. The payload is the order, four bytes of time fields, and then up to 15 bytes of
	 * text with a length prefix. The longest frame is 4 + 5 + 1 + 15 = 25 bytes, sent as 20 and
	 * then 5.
	 */
	public void sendAlarm(int order, int week, int hour, int minute, String text) {
		ArrayList<Byte> contentList = new ArrayList<Byte>();
		contentList.add(toByte(order));
		// Orders above 7 send zeros for the week, hour and minute fields whatever was passed.
		if (order > 7) {
			contentList.add(toByte(0));
			contentList.add(toByte(0));
			contentList.add(toByte(0));
			contentList.add(toByte(0));
		} else {
			contentList.add(toByte(0));
			contentList.add(toByte(week));
			contentList.add(toByte(hour));//hour
			contentList.add(toByte(minute));//minute
		}

		if (!TextUtils.isEmpty(text) && text.length() >= 1) {
			byte[] bytes = null;
			// Same whole-character cut as in sendScheduleWithText, but capped at 15 bytes: five
			// 3-byte characters fit, and a sixth stops the loop.
			int maxLen = 5 * 3;
			int strLen = 0;
			for (int i = 0; i < text.length(); i++) {
				String fontStr = String.valueOf(text.charAt(i));
				byte[] minibytes = null;
				try {
					minibytes = fontStr.getBytes("utf-8");// 0xE4 0xBD 0xA0 → minibytes.length=3
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				strLen += minibytes.length;
				if (strLen > maxLen) {
					break;
				}
				bytes = concatBytes(bytes, minibytes);
			}
			contentList.add(toByte(bytes.length));

			for (int x = 0; x < bytes.length; x++) {
				contentList.add(bytes[x]);
			}
		} else {
			contentList.add(toByte(0));
		}

		byte[] frame = buildPacket(true, makeHeader(1, 4),
				contentList);

		List<BleTask> tasks = new ArrayList<BleTask>();

		for (int i = 0; i < frame.length; i += 20) {
			if ((i + 20) > frame.length) {
				byte[] dst = Arrays.copyOfRange(frame, i, frame.length);
				tasks.add(new BleWriteTask(context, dst));
			} else {
				byte[] dst = Arrays.copyOfRange(frame, i, i + 20);
				tasks.add(new BleWriteTask(context, dst));
			}
		}

		BleTaskQueue.getInstance().addTasks(tasks);
		BleLog.log(tag, "writeAlarm");
	}

	/**
	 * Uses the caller's context for the write tasks instead of the one kept by the singleton.
	 */
	public void sendTypedText(Context context, int id, String text) {
		buildTextPackets(context, id, text);
	}

	/**
	 * Receives every event this class posts. The what codes are 1 with {WristBand} per scan
	 * result, 2 with no object when a write characteristic is found, 3 with {Boolean} for connect
	 * or disconnect, 4 with {command byte, frame} or {text count, sent index}, and 6 with {status}
	 * after discovery.
	 */
	public void setEventHandler(BleEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	/**
	 * Wraps the service in a new BleEventHandler, replacing any handler set before.
	 */
	public void setCallback(BaseBraceletService callback) {
		setEventHandler(new BleEventHandler(callback));
	}

	/**
	 * handleResponse steps through scheduleTexts with sentIndex, sending the next text after each
	 * 0x52 response.
	 */
	int sentIndex = 0;
	byte[] macBytes = new byte[6];
	ArrayList<String> scheduleTexts = new ArrayList<String>();

	/**
	 * Header 0x52 with payload [1, UTF-8 text]. Each 20-byte piece is queued as its own task, with
	 * setEnabled(false) applied before it is added.
	 */
	public void sendTextMessage(String message) {
		ArrayList<Byte> contentList = new ArrayList<Byte>();
		contentList.add((byte) 1);

		byte header = makeHeader(5, 2);

		byte[] msgArr;
		try {
			msgArr = message.getBytes("utf-8");
			for (byte b : msgArr) {
				contentList.add(b);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] buffer = buildPacket(true, header, contentList);
		boolean enabled = false;
		for (int i = 0; i < buffer.length; i += 20) {
			byte[] dst;
			if ((i + 20) > buffer.length) {
				dst = Arrays.copyOfRange(buffer, i, buffer.length);
			} else {
				dst = Arrays.copyOfRange(buffer, i, i + 20);
			}
			BleWriteTask task = new BleWriteTask(context, dst);
			task.setEnabled(enabled);
			BleTaskQueue.getInstance().addTask(task);
		}


	}

	int retryCount = 0;
	int errorCount = 0;


	/**
	 * Header 0x29 with a one-byte payload, giving the five-byte frame 21 FF 29 01 followed by
	 * queryType.
	 */
	public byte[] buildQueryPacket(int queryType) {
		byte header = makeHeader(2, 9);
		ArrayList<byte[]> list = new ArrayList<byte[]>();

		byte[] contentArr = new byte[] { (byte) queryType };
		list.add(contentArr);

		byte[] buffer = buildFramedPacket(true, header, list);

		return buffer;
	}

	/**
	 * Header 0x41. Modes 0 and 1 send only the mode byte, and mode 2 adds weekday and week. Mode 3
	 * adds three bytes per option in the order index, number, type, so options must be non-null
	 * and every map must hold all three keys, or unboxing throws. Any other mode gives an empty
	 * payload with length 0.
	 */
	public byte[] buildModePacket(int modeIndex, int weekday, int week, ArrayList<Map<String, Integer>> options) {
		byte header = makeHeader(4, 1);
		ArrayList<Byte> contentList = new ArrayList<Byte>();
		if (modeIndex == 0) {
			contentList.add((byte) 0);
		} else if (modeIndex == 1) {
			contentList.add((byte) 1);
		} else if (modeIndex == 2) {
			contentList.add((byte) 2);
			contentList.add((byte) weekday);
			contentList.add((byte) week);
		} else if (modeIndex == 3) {
			contentList.add((byte) 3);
			for (int i = 0; i < options.size(); i++) {
				Map<String, Integer> option = options.get(i);
				int from = option.get("index");
				int type = option.get("type");
				int number = option.get("number");
				contentList.add((byte) from);
				contentList.add((byte) number);
				contentList.add((byte) type);
			}
		}
		byte[] buffer = buildPacket(true, header, contentList);

		return buffer;
	}

	/**
	 * Header 0x20 with a six-byte payload: height, weight, a sex byte, age and the two goal bytes.
	 * Each of the first four is cut to its low 8 bits.
	 */
	public byte[] buildPersonalInfoPacket(int height, int weight, boolean male, int age, int goal) {
		byte[] userInfoArr = { (byte) height, // height

				(byte) weight, (byte) (male ? 0 : 1), // male 0, female 1
				(byte) age,// age
		};
		try {
			// The goal is appended low byte first; for example, 700 becomes 0xBC, 0x02. Only 16 bits
			// are kept.
			userInfoArr = concatBytes(userInfoArr, new byte[] { (byte) (goal & 0xff), (byte) (goal >>> 8) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte command = makeHeader(2, 0);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		list.add(userInfoArr);

		byte[] buffer = buildFramedPacket(true, command, list);

		return buffer;
	}

	/**
	 * Header 0x28. When boolValue is true only the flag is sent. Otherwise the angle follows as a
	 * low byte then a high byte, so 300 gives 300 % 256 = 44 and (300 - 44) / 256 = 1, which is
	 * 0x2C then 0x01.
	 */
	public byte[] buildFlagPacket(int flag, boolean boolValue, int angle) {
		byte command = makeHeader(2, 8);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		byte[] contentArr = null;
		if(boolValue){
			contentArr = new byte[] { (byte) flag };
			list.add(contentArr);
		}else{
			contentArr = new byte[] { (byte) flag, (byte) (angle % 256), (byte) ((angle - (angle % 256)) / 256) };
			list.add(contentArr); 
		}  

		byte[] buffer = buildFramedPacket(true, command, list);
		return buffer;
	}

	/**
	 * Header 0x18 with an 11-byte payload. SparseBooleanArray.get returns false for a missing key,
	 * so an empty map gives 0,0,0,1,0,1,longSit,sroke,0,0,0. Key 3 is inverted, with true sending
	 * 0, and a constant 1 sits in the sixth position.
	 */
	public byte[] buildSwitchPacket(SparseBooleanArray boolMap, int longSit, int sroke) {
		byte header = makeHeader(1, 8);
		ArrayList<Byte> contentList = new ArrayList<Byte>();
		if (boolMap.get(0)) {
			contentList.add((byte) 1);
		} else {
			contentList.add((byte) 0);
		}

		if (boolMap.get(1)) {
			contentList.add((byte) 1);
		} else {
			contentList.add((byte) 0);
		}
		if (boolMap.get(2)) {
			contentList.add((byte) 1);
		} else {
			contentList.add((byte) 0);
		}

		if (boolMap.get(3)) {
			contentList.add((byte) 0);
		} else {
			contentList.add((byte) 1);
		}
		if (boolMap.get(4)) {
			contentList.add((byte) 1);
		} else {
			contentList.add((byte) 0);
		}
		contentList.add((byte) 1);
		contentList.add((byte) longSit);
		contentList.add((byte) sroke);

		if (boolMap.get(5)) {
			contentList.add((byte) 1);
		} else {
			contentList.add((byte) 0);
		}

		if (boolMap.get(6)) {
			contentList.add((byte) 1);
		} else {
			contentList.add((byte) 0);
		}

		if (boolMap.get(7)) {
			contentList.add((byte) 1);
		} else {
			contentList.add((byte) 0);
		}
		byte[] buffer = buildPacket(true, header, contentList);
		return buffer;
	}
	
/**
 * Same header 0x18 with a 16-byte payload. The first nine bytes match buildSwitchPacket. Then
 * language takes the place of key 6, which is not read, followed by keys 7 and 8, the two
 * do-not-disturb hours, and keys 9 and 10.
 */
public byte[] buildExtendedSwitchPacket(SparseBooleanArray boolMap, int longSit, int sroke,int language,int noDisturbStart,int noDisturbEnd) {
		
		byte header = makeHeader(1, 8);
		ArrayList<Byte> contentList = new ArrayList<Byte>();	
		
		BleLog.debug(tag, "bandType:"+bandType);
		if(boolMap.get(0)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
		if(boolMap.get(1)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
		if(boolMap.get(2)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
		if(boolMap.get(3)){
			contentList.add((byte)0);
		}else{
			contentList.add((byte)1);
		}
		
		if(boolMap.get(4)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
		contentList.add((byte)1);
		contentList.add((byte)longSit);
		contentList.add((byte)sroke);
		
		if(boolMap.get(5)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
		
		
			contentList.add((byte)language);
		
		
			
			if(boolMap.get(7)){
				contentList.add((byte)1);
			}else{
				contentList.add((byte)0);
			}
		
		if(boolMap.get(8)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
			// Hours outside 0 to 23 are sent as 0, so both 24 and -1 become 0.
			if(noDisturbStart < 0 || noDisturbStart > 23){
				contentList.add((byte)0);
			}else{
				contentList.add((byte)noDisturbStart);
			}
			if(noDisturbEnd < 0 || noDisturbEnd > 23){
				contentList.add((byte)0);
			}else{
				contentList.add((byte)noDisturbEnd);
			}
		

		
		if(boolMap.get(9)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
		if(boolMap.get(10)){
			contentList.add((byte)1);
		}else{
			contentList.add((byte)0);
		}
		
		byte[] buffer=buildPacket(true, header, contentList);
		return buffer;
	}

	/**
	 * Header 0x1B around a payload the caller has already laid out.
	 */
	public byte[] buildListPacket(ArrayList<Byte> list) {
		byte header = makeHeader(1, 11);

		byte[] buffer = buildPacket(true, header, list);

		return buffer;
	}

	/**
	 * Header 0x40 with a single payload byte, 1 for enabled and 0 for disabled.
	 */
	public byte[] buildEnablePacket(boolean enabled) {
		byte command = makeHeader(4, 0);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		byte[] contentArr = new byte[1];
		if (enabled) {
			contentArr[0] = (byte) 1;
		} else {
			contentArr[0] = (byte) 0;
		}
		list.add(contentArr);

		byte[] buffer = buildFramedPacket(true, command, list);

		return buffer;

	}

	/**
	 * Only the first array of content is used, and any others are ignored. A null list gives the
	 * bare header with length 0, and an empty list throws. The first byte is 0x21 when isSend is
	 * true and 0x25 otherwise. buildBatteryRequest, for example, yields 21 FF 01 00.
	 */
	public byte[] buildFramedPacket(boolean isSend, byte cmdType, ArrayList<byte[]> content) {
		byte[] buffer = new byte[4];
		if (isSend) {
			buffer[0] = 0x21;
		} else {
			buffer[0] = 0x25;
		}

		buffer[1] = (byte) 0xFF;
		buffer[2] = cmdType;

		if (content != null) {
			buffer[3] = (byte) content.get(0).length;

			byte[] contentArr = new byte[content.get(0).length];
			for (int i = 0; i < content.get(0).length; i++) {
				contentArr[i] = content.get(0)[i];
			}

			buffer = concatBytes(buffer, contentArr);
		} else {
			buffer[3] = 0;
		}

		return buffer;
	}

	/**
	 * Same layout as buildFramedPacket, but every Byte of the list is copied in order. The length
	 * byte is the list size cast to a byte, so it only counts correctly up to 255.
	 */
	public byte[] buildPacket(boolean isSend, byte cmdType, ArrayList<Byte> content) {
		byte[] buffer = new byte[4];
		if (isSend) {
			buffer[0] = 0x21;
		} else {
			buffer[0] = 0x25;
		}

		buffer[1] = (byte) 0xFF;
		buffer[2] = cmdType;

		if (content != null) {
			buffer[3] = (byte) content.size();

			byte[] contentArr = new byte[content.size()];
			for (int i = 0; i < content.size(); i++) {
				contentArr[i] = content.get(i).byteValue();
			}

			buffer = concatBytes(buffer, contentArr);
		} else {
			buffer[3] = 0;
		}

		return buffer;
	}

	/**
	 * Keeps the low 8 bits, so 300 becomes 44 and -1 becomes 0xFF.
	 */
	private byte toByte(int i) {
		return (byte) (i & 0xFF);
	}

	/**
	 * Stops the scan registered with this same callback object and clears the flag that connect
	 * checks.
	 */
	public void stopScan() {
		try {
			BleLog.debug(tag, "+++ STOP LE SCAN +++");
			scanning = false;

			bluetoothAdapter.stopLeScan(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The band stored here is also replaced by every onLeScan and by connect. On STATE_CONNECTED
	 * its name sets bandType.
	 */
	public void setWristBand(WristBand band) {
		this.wristBand = band;
	}

	public boolean isScanning() {
		return scanning;
	}

	/**
	 * True only while gatt is held, characteristics is non-empty and the connected flag is set.
	 * Just after STATE_CONNECTED, before discovery fills characteristics, it can still be false.
	 */
	public boolean isConnected() {
		boolean isConnected = false;

		try {
			if ((gatt != null) && (characteristics.size() != 0)) {
				isConnected = connected;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isConnected;
	}

	/**
	 * passthroughMode changes when the frame is built, not when it is sent. Mode 0 turns it on,
	 * mode 2 turns it off, and any other mode leaves it unchanged. The header 0x52 lets this frame
	 * through dispatchWrite's passthrough filter.
	 */
	public byte[] buildModeSwitch(int mode) {
		if (mode == 0) {
			/** 进入日程发送流程 **/
			passthroughMode = true;
		} else if (mode == 2) {
			/** 退出日程发送流程 **/
			passthroughMode = false;
		}

		byte header = makeHeader(5, 2);
		ArrayList<Byte> contentList = new ArrayList<Byte>();
		contentList.add((byte) mode);

		byte[] buffer = buildPacket(true, header, contentList);

		return buffer;
	}

	/**
	 * Stops any scan, then issues connectGatt without auto-connect. A true result only means the
	 * request was made; the outcome comes later in onConnectionStateChange. An invalid address
	 * makes getRemoteDevice throw, which is caught, so the method returns false.
	 */
	public boolean connect(WristBand device) {
		boolean success = false;

		try {
			if (scanning) {
				stopScan();
			}

			BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());

			if (bluetoothDevice != null) {
				this.wristBand = device;

				gatt = bluetoothDevice.connectGatt(context, false, this);
				BleLog.info("connect", "指定DEVICE CONNECT 设备:" + device.getName() + ":" + device.getAddress());
				BleLog.writeToFile("指定DEVICE CONNECT 设备:" + device.getName() + ":" + device.getAddress(), bleLogFile, logDir);
				// Clears the device's cached GATT table right after the connect request so that
				// later discovery reads fresh services.
				refreshGattCache(gatt);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Turns on local delivery of updates, then writes the client configuration descriptor, which
	 * the characteristic must carry. Indication takes precedence when both properties are set, and
	 * disabling writes 00 00. The return value is the writeDescriptor result, meaning the write
	 * was started.
	 */
	public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		boolean success = false;

		if ((bluetoothAdapter != null) && (gatt != null)) {
			gatt.setCharacteristicNotification(characteristic, enabled);

			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(BleUuids.CLIENT_CONFIG_UUID);

			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
						: new byte[] { 0x00, 0x00 });
			} else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: new byte[] { 0x00, 0x00 });
			} else {
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: new byte[] { 0x00, 0x00 });
			}

			success = gatt.writeDescriptor(descriptor);
			if (success) {
				BleLog.info(tag, "特征（UUID:" + characteristic.getUuid().toString() + "）设置成notify成功，等待回调响应...");
				BleLog.writeToFile("特征（UUID:" + characteristic.getUuid().toString() + "）设置成notify成功，等待回调响应...", bleLogFile, logDir);
			}
		} else {
			BleLog.warn(tag, "BluetoothAdapter not initialized");
		}

		return success;
	}

	/**
	 * Disconnects, clears the cache and closes, then sets gatt to null so that writeCharacteristic
	 * and isConnected see no connection.
	 */
	public void disconnect() {
		BleLog.info(tag, "执行discnt");
		try {
			if (gatt != null) {
				gatt.disconnect();
				refreshGattCache(gatt);
				gatt.close();
				BleLog.writeToFile("断开连接:" + gatt.getDevice().getName()+":"+gatt.getDevice().getAddress(), bleLogFile, logDir);
				gatt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the advertisement's length, type, data structures. It stops at a zero length or at a
	 * length that runs past the record, and the next structure starts length bytes after the type
	 * byte.
	 */
	private String parseDeviceName(byte[] scanRecord) {
		int index = 0;
		while (index < scanRecord.length) {
			int length = scanRecord[index++] & 0xFF;
			// length如果为0，说明解析结束
			if (length == 0 || length > scanRecord.length - index) {
				break;
			}
			// 广播类型
			int type = scanRecord[index];
			byte[] data = new byte[length - 1];

			for (int i = 0; i < length - 1; i++) {
				data[i] = scanRecord[index + 1 + i];
			}

			// 交换位置
			byte[] swapedData = new byte[length - 1];
			// An even, non-empty data length swaps each byte pair, so {a, b, c, d} becomes {b, a,
			// d, c}; an odd length is copied unchanged.
			boolean swapPairs = (length - 1 > 0)
					&& ((length - 1) % 2 == 0);
			int i = 0;
			while (i < data.length) {
				if (swapPairs) {
					swapedData[i] = data[i + 1];
					swapedData[i + 1] = data[i];
					i += 2;
				} else {
					swapedData[i] = data[i];
					i++;
				}
			}

			index += length;
			System.out.println("len=" + length + ";type:" + type + " hex:" + toHexString(swapedData));
			// The first structure of type 9 is decoded and returned. Without one, the fixed
			// default name below is used.
			switch (type) {
			case 9:
				return BleNameDecoder.decode(swapedData);
			default:

				break;
			}
		}
		return "Bracelet-XXXX";
	}

	/**
	 * Header 0x10 with a six-byte payload from DateUtil, using the same offsets as the schedules:
	 * the year minus 2000, month and day minus one, then hour, minute and second.
	 */
	public byte[] buildSyncTimePacket() {
		DateUtil time = new DateUtil();
		BleLog.info(tag, time.getTimeString());
		byte[] contentArr = new byte[] { (byte) (time.getYear() - 2000),
				(byte) (time.getMonth() - 1), (byte) (time.getDay() - 1),
				(byte) time.getHour(), (byte) time.getMinute(),
				(byte) time.getSecond() };

		byte command = makeHeader(1, 0);
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		list.add(contentArr);

		byte[] buffer = buildFramedPacket(true, command, list);

		return buffer;
	}

	/**
	 * Header 0x53 with the single byte scheduleNum.
	 */
	public byte[] buildHeartRateHourRequest(int scheduleNum) {
		byte command = makeHeader(5, 3);

		ArrayList<Byte> list = new ArrayList<Byte>();
		list.add((byte) scheduleNum);

		byte[] buffer = buildPacket(true, command, list);
		return buffer;
	}

	/**
	 * Header 0x1D with first payload byte 1, the clear variant among that header's three callers.
	 */
	public void clearAllSchedule() {
		BleLog.log(tag,"clearAllSchedule");
		ArrayList<byte[]> list = new ArrayList<byte[]>();
		byte[] contentArr = new byte[] { (byte) 1 };
		list.add(contentArr);

		byte[] buffer = buildFramedPacket(true, makeHeader(1, 13), list);

		BleWriteTask task = new BleWriteTask(context, buffer);
		BleTaskQueue.getInstance().addTask(task);
	}

	/**
	 * In passthrough mode only frames with command byte 0x52 are written, to WRITE_UUID, and the
	 * rest are dropped. Otherwise frames starting with 0x25 go to WRITE_EXTENDED_UUID and all
	 * others go to WRITE_UUID.
	 */
	public void dispatchWrite(byte[] buffer) {
		
		if (passthroughMode) {
			if (buffer[2] == (byte) 0x52) {
				writeCharacteristic(BleUuids.WRITE_UUID, buffer);
			}
		} else {

			if (buffer[0] == (byte) 0x25) {
				writeCharacteristic(BleUuids.WRITE_EXTENDED_UUID, buffer);
			} else {
				writeCharacteristic(BleUuids.WRITE_UUID, buffer);
			}
		}
	}

	/**
	 * Header 0x51 with the single byte type.
	 */
	public byte[] buildHeartRateRequest(int type) {
		byte command = makeHeader(5, 1);
		ArrayList<Byte> list = new ArrayList<Byte>();
		list.add((byte) type);
		byte[] buffer = buildPacket(true, command, list);
		return buffer;
	}

	/**
	 * Header 0x50. Style 0 sends style, hour and minute, and style 1 sends the style alone. Any
	 * other style returns null, so callers must check for it.
	 */
	public byte[] buildTimeQuery(int hour, int minute, int style) {
		byte command = makeHeader(5, 0);
		ArrayList<Byte> list = new ArrayList<Byte>();
		byte[] buffer = null;
		if (style == 0) {
			list.add((byte) style);
			list.add((byte) hour);
			list.add((byte) minute);
			buffer = buildPacket(true, command, list);
		} else if (style == 1) {
			list.add((byte) style);
			buffer = buildPacket(true, command, list);
		}

		return buffer;
	}

	/**
	 * Header 0x1A with no payload, giving 21 FF 1A 00.
	 */
	public byte[] buildSportTypesRequest() {
		byte command = makeHeader(1, 10);
		byte[] buffer = buildFramedPacket(true, command, null);
		return buffer;
	}

	/**
	 * Header 0x01 with no payload, giving 21 FF 01 00.
	 */
	public byte[] buildBatteryRequest() {
		byte command = makeHeader(0, 1);
		byte[] buffer = buildFramedPacket(true, command, null);
		return buffer;
	}

	/**
	 * Header 0x00 with no payload, giving 21 FF 00 00.
	 */
	public byte[] buildDeviceInfoRequest() {

		byte command = makeHeader(0, 0);
		byte[] buffer = buildFramedPacket(true, command, null);
		return buffer;
	}

	/**
	 * Header 0x03 with no payload, giving 21 FF 03 00.
	 */
	public byte[] buildVersionRequest() {
		byte command = makeHeader(0, 3);
		byte[] buffer = buildFramedPacket(true, command, null);
		return buffer;
	}

	/**
	 * Goes over every discovered characteristic once. Each write characteristic found posts
	 * what=2, so a service with both write UUIDs posts it twice. Each of the two notify
	 * characteristics is subscribed, and a follow-up task is scheduled 5 s later only when the
	 * descriptor write started.
	 */
	private void subscribeCharacteristics() {

		for (BluetoothGattCharacteristic c : characteristics) {

			if (BleUuids.WRITE_UUID.equals(c.getUuid())
					|| BleUuids.WRITE_EXTENDED_UUID.equals(c.getUuid())) {
				if (eventHandler != null) {
					Message msg = Message.obtain();
					msg.what = 2;
					eventHandler.sendMessage(msg);
				}
			}
			if (BleUuids.PRIMARY_NOTIFY_UUID.equals(c.getUuid())) {
				if (setNotification(c, true)) {
					mainHandler.postDelayed(new ConfigNotifyTask(this), 5000);

				} else {
					// When the first request fails it is sent once more straight away, and that
					// result is not checked.
					setNotification(c, true);
					BleLog.info(tag, "特征（UUID:" + c.getUuid().toString() + "）设置成notify失败");
					BleLog.writeToFile("特征（UUID:" + c.getUuid().toString() + "）设置成notify失败", bleLogFile, logDir);
				}

			}

			if (BleUuids.SECONDARY_NOTIFY_UUID.equals(c.getUuid())) {
				if (setNotification(c, true)) {
					mainHandler.postDelayed(new ConfigNotifyRetryTask(this), 5000);
				} else {
					setNotification(c, true);
					BleLog.writeToFile("特征（UUID:" + c.getUuid().toString() + "）设置成notify失败", bleLogFile, logDir);
				}
			}

		}
	}

boolean enabled = true;

/**
 * Frames shorter than three bytes are ignored. Every other frame, including the three-byte drop
 * signals from onCharacteristicChanged, goes to the handler as what=4 with {command byte, frame}.
 */
private void handleResponse(byte[] rBuffer) {	
	if (rBuffer.length < 3) {		
		return;
	}
	if (eventHandler != null) {
		Message msg = Message.obtain();
		msg.obj = new Object[]{rBuffer[2],rBuffer};
		msg.what = 4;
		eventHandler.sendMessage(msg);
	}


	// Each 0x52 response advances the text sequence. With three texts, the first response sends
	// text 1 and the second sends text 2. The third makes sentIndex equal the size, so the
	// end-of-mode frame is queued and nothing more is sent. This branch reads the fifth byte, so a
	// shorter 0x52 frame throws. Coming from onCharacteristicChanged, that lands in its catch.
	if (rBuffer[2] == (byte) 0x52) {
		sentIndex++;
		if (sentIndex == scheduleTexts.size()) {
			// buildModeSwitch(2) clears passthroughMode at once, so this frame and everything
			// after it use normal routing.
			byte[] buffer = buildModeSwitch(2); // end schedule, switching back
												// to normal mode !!!
			BleWriteTask task = new BleWriteTask(context, buffer);
			BleTaskQueue.getInstance().addTask(task);
			
			if (eventHandler != null) {
				Message msg = Message.obtain();
				msg.obj = new Object[]{rBuffer[2],rBuffer};
				msg.what = 4;
				eventHandler.sendMessage(msg);
			}
			// After the last text, a ResponseTimeoutTask is posted to mainHandler to run 15 s
			// later.
			mainHandler.postDelayed(new ResponseTimeoutTask(this), 15000);
		}
		if (sentIndex < scheduleTexts.size()) {
			sendTextMessage(scheduleTexts.get(sentIndex));
		}
		
		// Posts progress as {text count, sent index}, through the same what=4 code as responses.
		if (eventHandler != null) {
			Message msg = Message.obtain();
			msg.obj = new Object[]{scheduleTexts.size(),sentIndex};
			msg.what = 4;
			eventHandler.sendMessage(msg);
		}

		if (((rBuffer[4] == 0x02) || (rBuffer[4] == 0x00) || (rBuffer[4] == 0x06))) {
			passthroughMode = false;
		}
		BleLog.log("============>" + sentIndex);
	}

}

	/**
	 * Only the three notify UUIDs are assembled. A frame starts with 0x22, 0x23 or 0x25. The
	 * length is byte 3 for the first two, or bytes 3 and 4 read by ByteUtil for 0x25, and chunks
	 * are appended until enough payload has arrived.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

		if (BleUuids.SECONDARY_NOTIFY_UUID.equals(characteristic.getUuid()) || BleUuids.PRIMARY_NOTIFY_UUID.equals(characteristic.getUuid()) || BleUuids.EXTRA_NOTIFY_UUID.equals(characteristic.getUuid())) {

			byte[] value = characteristic.getValue();
			if (value != null && value.length != 0) {

				if (packetComplete) { // 蓝牙拼包
					// The -100 sentinel lets any chunk pass the length test below. An unrecognised
					// first chunk is therefore handed on and cleared at once instead of being
					// held.
					expectedLength = -100;
					if (value[0] == (byte) 0x23 || value[0] == (byte) 0x22 || value[0] == (byte) 0x25) {
						if (value[0] == (byte) 0x25){
							if(value.length >= 5){
								expectedLength = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 3, 5));
							}
						}else{
							expectedLength = value[3]&0xff;
						}

						BleLog.log("理论数据的长度--->" + expectedLength);
						BleLog.log("理论接收原始数据--->" + toHexString(value));
					}else{
						BleLog.log("该数据第一个包错误--->" + toHexString(value));
						try {
							BleLog.writeToFile("---该数据第一个包错误:---"+toHexString(receiveBuffer), notifyLogFile, logDir);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both error paths deliver the same three 0xFF bytes, since -1 and (byte)
						// 0xFF are equal, so the receiver cannot tell a bad first chunk from a
						// dropped one.
						handleResponse(new byte[] { -1,-1,-1 });
					}
				} else {

					// A chunk that looks like a new frame header in the middle of a frame means
					// the rest of the earlier frame was lost. The partial data is discarded, the
					// drop is signalled, and assembly restarts from this chunk.
					if ((value[0] == (byte) 0x22 || value[0] == (byte) 0x23 || value[0] == (byte) 0x25)
							&& value[1] == (byte) 0xFF && value[2] != (byte) 0xFF) {

						try {
							BleLog.writeToFile(receiveBuffer.length+"---掉包数据:---"+toHexString(receiveBuffer), notifyLogFile, logDir);
						} catch (Exception e) {
							e.printStackTrace();
						}
						receiveBuffer = new byte[3];
						receiveBuffer[0] = (byte) 0xff;
						receiveBuffer[1] = (byte) 0xff;
						receiveBuffer[2] = (byte) 0xff;
						handleResponse(receiveBuffer);// 通知外部发生了数据掉包

						receiveBuffer = new byte[] {};
						
						if (value[0] == (byte) 0x25){
							if(value.length >= 5){
								expectedLength = ByteUtil.bytesToInt(Arrays.copyOfRange(value, 3, 5));
							}
						}else{
							expectedLength = value[3]&0xff;
						}
						
						BleLog.log("发生了蓝牙数据掉包异常,问题数据已剔除.....");
						BleLog.log("理论数据的长度--->" + expectedLength);
						BleLog.log("理论接收原始数据--->" + toHexString(value));
					}
				}
				
				// Appended on every path, including after a drop, so the chunk that began the new
				// frame is kept.
				receiveBuffer = concatBytes(receiveBuffer, value);
				
				try {
					int localLength = receiveBuffer.length;
					
					// The header size taken off is picked from the first byte of the frame.
					// For example, a 0x23 frame declaring 30 payload bytes is 34 bytes long and
					// arrives as chunks of 20 and 14. After the first chunk, 20 - 4 = 16 < 30, so
					// it waits. After the second, 34 - 4 = 30, so the frame is complete.
					if(receiveBuffer[0] == (byte) 0x25)
						localLength-=5;
					else
						localLength-=4;
					
					// A chunk that overshoots the declared length is still delivered whole. Extra
					// bytes are not carried into the next frame.
					if (localLength >= expectedLength) {
						packetComplete = true;

						handleResponse(receiveBuffer);

						BleLog.log("接收数据长度--->" + (receiveBuffer.length-4));
						BleLog.log("接收原始数据--->" + toHexString(receiveBuffer));
						
						try {
							BleLog.writeToFile(receiveBuffer.length+"--"+toHexString(receiveBuffer), notifyLogFile, logDir);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						receiveBuffer = new byte[] {};

					} else {
						packetComplete = false;
					}

				} catch (Exception e) {
					// Any exception, including one thrown from handleResponse or the handler,
					// discards the partial frame and goes back to waiting for a frame start.
					packetComplete = true;
					receiveBuffer = new byte[] {};
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Reads are never requested here, so this callback has nothing to handle.
	 */
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {

	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {

		try {

			BleLog.debug(tag, "+++ ON CHARACTERISTIC WRITE +++");

			if (status == BluetoothGatt.GATT_SUCCESS) {
				BleLog.warn(tag, "写入Characteristic成功：" + status);
				BleLog.writeToFile("写入Characteristic成功：" + status, bleLogFile, logDir);
			}
			else{
				BleLog.warn(tag, "写入Characteristic失败：" + status);
				BleLog.writeToFile("写入Characteristic失败：" + status, bleLogFile, logDir);
			}
			// Every write callback, whether it succeeded or failed, lets the queue write its next piece.
			BleTaskQueue.getInstance().next();
		} catch (Exception e) {
			// An exception while logging or advancing empties the whole queue, so pending pieces
			// of a split message are lost.
			BleTaskQueue.getInstance().clear();
			e.printStackTrace();
		}

	}

	/**
	 * Each result except success-with-connected ends in resetState and, for failures, a what=3
	 * {false} message. A successful connect stores the gatt, derives bandType, resets assembly and
	 * schedules ConnectedDelayTask 2 s later. Failure statuses are handled by value. Only 19 and 8
	 * also reset packetComplete, and 133 closes the gatt before resetting state.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		try {
			BleLog.debug(tag, "+++ ON CONNECTION STATE CHANGE +++  status:" + status + "  newState:" + newState);
			BleLog.writeToFile("+++ ON CONNECTION STATE CHANGE +++  status:" + status + "  newState:" + newState, bleLogFile, logDir);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				switch (newState) {
					case BluetoothProfile.STATE_CONNECTED:

						this.gatt = gatt;

						if (wristBand != null) {
							bandType = bandTypeOf(wristBand.getName());
							BleLog.warn("现在连接的设备 :" +wristBand.getName());
							BleLog.writeToFile("现在连接的设备 :" +wristBand.getName(), bleLogFile, logDir);
						}
						// The delayed task receives the callback's gatt instance and runs on
						// mainHandler's thread.
						mainHandler.postDelayed(new ConnectedDelayTask(this, gatt), 2000);
						connected = true;
						packetComplete = true;
						if (eventHandler != null) {
							Message msg = Message.obtain();
							msg.obj = new Object[]{true};//status true:连接成功 false:连接失败
							msg.what = 3;
							eventHandler.sendMessage(msg);
						}

					break;

					case BluetoothProfile.STATE_DISCONNECTED:

						BleLog.log("-----发生了断连------");
						BleLog.writeToFile("-----发生了断连------", bleLogFile, logDir);

						if (eventHandler != null) {
							Message msg = Message.obtain();
							msg.obj = new Object[]{false};//status true:连接成功 false:连接失败
							msg.what = 3;
							eventHandler.sendMessage(msg);
						}
						// The field keeps the closed gatt after this branch, but isConnected stays
						// false because the connected flag is cleared.
						resetState();
						if (gatt != null) {
							try {
								gatt.close();
								refreshGattCache(gatt);
							} catch (Exception e) {
								e.printStackTrace();
							}
							packetComplete = true;
						}

						break;
					default:
						// Other new states with a successful status only clear the flags and send
						// no event.
						resetState();
						break;
					
				}
			} else if (status == 19) {
				resetState();

				packetComplete = true;
				refreshGattCache(gatt);
				gatt.close();
				if (eventHandler != null) {
					Message msg = Message.obtain();
					msg.obj = new Object[]{false};//status true:连接成功 false:连接失败
					msg.what = 3;
					eventHandler.sendMessage(msg);
				}
            } else if (status == 8) {
                resetState();

				packetComplete = true;

				refreshGattCache(gatt);
				gatt.close();
				if (eventHandler != null) {
					Message msg = Message.obtain();
					msg.obj = new Object[]{false};//status true:连接成功 false:连接失败
					msg.what = 3;
					eventHandler.sendMessage(msg);
				}

            } else if (status == 133) {
				gatt.close();
				resetState();
				refreshGattCache(gatt);
				if (eventHandler != null) {
					Message msg = Message.obtain();
					msg.obj = new Object[]{false};//status true:连接成功 false:连接失败
					msg.what = 3;
					eventHandler.sendMessage(msg);
				}


			} else {

				resetState();
				refreshGattCache(gatt);
				gatt.close();
				if (eventHandler != null) {
					Message msg = Message.obtain();
					msg.obj = new Object[]{false};//status true:连接成功 false:连接失败
					msg.what = 3;
					eventHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			resetState();
			e.printStackTrace();
			refreshGattCache(gatt);
			// An exception in this callback also sends a broadcast with a fixed action through the
			// stored context, alongside the failure message.
			Intent intent = new Intent("com.kunket.healthy.version_v3.ACTION_TIME_SERVICE");
			context.sendBroadcast(intent);

			if (eventHandler != null) {
				Message msg = Message.obtain();
				msg.obj = new Object[]{false};//status true:连接成功 false:连接失败
				msg.what = 3;
				eventHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Calls BluetoothGatt's hidden refresh method by reflection and returns its result. A missing
	 * method, a null gatt (invoke on a null receiver throws) or any other exception is logged and
	 * gives false.
	 */
	public boolean refreshGattCache(BluetoothGatt gatt) {
		boolean result = false;

		try {
			Method refresh = BluetoothGatt.class.getMethod("refresh");

			if (refresh != null) {
				result = ((Boolean) refresh.invoke(gatt)).booleanValue();
				Log.i(tag, "Refreshing result: " + result);
				BleLog.writeToFile("Refreshing result: " + result, bleLogFile, logDir);
			}
		} catch (Exception e) {
			Log.e(tag, "An exception occured while refreshing device", e);
			BleLog.writeToFile("An exception occured while refreshing device", bleLogFile, logDir);
		}

		return result;
	}

	/**
	 * Every advertisement replaces wristBand and posts what=1, and repeats of the same device are
	 * not filtered. When the system has no name for the device, one is parsed from the scan
	 * record.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		try {

			BleLog.debug(tag, "+++ ON LE SCAN +++");

			BleLog.info(tag, String.format("手环设备：%s（%s）" + rssi, device.getName(), device.getAddress()));
			
			if (TextUtils.isEmpty(device.getName())) {
				wristBand = new WristBand(parseDeviceName(scanRecord), device.getAddress(), rssi);
			}else{
				wristBand = new WristBand(device.getName(), device.getAddress(), rssi);
			}		

			if (eventHandler != null) {
				Message msg = Message.obtain();
				msg.obj = new Object[]{wristBand};
				msg.what = 1;
				eventHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success takes the characteristics of each service matching SERVICE_UUID and subscribes to
	 * them; without a match the earlier list stays. Failure blocks this callback thread for 2 s
	 * and starts discovery again. what=6 carries the status in both cases unless something throws
	 * first.
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

		/**
		 * BLE 服务发现 到 getService(SERVICE_UUID).getCharacteristics 填充 找到我们需要的特征
		 */

		try {
			BleLog.debug(tag, "+++ ON SERVICES DISCOVERED +++");
			BleLog.writeToFile("+++ ON SERVICES DISCOVERED +++", bleLogFile, logDir);
			if (status == BluetoothGatt.GATT_SUCCESS) {

				
				
				for (BluetoothGattService gattService : gatt.getServices()) {
					//获取到新协议的服务
					if(gattService.getUuid().equals(BleUuids.SERVICE_UUID)){
								BleLog.log("=======================走新协议============================="+gattService.getUuid());
								BleLog.writeToFile("走新协议", bleLogFile, logDir);
								characteristics = gattService.getCharacteristics();
								subscribeCharacteristics();
					}

				}
			} else {

				/**
				 * 发现服务失败 重新发现
				 */
				Thread.sleep(2000);
				gatt.discoverServices();
				BleLog.warn(tag, String.format("%s：（%s）发现并连接服务失败，状态%d，正在重新发现并连接...",
						wristBand.getName(), wristBand.getAddress(), status));
				BleLog.writeToFile(String.format("%s：（%s）发现并连接服务失败，状态%d，正在重新发现并连接...", wristBand
						.getName(), wristBand.getAddress(), status), bleLogFile, logDir);

			}
			if (eventHandler != null) {
				Message msg = Message.obtain();
				msg.obj = new Object[]{status};
				msg.what = 6;
				eventHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
