/*
 * Saves heart-rate zone rows and per-hour minute rows for the signed-in user, then reads them back
 * through the top and bottom heart commands using CommandProbe. Zone rows supply the minute totals
 * and the per-day zone values, and hour rows supply the day curve. MARCH_4 is the current year
 * times 10000 plus 304, which keeps the yyyyMMdd digit layout. Each answer is a map whose chart
 * series come as JSON strings that are parsed here.
 */
package com.alvanor.heart.command;

import static org.junit.Assert.assertEquals;

import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.model.TbV3HeartRateModel;
import com.alvanor.heart.sport.HeartRateStore;
import com.alvanor.heart.sport.HeartRateHourStore;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.HeartType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartCommandsTest {
    /** March 4th of this year (the top heart request has no year: its weeks are this year's). */
    private static final long MARCH_4 = DateUtil2.getCurrentYear() * 10000L + 304;

    @Before
    public void signIn() {
        CommandProbe.signIn();
    }

    /**
     * Year and month are split from the digits of date (for MARCH_4, / 100 % 100 gives 3); the
     * week is fixed at 10, the value the week requests ask for.
     */
    private static void zones(long date, int startTime, int r1Time, int r2Hr) {
        TbV3HeartRateModel m = new TbV3HeartRateModel();
        m.setUid("7");
        m.setBluetoothDeviceId("AA:BB");
        m.setDate(date);
        m.setYear((int) (date / 10000));
        m.setMonth((int) (date / 100 % 100));
        m.setWeek(10);
        m.setStartTime(startTime);
        m.setR1Time(r1Time);
        m.setR2Hr(r2Hr);
        HeartRateStore.getInstance().saveHeartRate(m);
    }

    private static void hour(int hour, int... minuteRates) {
        TbV3HeartRateHourModel m = new TbV3HeartRateHourModel();
        m.setUid("7");
        m.setBluetoothDeviceId("AA:BB");
        m.setYear(DateUtil2.getCurrentYear());
        m.setMonth(3);
        m.setDay(4);
        m.setHour(hour);
        // Minutes after the given rates stay 0, and the row stores all 60 values as their
        // Arrays.toString text.
        int[] rates = new int[60];
        System.arraycopy(minuteRates, 0, rates, 0, minuteRates.length);
        m.setHeartRateArray(Arrays.toString(rates));
        HeartRateHourStore.getInstance().saveHourModel(m);
    }

    private static Map<?, ?> top(String key, String value) throws InterruptedException {
        return (Map<?, ?>) CommandProbe.ask("CMD_GET_TOP_HEART_DATA", "RES_GET_TOP_HEART_DATA", new TopHeartCmd(),
                "key", key, "data_value", value, "HEART_TYPE", HeartType.HEART_HAVE_OXYGEN);
    }

    private static Map<?, ?> bottom(String key, String value, HeartType type) throws InterruptedException {
        return (Map<?, ?>) CommandProbe.ask("CMD_GET_BOTTOM_HEART", "RES_GET_BOTTOM_HEART", new BottomHeartCmd(),
                "key", key, "data_value", value, "mHeartType", type, "YEAR", String.valueOf(MARCH_4 / 10000));
    }

    @Test
    public void topHeartGivesZoneMinutesOfADayAndAWeek() throws InterruptedException {
        zones(MARCH_4, 0, 30, 140);
        zones(MARCH_4, 1, 60, 0);
        zones(MARCH_4 + 1, 0, 120, 150);
        // The day total is 30 + 60 from its two rows, 90; the week adds the next day's 120, for
        // 210.
        Map<?, ?> day = top("TAG_DATE_DAY", String.valueOf(MARCH_4));
        assertEquals(90, day.get("HEART_DATA"));
        assertEquals(0.5, day.get("SCALE"));
        Map<?, ?> week = top("TAG_DATE_WEEK", "10");
        assertEquals(210, week.get("HEART_DATA"));
        assertEquals(210 / 360.0, week.get("SCALE"));
    }

    @Test
    public void bottomHeartGivesTheDayCurveInTimeOrderAndTheWeekZone() throws Exception {
        hour(10, 80);
        // Hour 10 is saved before hour 8, and zero minutes are left out, so the curve must list
        // only 70 at 8:00, 75 at 8:06 and 80 at 10:00, in time order.
        hour(8, 70, 0, 0, 0, 0, 0, 75);
        zones(MARCH_4, 0, 30, 140);
        zones(MARCH_4 + 1, 0, 120, 150);
        JSONArray day = new JSONArray((String) bottom("TAG_DATE_DAY", String.valueOf(MARCH_4), HeartType.HEART_HAVE_OXYGEN)
                .get("HEART_HAVE_OXYGEN"));
        assertEquals("[\"8:00\",\"8:06\",\"10:00\"]", day.getString(0));
        assertEquals("[70,75,80]", day.getString(1));
        JSONArray week = new JSONArray((String) bottom("TAG_DATE_WEEK", "10", HeartType.HEART_NO_OXYGEN)
                .get("HEART_NO_OXYGEN"));
        // The week is sorted before comparing, so the test checks only the values 140 and 150 plus
        // five zero days, not which weekday each falls on.
        int[] perDay = new int[7];
        for (int i = 0; i < 7; i++) {
            perDay[i] = week.getInt(i);
        }
        Arrays.sort(perDay);
        assertEquals("[0, 0, 0, 0, 0, 140, 150]", Arrays.toString(perDay));
    }

    @Test
    public void bottomHeartYearAveragesEachMonthOfThatYearOnly() throws Exception {
        zones(MARCH_4, 0, 30, 140);
        // The same day one year earlier has 100, yet index 2 (March) still gives 140, so the
        // earlier year's row does not count.
        zones(MARCH_4 - 10000, 0, 30, 100);
        JSONArray year = new JSONArray((String) bottom("TAG_DATE_YEAR", String.valueOf(MARCH_4 / 10000), HeartType.HEART_NO_OXYGEN)
                .get("HEART_NO_OXYGEN"));
        assertEquals(140, year.getInt(2));
    }

    @Test
    public void noRowsGiveZeroes() throws InterruptedException {
        // The tables exist, as the start's database check creates them.
        ZeronerMyApplication.getInstance().getDb().checkTableExist(TbV3HeartRateModel.class);
        ZeronerMyApplication.getInstance().getDb().checkTableExist(TbV3HeartRateHourModel.class);
        // With empty tables the week total and scale are 0, the day curve is two empty lists, and
        // every weekday is 0.
        Map<?, ?> week = top("TAG_DATE_WEEK", "10");
        assertEquals(0, week.get("HEART_DATA"));
        assertEquals(0.0, week.get("SCALE"));
        assertEquals("[\"[]\",\"[]\"]", bottom("TAG_DATE_DAY", String.valueOf(MARCH_4), HeartType.HEART_HAVE_OXYGEN)
                .get("HEART_HAVE_OXYGEN"));
        assertEquals("[0,0,0,0,0,0,0]", bottom("TAG_DATE_WEEK", "10", HeartType.HEART_HAVE_OXYGEN)
                .get("HEART_HAVE_OXYGEN"));
    }
}
