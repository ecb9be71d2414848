package org.aiven.framework.controller.util.imp;

import android.os.Environment;

/** Stands in for the aiven framework's external storage check. */
public class SDCardUtils {
	/** Whether external storage is mounted. */
	public static boolean sdIsAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
