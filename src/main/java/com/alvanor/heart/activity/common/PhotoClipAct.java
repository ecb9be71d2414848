/*
 * Reads an image path from the "key" extra, decodes it, crops the largest centred square and
 * scales it to SIZE by SIZE for preview. Confirming writes that bitmap as a PNG to avatar.png in
 * the app's files directory and announces the file's path. Back just closes the screen. If the
 * image cannot be read or decoded, the screen closes at once.
 */
package com.alvanor.heart.activity.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvanor.heart.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Crops the image file in the extra "key" to its centre square, and on confirm saves it as the
 * avatar file and announces that file's path (CMD_PROJECT_PUBLIC 1048627).
 */
@ELayout(Layout = R.layout.activity_photo_clip)
public class PhotoClipAct extends PELMENEXBaseAct implements View.OnClickListener {

	/** Side of the saved avatar in pixels. */
	private static final int SIZE = 400;

	@EWidget(id = R.id.goBack)
	private ImageView backView;
	@EWidget(id = R.id.clipImage)
	private ImageView clipImage;
	@EWidget(id = R.id.clipOk)
	private Button okButton;

	/**
	 * Set in initView and written out only when the OK button is pressed.
	 */
	private Bitmap clipped;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		Bitmap source = null;
		try (FileInputStream in = new FileInputStream(getIntent().getStringExtra("key"))) {
			source = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// not readable: nothing to crop
		}
		// decodeStream gives null for data it cannot decode; the screen closes in that case as
		// well as when reading failed.
		if (source == null) {
			finish();
			return;
		}
		// For a 1200x800 image, side is 800 and the crop starts at x (1200-800)/2 = 200, y 0. The
		// 800x800 square is then scaled to 400x400 with filtering.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		clipped = Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
		clipImage.setImageBitmap(clipped);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clipOk) {
			// The file name never changes, so each saved avatar replaces the previous one.
			File file = new File(getFilesDir(), "avatar.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				clipped.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				// If writing fails, the error text is shown and the screen stays open without
				// announcing anything.
				showToast(e.toString());
				return;
			}
			// The path is announced only after the file has been written successfully.
			sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048627, file.getAbsolutePath()));
		}
		// Reached both from back and after a successful save.
		finish();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {
	}
}
