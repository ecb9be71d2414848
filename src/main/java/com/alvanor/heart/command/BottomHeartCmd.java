/*
 * Loads heart-rate chart data for a day, week, month or year view away from the calling thread and
 * posts it back as RES_GET_BOTTOM_HEART. excute keeps the notification and hands its object to a
 * BottomHeartTask. That task reads the period key and calls one of the four get…Data methods, and
 * handleCompleted wraps whatever the task returned. Each getter returns a map keyed by a
 * HeartType's toString, whose value is JSON text for the chart. The aerobic type reads from
 * HeartRateHourStore; the other four read from HeartRateStore and pass through CalorieCalculator.
 * getMonthData and getWeekData read YEAR from the stored notification, so excute must have run
 * before them.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.chart.CalorieCalculator;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.sport.HeartRateStore;
import com.alvanor.heart.sport.HeartRateHourStore;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.HeartType;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;

public class BottomHeartCmd extends ComplexCmd {

    /**
     * Set in excute. The month and week getters read YEAR from its object, and handleCompleted
     * uses its mediator name to address the reply.
     */
    private INotification notification;
    /**
     * Package-private so BottomHeartTask can stamp it when its work starts. It stays 0 until then.
     */
    long startTime = 0L;

    @Override
    public void excute(INotification notification) {
        this.notification = notification;
        // Runs BottomHeartTask with the request object as its parameter.
        doRunNewThread(notification.getObj(), new BottomHeartTask(this));
    }


    /**
     * now_date is the year as text. The aerobic branch parses it with parseInt; the calorie
     * branches pass the text unchanged to getYearlyChartData under the TAG_DATE_YEAR tag. A
     * HeartType outside the five checked here returns an empty map.
     */
    final HashMap<String, String> getYearData(final String now_date, final Session session, final boolean imperial, HeartType mHeartType) {
        HashMap<String, String> dataMap = new HashMap<>();
        if (mHeartType == HeartType.HEART_HAVE_OXYGEN) {
            // The aerobic year chart comes from HeartRateHourStore and keeps only its y values, while
            // the other types go through CalorieCalculator.
            HashMap<String, String> mMap = HeartRateHourStore.getInstance()
                    .getYearlyHeartRateChart(NumberUtil.parseInt(now_date), String.valueOf(session.getUid()), session.getBluetoothDeviceId());
            // If the store's map has no heart_data_y entry, null is stored under the aerobic key.
            dataMap.put(HeartType.HEART_HAVE_OXYGEN.toString(), mMap.get("heart_data_y"));
        }
        if (mHeartType == HeartType.HEART_NO_OXYGEN) {
            // Each calorie branch differs only in its HeartType and log text. It loads that type's
            // yearly rows, turns them into chart text with CalorieCalculator in SPORT_CALORIE mode
            // for TYPE_YEAR, logs the text and stores it under the type's name.
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getYearlyChartData("TAG_DATE_YEAR", now_date, HeartType.HEART_NO_OXYGEN);
            // imperial is passed straight to CalorieCalculator; it comes from the "target_yingzhi"
            // preference read in BottomHeartTask.
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_YEAR, imperial);
            Logs.logPint("8888", "year--无氧运动:" + calorie_value);
            dataMap.put(HeartType.HEART_NO_OXYGEN.toString(), calorie_value);
        }

        if (mHeartType == HeartType.HEART_FAT_BURNING) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getYearlyChartData("TAG_DATE_YEAR", now_date, HeartType.HEART_FAT_BURNING);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_YEAR, imperial);
            Logs.logPint("8888", "year--脂肪燃烧:" + calorie_value);
            dataMap.put(HeartType.HEART_FAT_BURNING.toString(), calorie_value);
        }

        if (mHeartType == HeartType.HEART_EXERCISE) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getYearlyChartData("TAG_DATE_YEAR", now_date, HeartType.HEART_EXERCISE);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_YEAR, imperial);
            Logs.logPint("8888", "year--心肺锻炼:" + calorie_value);
            dataMap.put(HeartType.HEART_EXERCISE.toString(), calorie_value);
        }
        if (mHeartType == HeartType.HEART_WARNING) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getYearlyChartData("TAG_DATE_YEAR", now_date, HeartType.HEART_WARNING);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_YEAR, imperial);
            Logs.logPint("8888", "year--心率示警:" + calorie_value);
            dataMap.put(HeartType.HEART_WARNING.toString(), calorie_value);
        }
        return dataMap;
    }


    /**
     * Returns two JSON array strings in matching order: index 0 holds the keys and index 1 their
     * values. Keys are ordered by EntryKeyComparator, so every key must have numeric parts around
     * a colon. Example: keys "10:5" and "9:30" give ["9:30","10:5"]. An empty map gives "[]" and
     * "[]".
     */
    private String[] sortEntriesToArrays(HashMap<String, Object> mMap) {
        JSONArray mScaleArr = new JSONArray();
        JSONArray mValueArr = new JSONArray();
        List<Map.Entry<String, Object>> mlist = new ArrayList<>(mMap.entrySet());
        // HashMap iteration order is not time order, so the entries are copied to a list and
        // sorted before the arrays are built.
        Collections.sort(mlist, new EntryKeyComparator(this));
        for (Map.Entry<String, Object> entry : mlist) {
            mScaleArr.put(entry.getKey());
            mValueArr.put(entry.getValue());
        }
        return new String[]{mScaleArr.toString(), mValueArr.toString()};
    }


    /**
     * Same contract as getYearData; the month is looked up in the request's YEAR, or the current
     * year when the request has none.
     */
    final HashMap<String, String> getMonthData(String now_date, final Session session, final boolean imperial, HeartType mHeartType) {
        HashMap<String, String> mHashMap = new HashMap<>();
        // The notification's object must be a HashMap for this cast to succeed.
        int now_year = NumberUtil.toInt(String.valueOf(((HashMap<?, ?>) notification.getObj()).get("YEAR")), DateUtil2.getField(System.currentTimeMillis(), Calendar.YEAR));
        String data_tag_key = "TAG_DATE_MONTH";

        if (mHeartType == HeartType.HEART_HAVE_OXYGEN) {
            // The month is parsed from now_date with parseInt and paired with the resolved year.
            HashMap<String, String> mMap = HeartRateHourStore.getInstance().getMonthlyHeartRateChart(now_year, NumberUtil.parseInt(now_date), String.valueOf(session.getUid()), session.getBluetoothDeviceId());
            // The month result is a two-element JSON array of strings: the x-series text first,
            // then the y-series text. The chart JSON therefore arrives nested as string values.
            JSONArray mJson = new JSONArray();
            mJson.put(mMap.get("heart_data_x"));
            mJson.put(mMap.get("heart_data_y"));
            mHashMap.put(HeartType.HEART_HAVE_OXYGEN.toString(), mJson.toString());
        }
        if (mHeartType == HeartType.HEART_NO_OXYGEN) {
            // The calorie branches pass the year as text and now_date unchanged, under the
            // TAG_DATE_MONTH tag.
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getMonthlyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_NO_OXYGEN);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_MONTH, imperial);
            Logs.logPint("8888", "month--无氧运动:" + calorie_value);
            mHashMap.put(HeartType.HEART_NO_OXYGEN.toString(), calorie_value);
        }
        if (mHeartType == HeartType.HEART_FAT_BURNING) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getMonthlyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_FAT_BURNING);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_MONTH, imperial);
            Logs.logPint("8888", "month--脂肪燃烧:" + calorie_value);
            mHashMap.put(HeartType.HEART_FAT_BURNING.toString(), calorie_value);
        }
        if (mHeartType == HeartType.HEART_EXERCISE) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getMonthlyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_EXERCISE);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_MONTH, imperial);
            Logs.logPint("8888", "month--心肺锻炼:" + calorie_value);
            mHashMap.put(HeartType.HEART_EXERCISE.toString(), calorie_value);
        }
        if (mHeartType == HeartType.HEART_WARNING) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getMonthlyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_WARNING);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_MONTH, imperial);
            Logs.logPint("8888", "month--心率示警:" + calorie_value);
            mHashMap.put(HeartType.HEART_WARNING.toString(), calorie_value);
        }
        return mHashMap;
    }

    /**
     * now_date is read as a week number of the request's YEAR (or this year); text that is not a
     * number becomes week 0.
     */
    final HashMap<String, String> getWeekData(String now_date, final Session session, final boolean imperial, HeartType mHeartType) {
        HashMap<String, String> mHashMap = new HashMap<>();
        int now_year = NumberUtil.toInt(String.valueOf(((HashMap<?, ?>) notification.getObj()).get("YEAR")), DateUtil2.getField(System.currentTimeMillis(), Calendar.YEAR));
        String data_tag_key = "TAG_DATE_WEEK";
        // The numeric week is used only by the aerobic branch. The calorie branches pass now_date
        // as text.
        int _week = NumberUtil.toInt(now_date, 0);
        if (mHeartType == HeartType.HEART_HAVE_OXYGEN) {
            HashMap<String, String> mMap = HeartRateHourStore.getInstance().getWeeklyHeartRateChart(now_year, _week, String.valueOf(session.getUid()), session.getBluetoothDeviceId());
            // Only the y series is kept for the week, as in the year view.
            mHashMap.put(HeartType.HEART_HAVE_OXYGEN.toString(), mMap.get("heart_data_y"));
        }
        if (mHeartType == HeartType.HEART_NO_OXYGEN) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getWeeklyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_NO_OXYGEN);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_WEEK, imperial);
            Logs.logPint("8888", "week--无氧运动:" + calorie_value);
            mHashMap.put(HeartType.HEART_NO_OXYGEN.toString(), calorie_value);
        }
        if (mHeartType == HeartType.HEART_FAT_BURNING) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getWeeklyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_FAT_BURNING);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_WEEK, imperial);
            Logs.logPint("8888", "week--脂肪燃烧:" + calorie_value);
            mHashMap.put(HeartType.HEART_FAT_BURNING.toString(), calorie_value);
        }
        if (mHeartType == HeartType.HEART_EXERCISE) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getWeeklyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_EXERCISE);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_WEEK, imperial);
            Logs.logPint("8888", "week--心肺锻炼:" + calorie_value);
            mHashMap.put(HeartType.HEART_EXERCISE.toString(), calorie_value);
        }
        if (mHeartType == HeartType.HEART_WARNING) {
            ArrayList<HashMap<String, Object>> mCaloriesList = HeartRateStore.getInstance().getWeeklyChartData(data_tag_key, String.valueOf(now_year), now_date, HeartType.HEART_WARNING);
            String calorie_value = new CalorieCalculator(mCaloriesList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.TYPE_WEEK, imperial);
            Logs.logPint("8888", "week--心率示警:" + calorie_value);
            mHashMap.put(HeartType.HEART_WARNING.toString(), calorie_value);
        }
        return mHashMap;
    }


    /**
     * now_date is parsed as a long, and text that is not a number becomes 0. mHeartType is not
     * read, so the result always has exactly one entry, under HEART_HAVE_OXYGEN.
     */
    final HashMap<String, String> getDayData(final String now_date, final Session session, final boolean imperial, HeartType mHeartType) {
        HashMap<String, String> mHashMap = new HashMap<>();
        // The day view always loads the aerobic heart-rate curve, whatever type is requested.
        HashMap<String, Object> heart_mMap = HeartRateHourStore.getInstance().getDailyHeartRateMap(NumberUtil.toLong(now_date, 0L), String.valueOf(session.getUid()), session.getBluetoothDeviceId(), HeartType.HEART_HAVE_OXYGEN);
        // Index 0 holds the time keys in sorted order, and index 1 holds their values in the same
        // order.
        String scaleSrc = sortEntriesToArrays(heart_mMap)[0];
        String valueArr = sortEntriesToArrays(heart_mMap)[1];
        JSONArray mArray = new JSONArray();
        mArray.put(scaleSrc);
        mArray.put(valueArr);
        // This stores the same two-string JSON array shape that getMonthData produces for the
        // aerobic type.
        mHashMap.put(HeartType.HEART_HAVE_OXYGEN.toString(), mArray.toString());
        return mHashMap;
    }


    /**
     * obj is null when the task failed or the date key was not recognised, and it is passed on
     * unchanged.
     */
    @Override
    public void handleCompleted(Object obj) {
        // Seconds, as a double, since BottomHeartTask stamped startTime.
        Logs.logPint("8888", "心率数据消耗的时间:" + (System.currentTimeMillis() - startTime) / 1000d);
        // The reply is addressed with the original notification's mediator name.
        addComplexResult(new Notification("RES_GET_BOTTOM_HEART", notification
                .getMediatorName(), obj));
    }
}
