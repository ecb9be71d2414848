package org.aiven.framework.controller.util.imp.log;

import android.util.Log;

/** Stands in for the aiven framework's logger. */
public class Logs {
	/** Writes msg to the Android log while LogConfig.Debug is on. */
	public static void logPint(String tag, String msg) {
		if (LogConfig.Debug) {
			Log.i(tag, msg);
		}
	}
}
