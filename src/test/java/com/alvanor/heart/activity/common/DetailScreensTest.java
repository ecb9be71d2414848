/*
 * Opens the sleep, sport and heart detail screens in Robolectric over rows seeded by the night,
 * sport and zones helpers, and checks both their text views and their charts' private fields,
 * which are read by reflection. signIn saves a session for uid "7" and device "AA:BB", which is
 * also the pair each helper stamps on its rows. It also registers a mediator that records every
 * "RES_PROJECT_PUBLIC" notification in published. Every open, click, tap and rotation ends in
 * settle, so the screens' delayed reloads and worker threads have finished before any assertion
 * runs. forgetScreens clears Facede's mediators after each test.
 */
package com.alvanor.heart.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3HeartRateModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.sport.HeartRateStore;
import com.alvanor.heart.sport.SportTotalManager;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The three detail screens, opened as Home opens them (today as "datevalue"), over rows saved
 * through the app's stores: this week's or today's, the week before's and an empty period.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * 24 × 60 × 60 × 1000 milliseconds; NOW is taken once at class load, so all constants and
     * seeded rows share one instant.
     */
    private static final long DAY = 86400000L;
    private static final long NOW = System.currentTimeMillis();
    /** Noon of this week's Monday, so that a week back stays a Monday across a clock change. */
    private static final long MONDAY = DateUtil2.getWeekStart(DateUtil2.getTodayString()) + DAY / 2;
    /** The first of last month. */
    private static final long LAST_MONTH = DateUtil2.parseDate(DateUtil2.formatDate(NOW - DateUtil2.getField(NOW, Calendar.DAY_OF_MONTH) * DAY, "yyyyMM01"));

    /**
     * Filled in arrival order by the test mediator, so the last element is the newest
     * notification.
     */
    private final List<INotification> published = new ArrayList<INotification>();

    @Before
    public void signIn() {
        Session session = new Session(false, 7, "Ann", "1", "1990-01-01", "170", "60");
        session.setBluetoothDeviceId("AA:BB");
        ZeronerMyApplication.getInstance().setSession(session);
        // Listens only for "RES_PROJECT_PUBLIC"; exceptions passed to the mediator are ignored.
        Facede.getInstance().registerMediator(new IMediator() {
            public String getMediatorName() { return "test"; }
            public String[] listNotificationInterests() { return new String[] {"RES_PROJECT_PUBLIC"}; }
            public void handNotification(INotification n) { published.add(n); }
            public void handleException(SoftException e) { }
        });
    }

    @After
    public void forgetScreens() throws Exception {
        ((List<?>) field(Facede.getInstance(), "mediators")).clear();
    }

    private static long date(long time) {
        // The date digits are used as yyyyMMdd by the helpers below: year = date / 10000, month =
        // date / 100 % 100, day = date % 100.
        return Long.parseLong(DateUtil2.toDateValue(time));
    }

    private static void night(long time, int start, int end, int stage) {
        long date = date(time);
        // The five leading bytes go in as given. The date follows as year minus 2000, month minus
        // 1 and day minus 1. Start and end follow as two bytes each, low byte first, so 1380
        // becomes 0x64, 0x05 (5 × 256 + 100). The stage comes last. Uid, device and date are set
        // after parsing and the row is saved straight through the app database.
        TB_v3_sleep_data s = TB_v3_sleep_data.parse(new byte[] {0x22, (byte) 0xFF, 0x28, 9, 1, (byte) (date / 10000 - 2000),
                (byte) (date / 100 % 100 - 1), (byte) (date % 100 - 1), (byte) start, (byte) (start >> 8), (byte) end,
                (byte) (end >> 8), (byte) stage});
        s.setUid("7");
        s.setBluetoothDeviceId("AA:BB");
        s.setDate(date);
        ZeronerMyApplication.getInstance().getDb().save(s);
    }

    private static void sport(long time, int steps, int metres) {
        long date = date(time);
        TbV3SportTotalModel m = new TbV3SportTotalModel();
        m.setUid("7");
        m.setBluetoothDeviceId("AA:BB");
        m.setDate(date);
        m.setYear((int) (date / 10000));
        m.setMonth((int) (date / 100 % 100));
        m.setDay((int) (date % 100));
        // Sport type 1 is written as given; steps and metres are the values the charts are checked
        // against.
        m.setSportType(1);
        m.setSportSteps(steps);
        m.setSportDistances(metres);
        SportTotalManager.getInstance().saveTotal(m);
    }

    /**
     * Needs at least five minute values, one per zone, or indexing throws
     * ArrayIndexOutOfBoundsException. The week number comes from a Monday-first Calendar. Only
     * zone 2 gets a heart rate, a fixed 150, which the heart test reads back as the first chart
     * item.
     */
    private static void zones(long time, int... minutes) {
        long date = date(time);
        TbV3HeartRateModel m = new TbV3HeartRateModel();
        m.setUid("7");
        m.setBluetoothDeviceId("AA:BB");
        m.setDate(date);
        m.setYear((int) (date / 10000));
        m.setMonth((int) (date / 100 % 100));
        m.setDay((int) (date % 100));
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTimeInMillis(time);
        m.setWeek(c.get(Calendar.WEEK_OF_YEAR));
        m.setR1Time(minutes[0]);
        m.setR2Time(minutes[1]);
        m.setR2Hr(150);
        m.setR3Time(minutes[2]);
        m.setR4Time(minutes[3]);
        m.setR5Time(minutes[4]);
        HeartRateStore.getInstance().saveHeartRate(m);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen) throws InterruptedException {
        // Today's date string under "datevalue" is the extra the screens read; setup() runs the
        // activity through create, start and resume before settle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("datevalue", DateUtil2.getTodayString());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return start(screen).get();
    }

    /** Recreates the screen as a rotation does, with the state it saved. */
    private static <T extends Activity> T rotate(ActivityController<T> controller) throws InterruptedException {
        controller.recreate();
        settle();
        return controller.get();
    }

    /** Runs the delayed reloads and waits for the commands' threads, until neither is left. */
    private static void settle() throws InterruptedException {
        // Each round advances the main looper by 600 ms and counts as quiet. Any live thread with
        // Java's default "Thread-" name is joined for up to 20 s, and that resets the count. The
        // loop stops after two quiet rounds in a row or after 40 rounds.
        for (int quiet = 0, i = 0; quiet < 2 && i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            quiet++;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("Thread-") && t.isAlive()) {
                    t.join(20000);
                    quiet = 0;
                }
            }
        }
    }

    private static void click(Activity activity, Object idOrTag) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        (idOrTag instanceof Integer ? root.findViewById((Integer) idOrTag) : root.findViewWithTag(idOrTag)).performClick();
        settle();
    }

    private static void tap(View view, float x) throws InterruptedException {
        // A down and then an up at the same x, at y = 50 and time 0, which the charts take as a
        // tap at that position.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Looks only at fields declared by the runtime class itself, not by its superclasses. The
        // unchecked cast means a wrong type fails only where the caller uses the value.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The values of the bar items (BarChartItem or SleepBarItem) a chart holds. */
    private static float value(View chart, int index) throws Exception {
        Object item = ((Object[]) field(chart, "items"))[index];
        // Takes the item's second declared field, whichever class the item is, and unboxes it to
        // float.
        return field(item, item.getClass().getDeclaredFields()[1].getName());
    }

    @Test
    public void sleepHistoryShowsWeeksAndMonthsAndGoesHomeOnADay() throws Exception {
        // Start 1380 and end 360 cross midnight: 1440 − 1380 + 360 = 420 minutes, which is the "07
        // h 00 min" average and the 420 bar checked below. The week before gets 480 deep minutes
        // and last month's first day gets 600.
        night(NOW, 1380, 360, TB_v3_sleep_data.LIGHT);
        night(NOW - 7 * DAY, 0, 480, TB_v3_sleep_data.DEEP);
        // Subtracting day-of-month days from NOW lands on the last day of the previous month;
        // formatting that as year and month with day 01 and parsing it back gives last month's
        // first day.
        night(LAST_MONTH, 0, 600, TB_v3_sleep_data.LIGHT);
        SleepStatusAct act = open(SleepStatusAct.class);
        // Maps getDayOfWeek onto the index of today's bar in the seven-value arrays: 1 gives 0,
        // and 0 or 7 gives 6.
        int today = (DateUtil2.getDayOfWeek() + 6) % 7;
        assertEquals("07 h 00 min", text(act, R.id.sleepAverage));
        assertEquals(420f, ((float[]) field(act.findViewById(R.id.sleep_week_chart), "barHeights"))[today], 0f);
        click(act, R.id.preButton);
        // One step back shows the week holding the 480-minute deep night; a second step reaches a
        // week with no rows, where the average is zero.
        assertEquals("08 h 00 min", text(act, R.id.sleepDeep));
        Thread.sleep(1100); // the screen ignores a second tap within a second
        click(act, R.id.preButton);
        assertEquals("00 h 00 min", text(act, R.id.sleepAverage));

        click(act, "TAG_DATE_MONTH");
        // The month fragment is found under "TAG_TOP_MONTH_DATA", not under the tag of the button
        // that showed it.
        View month = act.getSupportFragmentManager().findFragmentByTag("TAG_TOP_MONTH_DATA").getView();
        View chart = month.findViewById(R.id.chart);
        int dayOfMonth = DateUtil2.getField(NOW, Calendar.DAY_OF_MONTH);
        // This month's chart has one item per day up to today, so today is item dayOfMonth − 1.
        assertEquals(dayOfMonth, ((Object[]) field(chart, "items")).length);
        assertEquals(420f, value(chart, dayOfMonth - 1), 0f);
        assertEquals("07 h 00 min", ((TextView) month.findViewById(R.id.sleepLeast)).getText().toString());
        Thread.sleep(1100);
        click(act, R.id.preButton);
        // 600 minutes is the most for last month even if NOW − 7 days also falls in it, since its
        // night is only 480.
        assertEquals("10 h 00 min", ((TextView) month.findViewById(R.id.sleepMost)).getText().toString());

        // A tap at x = 10 lands on the first bar, last month's first day. The screen publishes
        // that day with the key "TAG_BOTTOM_SLEEP" and finishes.
        tap(chart, 10);
        INotification home = published.get(published.size() - 1);
        assertEquals(1048641, home.getType());
        assertEquals(DateUtil2.toDateValue(LAST_MONTH), ((HashMap<?, ?>) home.getObj()).get("data_value"));
        assertEquals("TAG_BOTTOM_SLEEP", ((HashMap<?, ?>) home.getObj()).get("key"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void sleepHistoryKeepsOneWeekViewOnRotationAndPagesMonthsOverNewYear() throws Exception {
        SleepStatusAct act = rotate(start(SleepStatusAct.class));
        // After recreate, topMiddleView must hold exactly one child view.
        assertEquals(1, ((ViewGroup) act.findViewById(R.id.topMiddleView)).getChildCount());
        click(act, "TAG_DATE_MONTH");
        // tempYear and lasttime are read and written directly as fields of the screen.
        int year = act.tempYear;
        // Back through January to last December, then on to January.
        for (int month = Integer.parseInt(text(act, R.id.title).substring(0, 2)); month > 0; month--) {
            act.lasttime = 0;
            act.findViewById(R.id.preButton).performClick();
        }
        assertEquals("12." + (year - 1), text(act, R.id.title));
        act.lasttime = 0;
        act.findViewById(R.id.nextButton).performClick();
        assertEquals("01." + year, text(act, R.id.title));
        // Lets the reloads queued by the direct clicks finish before the test ends.
        settle();
    }

    @Test
    public void sportDetailDrawsWeeksMonthsAndYearAgainstTheGoal() throws Exception {
        // Today gets 12000 steps and 9000 m, the week before 6000 and 4000, and last month's first
        // day 3000 and 2000.
        sport(NOW, 12000, 9000);
        sport(NOW - 7 * DAY, 6000, 4000);
        sport(LAST_MONTH, 3000, 2000);
        ActivityController<DetailSportAct> controller = start(DetailSportAct.class);
        DetailSportAct act = controller.get();
        View week = act.findViewById(R.id.barchart);
        int today = (DateUtil2.getDayOfWeek() + 6) % 7;
        assertEquals(12000f, ((float[]) field(week, "values"))[today], 0f);
        assertEquals(10000, (int) field(week, "goal"));
        // The next button stays hidden while the current week is shown.
        assertEquals(View.GONE, act.findViewById(R.id.nextButton).getVisibility());
        click(act, "distance");
        // In distance mode the bars show kilometres, so 9000 m reads as 9, against a goal of 5.
        assertEquals(9f, ((float[]) field(week, "values"))[today], 0f);
        assertEquals(5, (int) field(week, "goal"));
        click(act, R.id.preButton);
        assertEquals(4f, ((float[]) field(week, "values"))[today], 0f);
        assertEquals(View.VISIBLE, act.findViewById(R.id.nextButton).getVisibility());
        click(act, R.id.preButton);
        // Two weeks back holds no rows, so all seven values are zero.
        assertArrayEquals(new float[7], field(week, "values"), 0f);
        tap(week, 1);
        // A tap at x = 1 selects the first bar even when every value is zero.
        assertEquals(0, (int) field(week, "selected"));

        click(act, "TAG_DATE_MONTH");
        View month = act.findViewById(R.id.chart);
        int dayOfMonth = DateUtil2.getField(NOW, Calendar.DAY_OF_MONTH);
        // Distance mode carries over into the month view, so today's item shows 9 rather than
        // 12000 steps.
        assertEquals(9f, value(month, dayOfMonth - 1), 0f);
        click(act, R.id.preButton);
        assertEquals(2f, value(month, 0), 0f);
        tap(month, month.getWidth() - 10);
        int last = ((Object[]) field(month, "items")).length - 1;
        assertEquals(last, (int) field(month, "selected"));
        // The hour added to midnight keeps the day right when a clock change makes one day of the
        // month 23 or 25 hours long.
        assertEquals(DateUtil2.formatDisplayDate(LAST_MONTH + last * DAY + 3600000L), field(month, "caption"));

        click(act, "TAG_DATE_YEAR");
        WebView web = act.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/chart.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView runs no page, so the test calls onPageFinished itself. The screen
        // then loads a javascript: URL, which becomes the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:loadChart([") && call.contains(act.getString(R.string.h6_steps) + " "
                + DateUtil2.getCurrentYear()));

        // Restored, the month view draws this month's distance up to today.
        click(act, "TAG_DATE_MONTH");
        // The sport screen's month fragment is tagged "TAG_DATE_MONTH". After recreation it still
        // shows this month's distance up to today.
        month = rotate(controller).getSupportFragmentManager().findFragmentByTag("TAG_DATE_MONTH").getView().findViewById(R.id.chart);
        assertEquals(dayOfMonth, ((Object[]) field(month, "items")).length);
        assertEquals(9f, value(month, dayOfMonth - 1), 0f);
    }

    @Test
    public void heartDetailFlipsThroughTheFiveZones() throws Exception {
        zones(MONDAY, 40, 20, 10, 5, 2);
        zones(MONDAY - 7 * DAY, 30, 0, 0, 0, 0);
        DetailHeartAct act = open(DetailHeartAct.class);
        // The first zone shown is zone 1, with 40 minutes.
        assertEquals("40", text(act, R.id.tvHeartNum));
        assertEquals(act.getString(R.string.you_yang_sport), text(act, R.id.tvHeartTip));
        String[] tips = {act.getString(R.string.wu_yang_sport), act.getString(R.string.zhi_fang_sport),
                act.getString(R.string.xin_fei_sport), act.getString(R.string.xin_lv_sport), act.getString(R.string.you_yang_sport)};
        String[] totals = {"20", "10", "5", "2", "40"};
        // Each flip moves to the next zone, and the fifth flip returns to zone 1 (40). On the
        // first flip, zone 2's chart holds the 150 heart rate.
        for (int i = 0; i < 5; i++) {
            click(act, R.id.fanZhuanView);
            assertEquals(tips[i], text(act, R.id.tvHeartTip));
            assertEquals(totals[i], text(act, R.id.tvHeartNum));
            if (i == 0) {
                assertEquals(150f, value(act.findViewById(R.id.heartChart), 0), 0f);
            }
        }
        click(act, R.id.preButton);
        // Going back keeps zone 1 and shows the week before's 30 minutes; a second step reaches a
        // week with no rows, which reads "0".
        assertEquals("30", text(act, R.id.tvHeartNum));
        click(act, R.id.preButton);
        assertEquals("0", text(act, R.id.tvHeartNum));
    }
}
