package org.aiven.framework.controller.net.bitmap.tsz.utils;

import android.content.Context;

import java.io.File;

/** Stands in for the aiven framework's bitmap file helpers. */
public class BitmapUtils {

	/** The folder name under the app's cache (external when there is one); it may not exist yet. */
	public static File getDiskCacheDir(Context context, String name) {
		File cache = context.getExternalCacheDir();
		return new File(cache != null ? cache : context.getCacheDir(), name);
	}
}
