/*
 * Robolectric tests that open MainAct on its Home tab against the simulated band from the base
 * class. The @Before step loads that band with today's totals, sport segments, sleep segments over
 * five nights and heart-rate hours. Each test calls open(), which builds the activity and lets the
 * sync and delayed reloads finish through settle(). The helpers then read views by id, dispatch
 * touches at computed chart positions and pull private chart state through field(). Paging with
 * preButton and nextButton, switching tabs and setting band preferences between pages drive the
 * checks, and detail screens are built from the intents Home starts.
 */
package com.alvanor.heart.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.BandScreenTestBase;
import com.alvanor.heart.activity.common.DetailHeartAct;
import com.alvanor.heart.activity.common.DetailSportAct;
import com.alvanor.heart.activity.common.MainAct;
import com.alvanor.heart.activity.common.SleepStatusAct;
import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Home tab in MainAct with a saved profile and a bound band whose readings cover today and
 * yesterday; the day before yesterday has none. The readings reach the app through Home's sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest extends BandScreenTestBase {
    /**
     * Both keys are yyyyMMdd strings, the form passed as the datevalue extra and parsed for the
     * expected titles.
     */
    private final String today = DateUtil2.getTodayString();
    private final String yesterday = DateUtil2.previousDay(today, "yyyyMMdd");
    /**
     * Set by open(); every helper that reads views goes through it, so open() must run first in
     * each test.
     */
    private ActivityController<MainAct> main;

    @Before
    public void bandWithTwoDays() {
        // Makes sure the sport, sport-total and heart-rate-hour tables exist before the band is
        // bound and the sync writes into them.
        for (Class<?> table : new Class<?>[] {TbV3SportModel.class, TbV3SportTotalModel.class, TbV3HeartRateHourModel.class}) {
            ZeronerMyApplication.getInstance().getDb().checkTableExist(table);
        }
        // Bluetooth is reported as on before bindBand() runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        int[] t = day(0);
        // Heart-rate sessions come with the sync that follows the connection.
        band.addHeartRateSession(t[0], t[1], t[2], 540, new int[] {120, 140, 150, 165, 180}, new int[] {25, 10, 5, 3, 1});
        // Only the heart session is added before binding; everything below is given to the band
        // after binding and is pulled in later by the sync Home starts in open().
        bindBand();
        int[] y = day(-1);
        int[] e = day(-2);
        // Only today has day totals: 6500 steps, 4800 distance, 2500 calories and 90 minutes,
        // shown as 6500, 4.8 km, 250 kcal and 1.5 h. Yesterday's figures come from its segment
        // alone.
        band.setDayTotals(t[0], t[1], t[2], 6500, 4800, 2500, 90, 360);
        // Minutes 480-540 fall in hour 8 with 3000 steps, the value the sport chart marker reads
        // back; the 1020-1050 segment sits in hour 17.
        band.addSportSegment(t[0], t[1], t[2], 480, 540, 1, 3000, 2200, 1200, 60);
        band.addSportSegment(t[0], t[1], t[2], 1020, 1050, 1, 3500, 2600, 1300, 30);
        // Yesterday's only segment: 4000 steps, 3000 distance, 1500 calories and 45 minutes, shown
        // as 1.9mi, 150 kcal and 45 min once English units are set.
        band.addSportSegment(y[0], y[1], y[2], 600, 645, 1, 4000, 3000, 1500, 45);
        // Today's night 01:00-07:00: deep, awake, light; yesterday's 22:30-02:30, light only;
        // three and four days back 00:00-08:00, deep only, then light only.
        band.addSleepSegment(t[0], t[1], t[2], 60, 180, 3);
        // Minute 60 is 01:00 and 420 is 07:00; the three segments meet end to start, leaving no
        // gap in the night.
        band.addSleepSegment(t[0], t[1], t[2], 180, 200, 1);
        band.addSleepSegment(t[0], t[1], t[2], 200, 420, 4);
        // Stored under the day before yesterday with a start of 1350 later than its end of 150, so
        // the segment crosses midnight, and Home shows it as yesterday's night.
        band.addSleepSegment(e[0], e[1], e[2], 1350, 150, 4);
        int[] d3 = day(-3);
        int[] d4 = day(-4);
        // Eight-hour nights of a single kind, which score 100 for the deep one and 70 for the
        // light one in the sleep test.
        band.addSleepSegment(d3[0], d3[1], d3[2], 0, 480, 3);
        band.addSleepSegment(d4[0], d4[1], d4[2], 0, 480, 4);
        // Rates 60 to 119, one per minute, with a mean of 89.5; two such hours today give the 89.0
        // bar in the heart history.
        int[] rates = new int[60];
        for (int i = 0; i < 60; i++) {
            rates[i] = 60 + i;
        }
        band.addHeartRateHour(t[0], t[1], t[2], 9, rates);
        band.addHeartRateHour(t[0], t[1], t[2], 10, rates);
        // Yesterday's single hour, rates 70 to 129, yields 10 heart chart points when Home is
        // paged back.
        int[] later = new int[60];
        for (int i = 0; i < 60; i++) {
            later[i] = 70 + i;
        }
        band.addHeartRateHour(y[0], y[1], y[2], 14, later);
    }

    /** {year, month, day} of today plus days. */
    private static int[] day(int days) {
        // Calendar.add rolls over month and year, so day(-1) on the 1st gives the last day of the
        // previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are zero-based, hence the +1 to give months 1 to 12.
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    private void open() {
        // setup() runs create, start and resume, so Home is shown and its sync started before
        // settle() waits for it.
        main = Robolectric.buildActivity(MainAct.class).setup();
        settle();
    }

    /**
     * Runs the delayed reloads and waits for the commands' threads, the clock going no faster than
     * the threads run (replies within 500 ms of the last one drawn are dropped).
     */
    private static void settle() {
        // Forty rounds, each an idle(0.05) followed by 60 ms of real sleep, about 2.4 s of wall
        // time in all, so background replies land before the next round runs the main looper.
        for (int i = 0; i < 40; i++) {
            idle(0.05);
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                // Fails the test with an unchecked exception instead of swallowing the interrupt.
                throw new IllegalStateException(e);
            }
        }
    }

    private void click(int id) {
        // performClick fires the listener even on a GONE view, which lets the second nextButton
        // click on today check that paging stops there.
        main.get().findViewById(id).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.get().findViewById(id).getVisibility();
    }

    /**
     * Searches the owner's class, then each superclass, for the field. If no class declares it, c
     * becomes null once Object is passed, and getDeclaredField throws NullPointerException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Event times and meta state are all 0, so only the action and the coordinates change
        // between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int star(int id) {
        // The drawable resource id Robolectric recorded for the image, compared against
        // img_starhalf and img_starempty.
        return shadowOf(((ImageView) main.get().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int frames(int cmd) {
        int n = 0;
        // Byte 2 of each frame the band received is taken as its command; masking with 0xFF
        // compares it as unsigned, so values above 0x7F would still match.
        for (byte[] frame : band.received()) {
            n += (frame[2] & 0xFF) == cmd ? 1 : 0;
        }
        return n;
    }

    @Test
    public void opensOnTodaySyncsAndMovesBetweenDaysButNotPastToday() {
        // The snapshot is taken after the @Before binding, which already sends frames, so each
        // count must rise during open() itself.
        int[] before = {frames(0x29), frames(0x53), frames(0x28), frames(0x00)};
        open();
        // 1048620 day totals, 1048644 heart-rate hours, 1048577 segments, 1048618 device info.
        assertTrue(frames(0x29) > before[0] && frames(0x53) > before[1] && frames(0x28) > before[2] && frames(0x00) > before[3]);
        assertEquals(DateUtil2.formatDisplayDate(DateUtil2.parseDate(today)), text(R.id.title));
        assertEquals(View.GONE, visibility(R.id.nextButton));
        // 6500 is both today's day total and the sum 3000 + 3500 of today's segments.
        assertEquals("6500", text(R.id.tvBottomTextStep));

        click(R.id.preButton);
        assertEquals(DateUtil2.formatDisplayDate(DateUtil2.parseDate(yesterday)), text(R.id.title));
        assertEquals(View.VISIBLE, visibility(R.id.nextButton));
        assertEquals("4000", text(R.id.tvBottomTextStep));

        click(R.id.nextButton);
        // This second click is made while nextButton is GONE; the title staying on today shows
        // that paging never goes past today.
        click(R.id.nextButton);
        assertEquals(DateUtil2.formatDisplayDate(DateUtil2.parseDate(today)), text(R.id.title));
        assertEquals(View.GONE, visibility(R.id.nextButton));
    }

    @Test
    public void sportShowsTotalsRingAndHourlyLineInTheChosenUnit() throws Exception {
        open();
        // 4800 metres show as 4.8 km, the stored 2500 calories as 250 kcal, and 90 minutes as 1.5
        // h.
        assertEquals("4.8 km 250 kcal 1.5 h", text(R.id.tvBottomTextDistance) + " " + text(R.id.tvBottomTextCal) + " " + text(R.id.tvBottomTextTime));
        // The ring's progress follows the step total: 6500 steps read as 65, and yesterday's 4000
        // as 40 below.
        assertEquals(65, field(main.get().findViewById(R.id.sport_progress), "progress"));
        View chart = main.get().findViewById(R.id.home_sport_chart);
        // The plot is taken to start 50 px in and span the width less 70 px in 25 hour slots. Slot
        // 8 holds the 480-540 segment, so the marker reads its 3000 steps.
        touch(chart, MotionEvent.ACTION_DOWN, 50 + (chart.getWidth() - 70) * 8 / 25f, 100);
        assertEquals("3000", ((TextView) ((View) field(chart, "markerView")).findViewById(R.id.tvChart)).getText().toString());

        // The unit preference is stored under the bound device id and only read on the next
        // reload, which the page to yesterday triggers.
        PreferenceUtil.putBoolean(app, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "target_yingzhi", true);
        click(R.id.preButton);
        // Yesterday's 3000 metres, about 1.86 miles, show as 1.9mi; 1500 calories show as 150
        // kcal.
        assertEquals("1.9mi 150 kcal 45 min", text(R.id.tvBottomTextDistance) + " " + text(R.id.tvBottomTextCal) + " " + text(R.id.tvBottomTextTime));
        assertEquals(40, field(main.get().findViewById(R.id.sport_progress), "progress"));
        // The empty-state view stays hidden because yesterday has a segment, though it has no day
        // totals.
        assertEquals(View.GONE, visibility(R.id.sport_null_data));

        click(R.id.preButton);
        // Two days back has no sport data, so steps read 0 and the empty-state view shows.
        assertEquals("0", text(R.id.tvBottomTextStep));
        assertEquals(View.VISIBLE, visibility(R.id.sport_null_data));
    }

    @Test
    public void aWalkEndingAtMidnightShowsInItsLastHour() throws Exception {
        int[] y = day(-1);
        // Minutes 1380 to 1440 end exactly at midnight; added to the 4000-step segment, they make
        // the day's total 6000.
        band.addSportSegment(y[0], y[1], y[2], 1380, 1440, 1, 2000, 1500, 800, 60);
        open();
        click(R.id.preButton);
        assertEquals("6000", text(R.id.tvBottomTextStep));
        View chart = main.get().findViewById(R.id.home_sport_chart);
        // Slot 23 of 25 is the walk's last hour, where its 2000 steps must show.
        touch(chart, MotionEvent.ACTION_DOWN, 50 + (chart.getWidth() - 70) * 23 / 25f, 100);
        assertEquals("2000", ((TextView) ((View) field(chart, "markerView")).findViewById(R.id.tvChart)).getText().toString());
    }

    @Test
    public void sleepShowsTheNightWithScoreStarsMarkerAndHelp() throws Exception {
        open();
        click(R.id.rbSleepRadioButton);
        // The total of 06 h 00 min spans all 360 minutes, the 20 awake ones included; deep is 120
        // of them and light 220.
        assertEquals("06 h 00 min 02 h 00 min 03 h 40 min", text(R.id.tvAvgSleepTime) + " " + text(R.id.tvAvgDeepTime) + " " + text(R.id.tvAvgLightTime));
        assertEquals("01 h 00 min 07 h 00 min", text(R.id.tvAvgGoingOnSleepTime) + " " + text(R.id.tvAvgGoingUpSleepTime));
        // A score of 80 leaves the fifth star half filled.
        assertEquals("80", text(R.id.sleepPoint));
        assertEquals(R.drawable.img_starhalf, star(R.id.stare5));

        // Dragging over the deep segment, then the light one, moves the marker and its times.
        View bar = main.get().findViewById(R.id.home_sleep_chart);
        // On touch down the marker view is added as the last child of this frame, and on touch up
        // it is removed.
        ViewGroup frame = (ViewGroup) main.get().findViewById(R.id.frameLayout_chart);
        // At 0.2 of the width the touch lands in the deep segment, the first 120 of the night's
        // 360 minutes; 0.8 lands in the light one, which starts at 03:20.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.2f, 50);
        View marker = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals("01 h 00 min - 03 h 00 min", ((TextView) marker.findViewById(R.id.textView1)).getText() + " - " + ((TextView) marker.findViewById(R.id.textView2)).getText());
        int left = ((ViewGroup.MarginLayoutParams) marker.getLayoutParams()).leftMargin;
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, 50);
        assertEquals("03 h 20 min", ((TextView) marker.findViewById(R.id.textView1)).getText().toString());
        // The marker's left margin follows the touch, so moving to 0.8 must change it.
        assertNotEquals(left, ((ViewGroup.MarginLayoutParams) marker.getLayoutParams()).leftMargin);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, 50);
        // After ACTION_UP the marker has been detached from its parent.
        assertEquals(null, marker.getParent());

        main.get().findViewById(R.id.info).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        WebView page = (WebView) help.findViewById(R.id.info_web);
        assertEquals("file:///android_asset/html/sleep_information.html", shadowOf(page).getLastLoadedUrl());
        Object djsi = shadowOf(page).getJavascriptInterface("djsi");
        // The page's JavaScript object is reached by reflection; getdata("formula") must return
        // the sleep_info_formula string.
        assertEquals(app.getString(R.string.sleep_info_formula), djsi.getClass().getMethod("getdata", String.class).invoke(djsi, "formula"));
        help.findViewById(R.id.btn_off).performClick();
        assertFalse(help.isShowing());

        // Yesterday's night began at 22:30: 10:30 on the 12-hour clock, 22:30 on the 24-hour one.
        click(R.id.preButton);
        assertEquals("10 h 30 min 02 h 30 min", text(R.id.tvAvgGoingOnSleepTime) + " " + text(R.id.tvAvgGoingUpSleepTime));
        // Like the unit preference, target_hour is read on reload, so the test pages away and back
        // to redraw yesterday.
        PreferenceUtil.putBoolean(app, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "target_hour", true);
        click(R.id.preButton);
        click(R.id.nextButton);
        assertEquals("22 h 30 min", text(R.id.tvAvgGoingOnSleepTime));
        // 40 points: two and a half stars.
        assertEquals("40", text(R.id.sleepPoint));
        assertEquals(R.drawable.img_starhalf, star(R.id.stare3));
        assertEquals(R.drawable.img_starempty, star(R.id.stare4));
        assertEquals(R.drawable.img_starempty, star(R.id.stare5));

        click(R.id.preButton);
        // No night starts under this date: the segment stored here is shown as yesterday's, so
        // this page is empty and scores 0.
        assertEquals(View.VISIBLE, visibility(R.id.sleep_null_data));
        assertEquals("0", text(R.id.sleepPoint));

        // 100 points, then 70: three and a half stars.
        click(R.id.preButton);
        // Three days back: eight hours of deep sleep score 100.
        assertEquals("100", text(R.id.sleepPoint));
        click(R.id.preButton);
        // Four days back: eight hours of light sleep score 70.
        assertEquals("70", text(R.id.sleepPoint));
        assertEquals(R.drawable.img_starhalf, star(R.id.stare4));
        assertEquals(R.drawable.img_starempty, star(R.id.stare5));
    }

    @Test
    public void heartShowsTheDaysRatesOnlyForHeartRateBands() throws Exception {
        open();
        click(R.id.rbHeartRadioButton);
        View chart = main.get().findViewById(R.id.h7_heart_chart);
        // Every sixth minute of two hours.
        assertEquals(20, ((List<?>) field(chart, "heartData")).size());
        assertEquals(View.GONE, visibility(R.id.h7_heart_null));
        click(R.id.preButton);
        // Yesterday's single hour gives half as many points.
        assertEquals(10, ((List<?>) field(chart, "heartData")).size());
        click(R.id.preButton);
        // Two days back has no heart-rate hours, so the empty view shows.
        assertEquals(View.VISIBLE, visibility(R.id.h7_heart_null));

        main.get().findViewById(R.id.h7_heart_info).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.h7_heart_close).performClick();
        assertFalse(help.isShowing());

        // The tab follows the model the band reports.
        band.setDeviceInfo("I3", 1, 0);
        // Sends the band's device-info reply unasked, now carrying the model set above.
        send(1048618, null);
        settle();
        assertEquals(View.GONE, visibility(R.id.rbHeartRadioButton));
    }

    @Test
    public void theSyncFillsTheHistoriesWithPastDaysAndHeartSessionsUnderTheirWeekdays() throws Exception {
        open();
        // Yesterday's segments reach the activity week without Home being paged to yesterday.
        DetailSportAct sport = Robolectric.buildActivity(DetailSportAct.class, new Intent().putExtra("datevalue", yesterday)).setup().get();
        settle();
        // Calendar numbers Sunday 1 to Saturday 7; adding 6 and taking mod 7 maps Sunday to slot
        // 0, Monday to 1 and Saturday to 6 of the chart's values.
        int slot = (DateUtil2.getField(DateUtil2.parseDate(yesterday), Calendar.DAY_OF_WEEK) + 6) % 7;
        // Yesterday's 4000 comes from the database the sync filled, though Home itself only showed
        // today.
        assertEquals(4000f, ((float[]) field(sport.findViewById(R.id.barchart), "values"))[slot], 0f);

        // The ring holds the session's 25 aerobic minutes; today's 89 bpm stands under today's name.
        DetailHeartAct heart = Robolectric.buildActivity(DetailHeartAct.class, new Intent().putExtra("datevalue", today)).setup().get();
        settle();
        assertEquals("25", ((TextView) heart.findViewById(R.id.tvHeartNum)).getText().toString());
        // The current locale's short name for today, indexed by Calendar's 1-based DAY_OF_WEEK.
        String name = DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
        // The bars are matched by their toString text; 89.0 comes from today's two hours of rates
        // 60 to 119, whose mean is 89.5.
        String bars = Arrays.toString((Object[]) field(heart.findViewById(R.id.heartChart), "items"));
        assertTrue(bars, bars.contains("itemType='" + name + "', itemValue=89.0"));
    }

    @Test
    public void theRightButtonOpensTheShownDetailAndTheSleepMonthComesBackOnItsDay() throws Exception {
        open();
        // All three detail screens are opened from yesterday, so each intent must carry
        // yesterday's key.
        click(R.id.preButton);
        Class<?>[] screens = {DetailSportAct.class, SleepStatusAct.class, DetailHeartAct.class};
        int[] tabs = {R.id.rbSportRadioButton, R.id.rbSleepRadioButton, R.id.rbHeartRadioButton};
        Intent[] intents = new Intent[3];
        for (int i = 0; i < 3; i++) {
            click(tabs[i]);
            // ivRight starts the detail screen that matches the checked tab; the started intent is
            // taken before the next tab is clicked.
            click(R.id.ivRight);
            intents[i] = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intents[i].getComponent().getClassName());
            assertEquals(yesterday, intents[i].getStringExtra("datevalue"));
        }

        // Back on today's sport tab, MainAct goes behind the sleep history, where a tap on
        // yesterday in the month view brings Home back on yesterday's sleep.
        click(R.id.nextButton);
        click(R.id.rbSportRadioButton);
        // Saving state and stopping puts MainAct in the background before the sleep history
        // starts.
        main.pause().saveInstanceState(new Bundle()).stop();
        // The sleep intent captured in the loop, still carrying yesterday, starts the history
        // screen.
        SleepStatusAct sleep = Robolectric.buildActivity(SleepStatusAct.class, intents[1]).setup().get();
        settle();
        sleep.getWindow().getDecorView().findViewWithTag("TAG_DATE_MONTH").performClick();
        settle();
        if (day(-1)[1] != day(0)[1]) {
            // On the 1st the month view opens on this month, and yesterday is in the one before.
            sleep.findViewById(R.id.preButton).performClick();
        }
        View month = sleep.findViewById(R.id.chart);
        // Waits up to 20 more settle() rounds until the month chart holds at least as many items
        // as yesterday's day of the month.
        for (int i = 0; i < 20 && ((Object[]) field(month, "items")).length < day(-1)[2]; i++) {
            settle();
        }
        float slot = (Float) field(month, "slot");
        // The centre of yesterday's column: for the 15th, 14 slot widths plus half a slot, shifted
        // by the chart's current scroll offset.
        float x = slot * (day(-1)[2] - 1) + slot / 2 + (Float) field(month, "scrollOffset");
        touch(month, MotionEvent.ACTION_DOWN, x, 100);
        touch(month, MotionEvent.ACTION_UP, x, 100);
        assertTrue(sleep.isFinishing());
        settle();
        // Restarting and resuming MainAct is the return from the history, which must leave Home on
        // yesterday with the sleep tab checked and its chart shown.
        main.restart().resume();
        settle();
        assertEquals(DateUtil2.formatDisplayDate(DateUtil2.parseDate(yesterday)), text(R.id.title));
        assertTrue(main.get().findViewById(R.id.frameLayout_chart).isShown());
        assertTrue(((RadioButton) main.get().findViewById(R.id.rbSleepRadioButton)).isChecked());
        // 40 is yesterday's score, so the data matches the title as well.
        assertEquals("40", text(R.id.sleepPoint));
    }
}
