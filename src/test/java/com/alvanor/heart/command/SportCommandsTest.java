/*
 * Saves sport segments and daily total rows for uid 7, then checks the bottom sport, top sport and
 * my-data commands sent through CommandProbe. The setup runs the database check command first, so
 * the tables exist. The bottom command sums segments: its day answers hold ints, while week, month
 * and year answers hold doubles, which is why some expected strings end in .0. A day request with
 * only segments saved must leave exactly one totals row for that day, even when several such
 * requests run at once.
 */
package com.alvanor.heart.command;

import static org.junit.Assert.assertEquals;

import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.sport.SportDataManager;
import com.alvanor.heart.sport.SportTotalManager;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportCommandsTest {

    @Before
    public void signInAndOpenTheDatabase() throws InterruptedException {
        CommandProbe.signIn();
        CommandProbe.ask("CMD_CHECK_DATABASE", "RES_CHECK_DATABASE", new CheckDatabaseCommand());
    }

    /** A walk of January 2024 from start to end (minutes of the day), as the band sync saves it. */
    private static void walk(int day, int start, int end, int steps, int metres, double kcal) {
        // The date is 20240100 + day, so day 9 gives 20240109; steps and distance go into the
        // detail JSON string.
        TbV3SportModel m = new TbV3SportModel();
        m.setUid("7");
        m.setBluetoothDeviceId("AA:BB");
        m.setDate(20240100 + day);
        m.setYear(2024);
        m.setMonth(1);
        m.setDay(day);
        m.setSport_type(1);
        m.setStart_time(start);
        m.setEnd_time(end);
        m.setCalorie(kcal);
        m.setDetail_data("{\"step\":" + steps + ",\"distance\":" + metres + ",\"activity\":1}");
        SportDataManager.getInstance().saveSport(m);
    }

    private static void total(long date, int steps, int metres, int kcal) {
        TbV3SportTotalModel t = new TbV3SportTotalModel();
        t.setUid("7");
        t.setBluetoothDeviceId("AA:BB");
        t.setDate(date);
        // Year, month and day are split from the yyyyMMdd digits of date.
        t.setYear((int) (date / 10000));
        t.setMonth((int) (date / 100 % 100));
        t.setDay((int) (date % 100));
        t.setSportType(1);
        t.setSportSteps(steps);
        t.setSportDistances(metres);
        t.setSportCalories(kcal);
        SportTotalManager.getInstance().saveTotal(t);
    }

    private static Map<?, ?> bottom(String key, String value) throws InterruptedException {
        return (Map<?, ?>) CommandProbe.ask("CMD_GET_BOTTOM_SPORT_DATA", "RES_GET_BOTTOM_SPORT_DATA",
                new BottomSportCommand(), "key", key, "data_value", value, "YEAR", "2024");
    }

    private static Map<?, ?> top(Object... request) throws InterruptedException {
        return (Map<?, ?>) CommandProbe.ask("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", "RES_GET_TOP_SPORT_OR_SLEEP_DATA",
                new TopSportDataCommand(), request);
    }

    private static Map<?, ?> myData() throws InterruptedException {
        return (Map<?, ?>) CommandProbe.ask("CMD_MY_DATA", "RES_MY_DATA", new MyDataCommand());
    }

    /** Steps, distance, kcal and active minutes as HomeBottomSportFragment reads them. */
    private static String figures(Map<?, ?> reply) {
        // The cast to int unboxes TOTAL_TIME as an Integer, so any other boxed type fails with
        // ClassCastException.
        return reply.get("TOTAL_STEP") + "/" + reply.get("TOTAL_DISTANCE") + "/" + reply.get("TOTAL_CAL") + "/"
                + (int) reply.get("TOTAL_TIME");
    }

    @Test
    public void bottomSportSumsADayAndItsWeekMonthAndYear() throws InterruptedException {
        // Day 8 holds one walk from 600 to 630, so the day answer gives 30 minutes.
        walk(8, 600, 630, 3000, 2000, 30);
        walk(9, 540, 600, 4000, 3000, 40);
        walk(9, 1200, 1210, 1000, 1000, 10);
        assertEquals("3000/2000/30/30", figures(bottom("TAG_DATE_DAY", "20240108")));
        // The first request for day 9 is made and its answer thrown away; the next one shows that
        // a repeat adds nothing: 4000 + 1000 steps, and 60 + 10 minutes make 70.
        bottom("TAG_DATE_DAY", "20240109");
        assertEquals("5000/4000/50/70", figures(bottom("TAG_DATE_DAY", "20240109")));

        // The three walks sum to 8000 steps, 6000 m, 80 kcal and 100 minutes, the same for the
        // week, the month and the year.
        assertEquals("8000.0/6000.0/80.0/100", figures(bottom("TAG_DATE_WEEK", "20240108")));
        assertEquals("8000.0/6000.0/80.0/100", figures(bottom("TAG_DATE_MONTH", "1")));
        assertEquals("8000.0/6000.0/80.0/100", figures(bottom("TAG_DATE_YEAR", "2024")));
    }

    /** Home asks for a day once per synced segment, so several requests for it run at once. */
    @Test
    public void dayRequestsAtOnceLeaveOneTotalsRow() throws InterruptedException {
        walk(9, 540, 600, 4000, 3000, 40);
        HashMap<String, Object> day = new HashMap<>();
        day.put("key", "TAG_DATE_DAY");
        day.put("data_value", "20240109");
        Facede.getInstance().registerCommand("probe", "CMD_GET_BOTTOM_SPORT_DATA", new BottomSportCommand());
        // Eight requests for the same day are sent without waiting for any answer.
        for (int i = 0; i < 8; i++) {
            Facede.getInstance().sendNotification(new Notification("CMD_GET_BOTTOM_SPORT_DATA", "probe", day));
        }
        // Waits for every thread with a default Thread- name, up to 20 s each, before counting
        // rows.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-")) {
                t.join(20000);
            }
        }
        Facede.getInstance().removeCommand("probe", "CMD_GET_BOTTOM_SPORT_DATA");
        // Exactly one totals row for the day must remain, however many requests ran at once.
        assertEquals(1, ZeronerMyApplication.getInstance().getDb().findAllByWhere(TbV3SportTotalModel.class, "date=20240109").size());
    }

    @Test
    public void topSportChartsAWeekAMonthAndAYear() throws InterruptedException {
        total(20240108, 3000, 2500, 30);
        total(20240109, 5000, 4000, 50);
        total(20240215, 7000, 5000, 70);

        // 20240110 lies in the same week as the 8th and 9th, which fill the first two slots.
        Map<?, ?> week = top("key", "TAG_DATE_WEEK", "data_value", "20240110", "TAG", "TAG_BOTTOM_SPORT",
                "sport_type", SportType.SPORT_STEPS, "YEAR", "2024");
        assertEquals("[3000,5000,0,0,0,0,0]", ((String[]) week.get("y_point"))[0]);

        Map<?, ?> month = top("key", "TAG_DATE_MONTH", "data_value", "1", "TAG", "TAG_BOTTOM_SPORT",
                "sport_type", SportType.SPORT_DISTANCE, "YEAR", "2024");
        assertEquals("1", month.get("x_point"));
        // Distances are shown in km, so 2500 m is 2.5 and 4000 m is 4; indices 7 to 9 are days 8
        // to 10.
        String[] km = ((String[]) month.get("y_point"))[0].split(",");
        assertEquals("2.5/4/0", km[7] + "/" + km[8] + "/" + km[9]);

        Map<?, ?> year = top("key", "TAG_DATE_YEAR", "data_value", "2024", "TAG", "TAG_BOTTOM_SPORT");
        // Without sport_type the year chart counts steps: January is 3000 + 5000 = 8000, and
        // February is 7000.
        assertEquals("[8000,7000,0,0,0,0,0,0,0,0,0,0]", ((String[]) year.get("y_point"))[0]);
        assertEquals("YEAR/Steps/steps", year.get("WEB_VIEW_DATA_TYPE") + "/" + year.get("NAME") + "/" + year.get("DANWEI"));
    }

    /** A night's one light-sleep segment from start to end (minutes), as the band sync saves it. */
    private static void night(long date, int start, int end) {
        // Stage 4, as in the light segments of the sleep tests, with a day byte of 0.
        TB_v3_sleep_data s = TB_v3_sleep_data.parse(new byte[] {0x22, (byte) 0xFF, 0x28, 9, 1, 24, 0, 0,
                (byte) start, (byte) (start >> 8), (byte) end, (byte) (end >> 8), 4});
        s.setUid("7");
        s.setBluetoothDeviceId("AA:BB");
        s.setDate(date);
        ZeronerMyApplication.getInstance().getDb().save(s);
    }

    @Test
    public void myDataCountsTargetDaysStreakSleepAndToday() throws InterruptedException {
        long today = Long.parseLong(DateUtil2.getTodayString());
        long yesterday = Long.parseLong(DateUtil2.getPreviousDay(String.valueOf(today)));
        total(today, 12000, 9000, 400);
        total(yesterday, 11000, 8000, 350);
        total(20240101, 15000, 10000, 500);
        night(today, 0, 420);
        night(yesterday, 60, 420);

        // Distance is the sum of all three totals, 9000 + 8000 + 10000; sleep 390 is the mean of
        // nights of 420 and 360; todayKcal is today's 400.
        Map<?, ?> data = myData();
        assertEquals("12000.0/27000.0/390.0", data.get("totalSteps") + "/" + data.get("totalDistance") + "/" + data.get("sleepTime"));
        assertEquals("3/2/400.0", data.get("doneCount") + "/" + data.get("lianXuCount") + "/" + data.get("todayKcal"));
    }

    @Test
    public void noRowsGiveZeroes() throws InterruptedException {
        // Empty tables give ints for a day and doubles for a week, and zeros from the top and
        // my-data commands.
        assertEquals("0/0/0/0", figures(bottom("TAG_DATE_DAY", "20240108")));
        assertEquals("0.0/0.0/0.0/0", figures(bottom("TAG_DATE_WEEK", "20240108")));
        Map<?, ?> week = top("key", "TAG_DATE_WEEK", "data_value", "20240108", "sport_type", SportType.SPORT_TIME, "YEAR", "2024");
        assertEquals("[0,0,0,0,0,0,0]", ((String[]) week.get("y_point"))[0]);
        Map<?, ?> data = myData();
        assertEquals("0.0/0.0/0.0/0/0/0.0", data.get("totalSteps") + "/" + data.get("totalDistance") + "/" + data.get("sleepTime")
                + "/" + data.get("doneCount") + "/" + data.get("lianXuCount") + "/" + data.get("todayKcal"));
    }
}
