/*
 * Shows one month of sport values as a day-by-day bar chart. initView draws placeholder bars of
 * value 1 for the current month and sends CMD_GET_TOP_SPORT_OR_SLEEP_DATA; the reply reaches
 * handleSportData, which rebuilds the bars from a JSON array and scales them against a goal taken
 * from the session. Date-selection notifications update dateType, dateValue, year and sportType
 * and post a delayed refresh. The year string feeds both the request and every day count, and the
 * sport type is kept as a string in state but sent as SportType.
 */
package com.alvanor.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.DetailSportAct;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.command.TopSportDataCommand;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.ui.BarChartItem;
import com.alvanor.heart.ui.BarChartView;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;

@ELayout(Layout = R.layout.fragment_home_top_month_sport)
public class HomeTopSportMonthFragment extends PELMENEXBaseFragment {

    @EWidget(id = R.id.chart)
    BarChartView chartView;
    String tag = DetailSportAct.currentTag;
    String dateType = "TAG_DATE_MONTH";
    String dateValue = "";
    /**
     * Stored, saved and restored as a string, and converted by parseSportType whenever a request
     * is built.
     */
    String sportType = "steps";

    BarChartItem[] barItems;
    /**
     * The current year until a date selection supplies one; it is parsed as an int for every month
     * calculation.
     */
    private String year = String.valueOf(DateUtil2.getCurrentYear());

    /**
     * 取得运动目标的数值
     */
    private int getTargetValue(SportType sportType) {
        int stepTarget = ZeronerMyApplication.getInstance().getSession().getTargetSteps();
        Session session = ZeronerMyApplication.getInstance().getSession();
        int weeklyCalorie = (int) SportGroupManager.getInstance().getWeeklyGoalCalorie(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
        int value;
        // Goal for charts other than steps: distance uses the step target / 2000, e.g. 10000 gives
        // 5; calories use 60% of the weekly calorie goal, e.g. 2000 gives 1200; any other type,
        // including time, gets the fixed 576.
        if (sportType == SportType.SPORT_DISTANCE) {
            value = stepTarget / 2000;
        } else if (sportType == SportType.SPORT_CALORIE) {
            value = (int) (weeklyCalorie * 0.6);
        } else {
            value = 576;
        }
        return value;
    }

    /**
     * Null or unrecognised strings give SPORT_STEPS; only "distance", "cal" and "time" select
     * another type.
     */
    SportType parseSportType(String type) {
        SportType sportType = SportType.SPORT_STEPS;
        if (type != null) {
            if (type.equals("distance")) {
                sportType = SportType.SPORT_DISTANCE;
            } else if (type.equals("cal")) {
                sportType = SportType.SPORT_CALORIE;
            } else if (type.equals("time")) {
                sportType = SportType.SPORT_TIME;
            } else {
                sportType = SportType.SPORT_STEPS;
            }
        }


        return sportType;
    }

    /**
     * 刷新
     */
    final void refreshData(String tag, String dateValue, SportType sportType) {

        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("key", tag);
        reqMap.put("data_value", dateValue);
        // TAG carries the fragment's own tag, while "key" carries the date type passed in.
        reqMap.put("TAG", this.tag);
        reqMap.put("sport_type", sportType);
        reqMap.put("YEAR", this.year);
        sendNotification(new Notification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", mediatorName, reqMap));

    }

    private void handleDateSelected(INotification notification) {
        if (notification.getObj() != null) {
            HashMap<String, Object> rtMap = (HashMap<String, Object>) notification
                    .getObj();
            dateType = (String) rtMap.get("key");
            dateValue = (String) rtMap.get("data_value");
            // YEAR is taken as is; if the map lacks it, year becomes null and the later
            // Integer.parseInt calls throw.
            year = (String) rtMap.get("YEAR");
            // sportType changes only when the map supplies one, so a date change keeps the current
            // sport.
            if (rtMap.get("sport_type") != null) {
                sportType = (String) rtMap.get("sport_type");
            }
            Handler handler = new Handler(Looper.getMainLooper());
            //延时刷新
            handler.postDelayed(new HomeTopSportMonthRefreshRunnable(this), 500);
        }
    }

    /**
     * 按月显示条形图
     *
     * @param month
     */
    void showMonthBars(int month) {
        // Placeholder chart: every bar has value 1 and a month.day label, e.g. month 3, day 5
        // gives "3.05"; handleSportData replaces these bars when data arrives.
        long currentTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        int year = Integer.parseInt(this.year);
        c.set(year, month - 1, 1);
        // Full month length, with the 1-based month shifted down for getDaysOfMonth; in the
        // current month this is cut to today's day, e.g. the 14th gives 14 bars.
        int day = DateUtil2.getDaysOfMonth(year, month - 1);
        if (isCurrentMonth(month)) {
            c.setTimeInMillis(System.currentTimeMillis());
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        Session session = ZeronerMyApplication.getInstance().getSession();
        barItems = new BarChartItem[day];
        for (int i = 0; i < day; i++) {
            float value = 1;

            String valueStr = "";
            if (i < 9) {
                valueStr = "0" + (i + 1);
            } else {
                valueStr = (i + 1) + "";
            }
            BarChartItem barItem = new BarChartItem(month + "." + valueStr,
                    value);
            barItems[i] = barItem;
        }
        // The placeholders are scaled by the session's step target whatever sportType is.
        chartView.setItems(barItems, session.getTargetSteps(), false);
        chartView.setOnItemSelectListener(new SportMonthSelectListener(this,
                year));
    }

    /**
     * 月运动 数据处理
     */
    private void handleSportData(INotification notification) {
        try {
            if (notification.getObj() != null && notification.getObj() instanceof HashMap) {
                HashMap<String, Object> resMap = (HashMap<String, Object>) notification
                        .getObj();
                // x_point is the month number and y_point[0] a JSON array string of daily values;
                // a missing key or malformed JSON throws, the catch prints it, and the earlier
                // bars stay.
                String xPoint = resMap.get("x_point").toString();
                String[] yPoint = (String[]) resMap.get("y_point");
                SportType sportType = (SportType) resMap.get("sport_type");
                Session session = ZeronerMyApplication.getInstance().getSession();
                JSONArray value = new JSONArray(yPoint[0].toString());
                Calendar c = Calendar.getInstance();
                // The day count comes from year and xPoint, not from the array, and the cap to
                // today applies only in month mode; an array with fewer than days entries makes
                // value.get throw, so nothing is redrawn.
                int days = DateUtil2.getDaysOfMonth(Integer.parseInt(year), Integer.parseInt(xPoint) - 1);
                if (dateType.equals("TAG_DATE_MONTH")) {
                    if (isCurrentMonth(Integer.parseInt(xPoint))) {
                        days = getToday();
                    }
                }
                barItems = new BarChartItem[days];
                for (int i = 0; i < days; i++) {
                    float item = Float.parseFloat(String.valueOf(value.get(i)));
                    String valueStr = "";
                    if (i < 9) {
                        valueStr = "0" + (i + 1);
                    } else {
                        valueStr = (i + 1) + "";
                    }
                    BarChartItem barItem = new BarChartItem(
                            Integer.parseInt(xPoint) + "." + valueStr, item);
                    barItems[i] = barItem;
                }
                // Steps are scaled by the user's step target with the flag true; other types use
                // getTargetValue with false, and a zero goal is raised to 1, e.g. a 1000-step
                // target gives a distance goal of 1000 / 2000 = 0, drawn against 1.
                if (sportType == SportType.SPORT_STEPS) {
                    int targetSteps = session.getTargetSteps();
                    chartView.setItems(barItems, targetSteps, true);
                } else {
                    int maxValue = getTargetValue(sportType);
                    if (maxValue == 0) {
                        maxValue = 1;
                    }
                    chartView.setItems(barItems, maxValue, false);
                }
                chartView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the 1-based month with Calendar.MONTH + 1 and the year field with today's year; a
     * null or non-numeric year throws NumberFormatException.
     */
    public boolean isCurrentMonth(int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        if (month == c.get(Calendar.MONTH) + 1
                && Integer.parseInt(this.year) == c.get(Calendar.YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    public int getToday() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_TOP_SPORT_OR_SLEEP_DATA".equals(notification.getName())) {
            handleSportData(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                // Two type codes share the same handler; anything else on the public channel is
                // ignored.
                case 1048637:
                    handleDateSelected(notification);
                    break;
                case 1048642:

                    handleDateSelected(notification);

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Saved state restores all four fields; otherwise only tag and dateType come from the
        // arguments.
        if (savedInstanceState != null) {
            this.tag = savedInstanceState.getString("key");
            this.dateType = savedInstanceState.getString("dateType");
            this.dateValue = savedInstanceState.getString("dateValue");
            this.sportType = savedInstanceState.getString("sportType");
        } else {
            this.tag = getArguments().getString("key");
            this.dateType = (String) getArguments().getSerializable("dateType");
            if (this.dateType == "TAG_DATE_MONTH") {
                dateValue = getArguments().getString("tempWeek");
            }
        }
        // Whichever branch ran, dateValue ends as the current month number, e.g. "3" in March, and
        // both the request and the placeholder bars use that month.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        dateValue = (c.get(Calendar.MONTH) + 1) + "";

        refreshData(this.dateType, dateValue, parseSportType(sportType));
        showMonthBars(c.get(Calendar.MONTH) + 1);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "RES_GET_TOP_SPORT_OR_SLEEP_DATA",
                "RES_PROJECT_PUBLIC"};
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read in initView's restore branch; year is not saved, so a recreated
        // fragment starts again from the current year.
        outState.putString("key", tag);
        outState.putString("dateType", dateType);
        outState.putString("dateValue", dateValue);
        outState.putString("sportType", sportType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void registNotifications() {
        // Same command as HomeTopNormalFragment binds; removeNotifications undoes the binding.
        registNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", new TopSportDataCommand());

    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA");
    }
}
