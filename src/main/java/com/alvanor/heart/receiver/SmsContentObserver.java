package com.alvanor.heart.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

/**
 * Watches content://sms (BluetoothService registers it) and forwards each message received after
 * it started to the band as "SMS:sender:text", through NumberUtil.sendMessage like the phone's
 * notifications. A message is forwarded once, however many changes it causes.
 */
public class SmsContentObserver extends ContentObserver {
	private final Context context;
	/** _id of the newest received message seen so far. */
	private long lastId = -1;

	public SmsContentObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		// Records the newest _id without sending, so messages already in the inbox are never
		// forwarded. With an empty inbox lastId stays -1, and the first message to arrive is
		// forwarded.
		forwardNewest(false);
	}

	@Override
	public void onChange(boolean selfChange) {
		forwardNewest(true);
	}

	private void forwardNewest(boolean forward) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "body" }, null, null, "_id DESC");
			// Only the newest message is read. If two arrive before one change is handled, only
			// the later one is forwarded; a deletion or a change that adds nothing leaves the _id
			// not greater, so nothing is forwarded.
			if (cursor != null && cursor.moveToFirst() && cursor.getLong(0) > lastId) {
				// Set before sending, so a message whose send throws is not tried again.
				lastId = cursor.getLong(0);
				// Nothing is forwarded while "Forward nothing" (CLOSE_ALL) is on for the bound band.
				if (forward && !PreferenceUtil.getDeviceBoolean(context, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "CLOSE_ALL", false)) {
					NumberUtil.sendMessage(context, "SMS:" + cursor.getString(1) + ":" + cursor.getString(2), 2);
				}
			}
		} catch (Exception e) {
			// A failed query, such as one without SMS permission, is only logged and leaves lastId
			// as it was.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
