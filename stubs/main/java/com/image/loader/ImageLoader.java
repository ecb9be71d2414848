package com.image.loader;

import android.content.Context;

/** Stands in for the image loader library's setup; nothing in the app loads images through it. */
public class ImageLoader {

	/** Sets up the loader; there is nothing to set up here. */
	public static void initImageLoader(Context ctx) {
	}
}
