/*
 * Saves sleep segments as the band parser builds them, then checks the day status, week and month
 * answers of the sleep commands. Segments are grouped into nights by their date field. Only rows
 * for uid 7 count: the uid 8 row on the second night must change nothing. Times are minutes of the
 * day, so a segment such as 1410 to 30 crosses midnight.
 */
package com.alvanor.heart.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepCommandsTest {

    @Before
    public void signIn() {
        CommandProbe.signIn();
    }

    /** Saves a parsed 0x28 segment as the night's row. */
    private static void segment(String uid, long night, int day, int start, int end, int stage) {
        // Start and end are written low byte first, the day is written as one less than given, and
        // the stage is the last byte.
        TB_v3_sleep_data s = TB_v3_sleep_data.parse(new byte[] {0x22, (byte) 0xFF, 0x28, 9, 1, 24, 2, (byte) (day - 1),
                (byte) start, (byte) (start >> 8), (byte) end, (byte) (end >> 8), (byte) stage});
        s.setUid(uid);
        s.setBluetoothDeviceId("AA:BB");
        s.setDate(night);
        ZeronerMyApplication.getInstance().getDb().save(s);
    }

    /**
     * Night of 2024-03-12: 23:00 light, 23:30 deep past midnight, 00:30 awake, 00:40-06:40 light.
     * Night of the 13th: 01:00 deep, 05:00-07:00 light; and another user's row.
     */
    private static void twoNights() {
        segment("7", 20240312, 11, 1380, 1410, 4);
        segment("7", 20240312, 11, 1410, 30, 3);
        segment("7", 20240312, 12, 30, 40, 1);
        segment("7", 20240312, 12, 40, 400, 4);
        segment("7", 20240313, 13, 60, 300, 3);
        segment("7", 20240313, 13, 300, 420, 4);
        segment("8", 20240313, 13, 0, 600, 3);
    }

    private static Map<?, ?> sleepStatus(String day) throws InterruptedException {
        return (Map<?, ?>) CommandProbe.ask("CMD_GET_SLEEP_STATUS", "RES_GET_SLEEP_STATUS", new SleepStatusCmd(),
                "key", "TAG_DATE_DAY", "data_value", day);
    }

    private static Map<?, ?> topSleep(String key, String value) throws InterruptedException {
        return (Map<?, ?>) CommandProbe.ask("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", "RES_GET_TOP_SPORT_OR_SLEEP_DATA",
                new TopSportOrSleepCommand(), "key", key, "data_value", value, "YEAR", 2024);
    }

    @Test
    public void dayStatusGivesStagesTimesScoreAndCurve() throws InterruptedException {
        twoNights();
        // Deep sleep runs from 1410 to 30, 60 minutes; light is 30 plus 360, 390; awake is 10. 460
        // is their sum and also the time from 1380 to 400.
        Map<?, ?> day = sleepStatus("20240312");
        assertEquals("460", day.get("DEEPLIGHT"));
        assertEquals("60", day.get("DURING_DEEP_SLEEP_TIME"));
        assertEquals("390", day.get("DURING_LIGHT_SLEEP_TIME"));
        assertEquals("10", day.get("WAKE"));
        assertEquals("1380", day.get("START_TIME"));
        assertEquals("400", day.get("END_TIME"));
        assertEquals("80", day.get("POINT"));
        List<?> curve = (List<?>) day.get("y_point");
        // There is one curve point per segment; its offset is the minutes from 1380 to that
        // segment's end, so the deep one ends at 90 and the last at 460.
        assertEquals(4, curve.size());
        assertEquals(3, ((HashMap<?, ?>) curve.get(1)).get("type"));
        assertEquals(90, ((HashMap<?, ?>) curve.get(1)).get("offset"));
        assertEquals(460, ((HashMap<?, ?>) curve.get(3)).get("offset"));
    }

    @Test
    public void weekAndMonthAverageTheNights() throws InterruptedException {
        twoNights();
        // The first night lasts 460 minutes and the second 360 (60 to 420), a mean of 410; deep
        // sleep of 60 and 240 averages 150, and light sleep of 390 and 120 averages 255.
        Map<?, ?> week = topSleep("TAG_DATE_WEEK", "20240313");
        assertEquals("410", week.get("DEEPLIGHT"));
        assertEquals("150", week.get("DURING_DEEP_SLEEP_TIME"));
        assertEquals("255", week.get("DURING_LIGHT_SLEEP_TIME"));
        assertEquals("0", week.get("START_TIME"));
        assertEquals("410", week.get("END_TIME"));
        assertEquals("460", week.get("LONG"));
        assertEquals("360", week.get("SHORT"));
        // The two nights fill week slots 1 and 2 with their full lengths; the other slots are 0.
        assertArrayEquals(new float[] {0, 460, 360, 0, 0, 0, 0}, (float[]) week.get("y_point"), 0f);

        Map<?, ?> month = topSleep("TAG_DATE_MONTH", "3");
        float[] minutes = (float[]) month.get("y_point");
        float[] scores = (float[]) month.get("POINT");
        // There is one score for each day of March; a day's minutes and score sit at its day
        // number minus one.
        assertEquals(31, scores.length);
        assertArrayEquals(new float[] {0, 460, 360, 0}, new float[] {minutes[10], minutes[11], minutes[12], minutes[13]}, 0f);
        assertArrayEquals(new float[] {80, 85}, new float[] {scores[11], scores[12]}, 0f);
    }

    @Test
    public void noRowsGiveZeroes() throws InterruptedException {
        // With no rows the strings read "0", the curve is empty and the week array holds seven
        // zeros.
        Map<?, ?> day = sleepStatus("20240301");
        assertEquals("0", day.get("DEEPLIGHT"));
        assertEquals("0", day.get("POINT"));
        assertEquals(0, ((List<?>) day.get("y_point")).size());
        Map<?, ?> week = topSleep("TAG_DATE_WEEK", "20240101");
        assertEquals("0", week.get("DEEPLIGHT"));
        assertEquals("0", week.get("SHORT"));
        assertArrayEquals(new float[7], (float[]) week.get("y_point"), 0f);
    }
}
