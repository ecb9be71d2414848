package com.pelmenex.android_pelmenex_ble.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Logcat output of the band library, plus text log files on external storage. */
public class BleLog {
	private static final String TAG = "BleLog";

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void log(String msg) {
		Log.v(TAG, msg);
	}

	/**
	 * Appends one time-stamped line to external storage/dirPrefix/file (dirPrefix ends with "/").
	 * Failures are only logged.
	 */
	public static synchronized void writeToFile(String text, String file, String dirPrefix) {
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), dirPrefix);
			// The result is ignored. A directory that cannot be made shows up as a FileWriter
			// failure below.
			dir.mkdirs();
			// true appends, so earlier lines are kept.
			FileWriter writer = new FileWriter(new File(dir, file), true);
			try {
				// The stamp is the write time, not the time of the logged event.
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				writer.write(time + " " + text + "\n");
			} finally {
				// Closes even when the write fails.
				writer.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "writeToFile " + file + ": " + e);
		}
	}
}
