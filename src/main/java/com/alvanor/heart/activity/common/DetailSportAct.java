package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.fragment.main.home.HomeTopNormalFragment;
import com.alvanor.heart.fragment.main.home.HomeTopSportMonthFragment;
import com.alvanor.heart.fragment.main.home.HomeTopSportWeekFragment;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Sport history, opened from Home with its day ("datevalue", yyyyMMdd): the week, month or year
 * of steps, distance, kcal or time, paged with the previous and next buttons. The week and month
 * fragments draw against the goal; the year is HomeTopNormalFragment's web chart. The fragments
 * hear each change as a public notification: 1048634 the period type, 1048637 the period and
 * 1048642 the sport type.
 */
@ELayout(Layout = R.layout.activity_detail_sport)
public class DetailSportAct extends PELMENEXBaseAct implements View.OnClickListener {
    /** The Home tab these charts detail; the month fragments' key until their arguments give one. */
    public static String currentTag = "TAG_BOTTOM_SPORT";
    /** The same for the week fragment. */
    public static String sportTag = "TAG_BOTTOM_SPORT";

    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.preButton)
    private ImageView preButton;
    @EWidget(id = R.id.nextButton)
    private ImageView nextButton;
    @EWidget(id = R.id.ivLeft)
    private ImageView leftView;

    private final HashMap<String, Fragment> fragments = new HashMap<String, Fragment>();
    private String dateType = "TAG_DATE_WEEK";
    private String sportType = "steps";
    /** A day (yyyyMMdd) of the shown week. */
    private String tempWeek;
    private int tempMonth;
    private int tempYear;

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        String day = getIntent().getStringExtra("datevalue");
        tempWeek = NumberUtil.isEmpty(day) ? DateUtil2.getTodayString() : day;
        // tempMonth counts 1 to 12; the month and year are those of the opening day.
        tempMonth = DateUtil2.getField(DateUtil2.parseDate(tempWeek), Calendar.MONTH);
        tempYear = DateUtil2.getField(DateUtil2.parseDate(tempWeek), Calendar.YEAR);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        leftView.setOnClickListener(this);
        showFragment();
        showTitle();
    }

    /** Adds the fragment of dateType the first time, then shows it and hides the others. */
    private void showFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // One fragment per period type, kept hidden rather than removed, so each keeps its state.
        Fragment shown = fragments.get(dateType);
        if (shown == null) {
            Bundle b = new Bundle();
            b.putSerializable("dateType", dateType);
            b.putString("tempWeek", tempWeek);
            b.putString("tempMonth", String.valueOf(tempMonth));
            b.putString("tempYear", String.valueOf(tempYear));
            if ("TAG_DATE_WEEK".equals(dateType)) {
                shown = new HomeTopSportWeekFragment();
                b.putString("key", sportTag);
            } else if ("TAG_DATE_MONTH".equals(dateType)) {
                shown = new HomeTopSportMonthFragment();
                b.putString("key", currentTag);
            } else {
                shown = new HomeTopNormalFragment();
                b.putString("key", currentTag);
            }
            shown.setArguments(b);
            fragments.put(dateType, shown);
            // Tagged with its period type.
            transaction.add(R.id.topMiddleView, shown, dateType);
        }
        for (Fragment fragment : fragments.values()) {
            if (fragment == shown) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        // A new fragment must be a mediator before the period notifications that follow.
        fm.executePendingTransactions();
    }

    /** Shows the period and hides the next button at the period holding today. */
    private void showTitle() {
        Calendar now = Calendar.getInstance();
        boolean last;
        if ("TAG_DATE_WEEK".equals(dateType)) {
            titleView.setText(DateUtil2.formatDisplayDate(DateUtil2.getWeekStart(tempWeek)) + " - "
                    + DateUtil2.formatDisplayDate(DateUtil2.getWeekEnd(tempWeek)));
            last = DateUtil2.getWeekEnd(tempWeek) >= DateUtil2.parseDate(DateUtil2.getTodayString());
        } else if ("TAG_DATE_MONTH".equals(dateType)) {
            titleView.setText((tempMonth > 9 ? "" : "0") + tempMonth + "." + tempYear);
            last = tempYear * 12 + tempMonth >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        } else {
            titleView.setText(String.valueOf(tempYear));
            // The next button hides from the current year on.
            last = tempYear >= now.get(Calendar.YEAR);
        }
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    /** The shown period as the fragments read it: a day of the week, the month or the year. */
    private String dateValue() {
        if ("TAG_DATE_WEEK".equals(dateType)) {
            // The week fragment reads a day of the week, not a week number.
            return tempWeek;
        }
        return String.valueOf("TAG_DATE_MONTH".equals(dateType) ? tempMonth : tempYear);
    }

    private HashMap<String, Object> periodMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", dateType);
        map.put("data_value", dateValue());
        map.put("YEAR", String.valueOf("TAG_DATE_WEEK".equals(dateType)
                ? DateUtil2.getField(DateUtil2.parseDate(tempWeek), Calendar.YEAR) : tempYear));
        map.put("sport_type", sportType);
        return map;
    }

    private void sendPeriod() {
        showTitle();
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048637, periodMap()));
    }

    /** Moves one period back (step -1) or on (1). */
    private void movePeriod(int step) {
        if ("TAG_DATE_WEEK".equals(dateType)) {
            tempWeek = DateUtil2.toDateValue(step < 0 ? DateUtil2.getPreviousWeek(tempWeek)
                    : DateUtil2.getNextWeek(DateUtil2.getWeekEnd(tempWeek)));
        } else if ("TAG_DATE_MONTH".equals(dateType)) {
            // tempMonth counts 1 to 12; stepping from December or January crosses into another
            // year.
            tempMonth = step < 0 ? DateUtil2.previousMonth(tempMonth, tempYear) : DateUtil2.nextMonth(tempMonth, tempYear);
            if (tempMonth == (step < 0 ? 12 : 1)) {
                tempYear += step;
            }
        } else {
            // Years step by one with no wrap.
            tempYear += step;
        }
        sendPeriod();
    }

    /** Tells Home to show again the day it opened this screen with. */
    private void sendDateValue() {
        String day = getIntent().getStringExtra("datevalue");
        if (!NumberUtil.isEmpty(day)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("data_value", day);
            map.put("YEAR", day.substring(0, 4));
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048637, map));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                sendDateValue();
                finish();
                break;
            case R.id.preButton:
                movePeriod(-1);
                break;
            case R.id.nextButton:
                movePeriod(1);
                break;
            default:
                // The layout's period and sport buttons carry their type as tag.
                String tag = v.getTag().toString();
                // Period tags start "TAG_DATE_"; any other tag is a sport type.
                if (tag.startsWith("TAG_DATE_")) {
                    dateType = tag;
                    // The fragment is shown and attached before the notifications below reach it.
                    showFragment();
                    sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048634, dateType));
                    sendPeriod();
                } else {
                    sportType = tag;
                    // A sport change leaves the period and title as they are and sends the whole
                    // period with the new sport.
                    sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048642, periodMap()));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        sendDateValue();
        super.onBackPressed();
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification note) {
    }
}
