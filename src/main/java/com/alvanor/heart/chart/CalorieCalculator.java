package com.alvanor.heart.chart;

import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Lays chart points ({x_point, y_point: a Number}) out as one value per slot of a day, week, month
 * or year; points in the same slot are added and empty slots are 0. The callers' calc and chart
 * CalorieCalculator are this one class.
 */
public class CalorieCalculator {
    /** A day: 24 slots, x_point the hour 0-23. */
    public static final int DEFAULT_MODE = 0;
    /** A week: 7 slots, x_point "1" (Monday) to "7" (Sunday), as DateUtil2.getWeekDayLabel gives. */
    public static final int TYPE_WEEK = 1;
    /** A month: 31 slots, x_point the day 1-31. */
    public static final int TYPE_MONTH = 2;
    /** A year: 12 slots, x_point the month 1-12. */
    public static final int TYPE_YEAR = 3;

    /**
     * This is indexed by mode, so the mode constants must stay 0-3 in this order.
     */
    private static final int[] SLOTS = {24, 7, 31, 12};

    private final ArrayList<HashMap<String, Object>> points;
    private final SportType sportType;

    public CalorieCalculator(ArrayList<HashMap<String, Object>> points, SportType sportType) {
        this.points = points;
        this.sportType = sportType;
    }

    /**
     * The slot values as JSON array text, e.g. "[0,95,0,0,0,0,0]" for a week with 95 on Tuesday.
     * With imperial set, distances are turned into miles (NumberUtil.toImperial).
     */
    public String getChartData(int mode, boolean imperial) {
        double[] values = new double[SLOTS[mode]];
        for (HashMap<String, Object> point : points) {
            // Day hours start at 0, other periods at 1: week x_point "2" goes to slot 1. A value
            // outside the slots throws.
            int slot = Integer.parseInt(String.valueOf(point.get("x_point"))) - (mode == DEFAULT_MODE ? 0 : 1);
            double value = ((Number) point.get("y_point")).doubleValue();
            if (imperial && sportType == SportType.SPORT_DISTANCE) {
                // Each point is converted before it is added, through a string round trip.
                value = Double.parseDouble(NumberUtil.toImperial(String.valueOf(value)));
            }
            values[slot] += value;
        }
        // The values are boxed into a list for the JSONArray constructor.
        List<Double> list = new ArrayList<>();
        for (double value : values) {
            list.add(value);
        }
        return new JSONArray(list).toString();
    }
}
