package org.aiven.framework.controller.net.bitmap.tsz.bitmap.core;

import android.graphics.Bitmap;

/** Stands in for the aiven framework's image display settings: size, corner radius, load-fail picture. */
public class BitmapDisplayConfig {
	private int bitmapWidth;
	private int bitmapHeight;
	private int cornerPx;
	private Bitmap loadfailBitmap;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public int getCornerPx() {
		return cornerPx;
	}

	/** Corner radius in pixels; half the size or more gives a round picture. */
	public void setCornerPx(int cornerPx) {
		this.cornerPx = cornerPx;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	/** The picture shown when the address is empty or cannot be read. */
	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}
}
