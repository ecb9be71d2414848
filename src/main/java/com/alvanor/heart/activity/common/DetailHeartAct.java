package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.command.BottomHeartCmd;
import com.alvanor.heart.fragment.main.home.HomeTopHeartFragment;
import com.alvanor.heart.ui.BarChartItem;
import com.alvanor.heart.ui.BarChartView;
import com.alvanor.heart.ui.OnValueChangeListener;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.HeartType;
import com.alvanor.heart.util.NumberUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Heart-rate zones of a week or month, opened from Home with its day ("datevalue", yyyyMMdd):
 * HomeTopHeartFragment's ring of the time in one zone, and below it the zone's daily series.
 * Tapping the ring changes the zone (1048638). The fragment hears the period as public
 * notifications: 1048634 the period type, 1048637 the period.
 */
@ELayout(Layout = R.layout.activity_detail_heart)
public class DetailHeartAct extends PELMENEXBaseAct implements View.OnClickListener {
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.preButton)
    private ImageView preButton;
    @EWidget(id = R.id.nextButton)
    private ImageView nextButton;
    @EWidget(id = R.id.ivLeft)
    private ImageView leftView;
    @EWidget(id = R.id.heartChart)
    private BarChartView heartChart;

    private String dateType = "TAG_DATE_WEEK";
    /** A day (yyyyMMdd) of the shown week. */
    private String tempWeek;
    private int tempMonth;
    private int tempYear;
    private HeartType heartType = HeartType.HEART_HAVE_OXYGEN;
    /** The labels of the series' bars. */
    private String[] seriesLabels = new String[0];

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        String day = getIntent().getStringExtra("datevalue");
        // A missing or empty day opens on today.
        tempWeek = NumberUtil.isEmpty(day) ? DateUtil2.getTodayString() : day;
        tempMonth = DateUtil2.getField(DateUtil2.parseDate(tempWeek), Calendar.MONTH);
        tempYear = DateUtil2.getField(DateUtil2.parseDate(tempWeek), Calendar.YEAR);
        Bundle b = new Bundle();
        b.putSerializable("dateType", dateType);
        // The fragment starts from the week number, not the day.
        b.putString("tempWeek", dateValue());
        b.putString("tempMonth", String.valueOf(tempMonth));
        HomeTopHeartFragment fragment = new HomeTopHeartFragment();
        fragment.setArguments(b);
        getSupportFragmentManager().beginTransaction().add(R.id.topMiddleView, fragment).commit();
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        leftView.setOnClickListener(this);
        // A tapped bar of the series is selected, captioned with its day.
        heartChart.setOnItemSelectListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int index) {
                // seriesLabels is rebuilt with the items, so every bar index has a label.
                heartChart.setSelection(index, seriesLabels[index]);
            }
        });
        showTitle();
        requestSeries();
    }

    /** Shows the period and hides the next button at the period holding today. */
    private void showTitle() {
        Calendar now = Calendar.getInstance();
        boolean last;
        if ("TAG_DATE_WEEK".equals(dateType)) {
            titleView.setText(DateUtil2.formatDisplayDate(DateUtil2.getWeekStart(tempWeek)) + " - "
                    + DateUtil2.formatDisplayDate(DateUtil2.getWeekEnd(tempWeek)));
            // The shown week is the last when it ends on or after today.
            last = DateUtil2.getWeekEnd(tempWeek) >= DateUtil2.parseDate(DateUtil2.getTodayString());
        } else {
            // Months below 10 get a leading zero: 3 shows as "03".
            titleView.setText((tempMonth > 9 ? "" : "0") + tempMonth + "." + tempYear);
            // tempMonth counts 1 to 12, hence the + 1; year * 12 + month keeps December before the
            // next January.
            last = tempYear * 12 + tempMonth >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        }
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
    }

    /**
     * The period as the heart stores read it: the week number (WEEK_OF_YEAR of Monday-first weeks, as the rows
     * are saved) of the shown week's Monday, or the month.
     */
    private String dateValue() {
        if ("TAG_DATE_WEEK".equals(dateType)) {
            Calendar c = Calendar.getInstance();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.setTimeInMillis(DateUtil2.getWeekStart(tempWeek));
            return String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
        }
        return String.valueOf(tempMonth);
    }

    private void requestSeries() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", dateType);
        map.put("data_value", dateValue());
        map.put("mHeartType", heartType);
        map.put("YEAR", String.valueOf("TAG_DATE_WEEK".equals(dateType)
                ? DateUtil2.getField(DateUtil2.getWeekStart(tempWeek), Calendar.YEAR) : tempYear));
        sendNotification(new Notification("CMD_GET_BOTTOM_HEART", mediatorName, map));
    }

    private void sendPeriod() {
        showTitle();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", dateType);
        map.put("data_value", dateValue());
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048637, map));
        requestSeries();
    }

    /** Moves one period back (step -1) or on (1). */
    private void movePeriod(int step) {
        if ("TAG_DATE_WEEK".equals(dateType)) {
            tempWeek = DateUtil2.toDateValue(step < 0 ? DateUtil2.getPreviousWeek(tempWeek)
                    : DateUtil2.getNextWeek(DateUtil2.getWeekEnd(tempWeek)));
        } else {
            tempMonth = step < 0 ? DateUtil2.previousMonth(tempMonth, tempYear) : DateUtil2.nextMonth(tempMonth, tempYear);
            // A step back landing on 12, or on landing on 1, has crossed a year.
            if (tempMonth == (step < 0 ? 12 : 1)) {
                tempYear += step;
            }
        }
        sendPeriod();
    }

    /**
     * Draws the zone's series. The reply holds one entry: a JSON array of the values, or for the
     * aerobic month the labels and the values as two JSON array texts; null when nothing was read.
     */
    private void showSeries(HashMap<String, String> reply) {
        BarChartItem[] items = new BarChartItem[0];
        // Only the reply's first value is read.
        String series = reply == null || reply.isEmpty() ? null : reply.values().iterator().next();
        if (series != null) {
            try {
                JSONArray values = new JSONArray(series);
                // Two entries with a text first are the aerobic month's labels and values; only
                // the values are drawn.
                if (values.length() == 2 && values.get(0) instanceof String) {
                    values = new JSONArray(values.getString(1));
                }
                String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
                items = new BarChartItem[values.length()];
                seriesLabels = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    // Week slots run Monday to Sunday, but the aerobic week's (HeartRateHourStore) Sunday to
                    // Saturday; Calendar counts Sunday as 1.
                    int weekday = heartType == HeartType.HEART_HAVE_OXYGEN ? i + 1 : (i + 1) % 7 + 1;
                    // Month bars are labelled with their day number from 1.
                    seriesLabels[i] = "TAG_DATE_WEEK".equals(dateType) ? names[weekday] : String.valueOf(i + 1);
                    items[i] = new BarChartItem(seriesLabels[i], (float) values.getDouble(i));
                }
            } catch (JSONException e) {
                // A reply that fails to parse draws an empty chart.
                items = new BarChartItem[0];
            }
        }
        heartChart.setItems(items, 0, true);
    }

    /** Tells Home to show again the day it opened this screen with. */
    private void sendDateValue() {
        String day = getIntent().getStringExtra("datevalue");
        if (!NumberUtil.isEmpty(day)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("data_value", day);
            // Needs a yyyyMMdd day: the year is its first four characters.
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
                // The layout's week and month buttons carry their type as tag.
                dateType = v.getTag().toString();
                // The type is sent before the period it applies to.
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048634, dateType));
                sendPeriod();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        sendDateValue();
        super.onBackPressed();
    }

    @Override
    public void registNotifications() {
        registNotification("CMD_GET_BOTTOM_HEART", new BottomHeartCmd());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_BOTTOM_HEART");
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_GET_BOTTOM_HEART", "RES_PROJECT_PUBLIC"};
    }

    @Override
    public void handNotification(INotification note) {
        if ("RES_GET_BOTTOM_HEART".equals(note.getName())) {
            showSeries((HashMap<String, String>) note.getObj());
        } else if (note.getType() == 1048638) {
            heartType = (HeartType) note.getObj();
            requestSeries();
        }
    }
}
