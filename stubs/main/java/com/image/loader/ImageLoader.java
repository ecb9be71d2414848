package com.image.loader;

import android.content.Context;

/** Stands in for the image loader library's setup; nothing is cached here. */
public class ImageLoader {
	private static Context context;

	/** Keeps the application context. */
	public static void initImageLoader(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
