package org.aiven.framework.controller.net.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.aiven.framework.controller.net.bitmap.tsz.bitmap.core.BitmapDisplayConfig;

/**
 * Stands in for the aiven framework's image loader: shows an image file in an ImageView at the
 * configured size with rounded corners, or the load-fail picture when the file cannot be read.
 */
public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** A new config with no size limit, square corners and no load-fail picture. */
	public BitmapDisplayConfig loadDefautConfig() {
		return new BitmapDisplayConfig();
	}

	/**
	 * Shows the image file at path in view. When it cannot be read ("" or missing), shows the
	 * config's load-fail picture, or leaves the view as it is when there is none.
	 */
	public void display(ImageView view, String path, BitmapDisplayConfig config) {
		Bitmap bitmap = null;
		try (InputStream in = new FileInputStream(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// not readable: the load-fail picture below
		}
		if (bitmap == null) {
			bitmap = config.getLoadfailBitmap();
		}
		if (bitmap == null) {
			return;
		}
		if (config.getBitmapWidth() > 0 && config.getBitmapHeight() > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, config.getBitmapWidth(), config.getBitmapHeight(), true);
		}
		view.setImageBitmap(config.getCornerPx() > 0 ? round(bitmap, config.getCornerPx()) : bitmap);
	}

	private static Bitmap round(Bitmap source, float radius) {
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float r = Math.min(radius, Math.min(source.getWidth(), source.getHeight()) / 2f);
		new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), r, r, paint);
		return out;
	}
}
