/*
 * Stores hourly heart-rate rows for user 7 on band AA:BB and checks the charts TestAct draws from
 * them. The charts are checked both on screen and in the PNG the activity writes to appDir, named
 * after the day. A row is judged drawn by pixel colour: hourDrawn scans the 36 dp band of pixels
 * for one hour, looking for a red line pixel. open waits until the activity has set its chart
 * image.
 */
package com.alvanor.heart.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.util.ChartUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: the day's hourly heart charts from the stored hours, shown and saved as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActTest {

	private static void saveHour(int hour, int rate) {
		saveHour(hour, rate, 60);
	}

	/** A row of the hour with the given number of minutes, all at rate but minute 30 (rate + 40). */
	private static void saveHour(int hour, int rate, int minutes) {
		TbV3HeartRateHourModel row = new TbV3HeartRateHourModel();
		row.setUid("7");
		row.setBluetoothDeviceId("AA:BB");
		row.setYear(2016);
		row.setMonth(8);
		row.setDay(16);
		row.setHour(hour);
		int[] rates = new int[minutes];
		Arrays.fill(rates, rate);
		// Only rows longer than 30 minutes get the raised minute, so the 20-minute rows keep one
		// rate throughout.
		if (minutes > 30) {
			rates[30] = rate + 40;
		}
		// Stored as text; for example, three minutes at 70 become "[70, 70, 70]".
		row.setHeartRateArray(Arrays.toString(rates));
		ZeronerMyApplication.getInstance().getDb().save(row);
	}

	/** Whether the row of this hour holds a pixel of the chart's line colour. */
	private static boolean hourDrawn(Bitmap chart, int hour, float rowHeight) {
		return hourDrawn(chart, hour, rowHeight, 1);
	}

	/** As hourDrawn, in the top part of the row only (0.5: the upper half, rates above about 120). */
	private static boolean hourDrawn(Bitmap chart, int hour, float rowHeight, float part) {
		// With rows 36 pixels high, hour 9 covers y from 324 to below 359, or to below 341 with
		// part 0.5. The last pixel line of the range is left out.
		for (int y = (int) (hour * rowHeight); y < (hour + part) * rowHeight - 1; y++) {
			for (int x = 0; x < chart.getWidth(); x++) {
				int c = chart.getPixel(x, y);
				// A strongly red pixel with little green and blue is taken as part of the chart
				// line.
				if (Color.red(c) > 200 && Color.green(c) < 120 && Color.blue(c) < 100) {
					return true;
				}
			}
		}
		return false;
	}

	/** TestAct for user 7 on band AA:BB, once it shows its chart image. */
	private static TestAct open() throws InterruptedException {
		Session session = new Session(false, 7, "Ann", "1", "1990-01-01", "170", "60");
		session.setBluetoothDeviceId("AA:BB");
		ZeronerMyApplication.getInstance().setSession(session);
		TestAct act = Robolectric.buildActivity(TestAct.class).setup().get();
		ImageView image = act.findViewById(R.id.h10_chartImage);
		// Up to 150 rounds of a 20 ms sleep and a main looper idle, about three seconds, pass
		// before the image must be set.
		for (int i = 0; i < 150 && image.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(image.getDrawable());
		return act;
	}

	@Test
	public void theDaysHourlyChartsAreShownAndSaved() throws Exception {
		saveHour(9, 70);
		saveHour(14, 90);

		TestAct act = open();
		// One hour's row is 36 dp, converted to pixels at the screen's density.
		float rowHeight = 36 * act.getResources().getDisplayMetrics().density;
		Bitmap shown = ChartUtil.viewToBitmap(act.findViewById(R.id.show_heart_list));
		assertTrue(hourDrawn(shown, 9, rowHeight) && hourDrawn(shown, 14, rowHeight));
		assertFalse(hourDrawn(shown, 10, rowHeight));

		File file = new File(ZeronerMyApplication.appDir, "20160816.png");
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
		// The saved image is 24 hour rows high, so the whole day is kept even where nothing is
		// drawn.
		assertEquals((int) (24 * rowHeight), saved.getHeight());
		assertTrue(hourDrawn(saved, 14, rowHeight));
		assertFalse(hourDrawn(saved, 3, rowHeight));
	}

	@Test
	public void hoursStoredOutOfOrderOrShortAreDrawnInTheirRows() throws Exception {
		saveHour(14, 150);
		// Saved out of order, hour 14 before hour 9, so each hour must be drawn in its own row
		// rather than in storage order.
		saveHour(9, 60);
		saveHour(21, 100, 20);
		saveHour(22, 110, 20);

		TestAct act = open();
		float rowHeight = 36 * act.getResources().getDisplayMetrics().density;
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(ZeronerMyApplication.appDir, "20160816.png")));
		// The hour at 150 reaches the upper half of its row, while the hour at 60 stays below that
		// half.
		assertTrue(hourDrawn(saved, 14, rowHeight, 0.5f));
		assertTrue(hourDrawn(saved, 9, rowHeight) && !hourDrawn(saved, 9, rowHeight, 0.5f));
		// An hour holding only 20 minutes is still drawn in its row.
		assertTrue(hourDrawn(saved, 21, rowHeight));
	}
}
