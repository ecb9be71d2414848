/*
 * Gathers the sleep figures for the top panel on a worker thread and returns them in one map. The
 * input must be a HashMap holding key (the date type), data_value and an Integer YEAR; null or any
 * other object yields an empty map. Week and month requests get total, light, deep and wake
 * figures, long and short counts and a time pair from DayStatsManager. Every type gets the month
 * scores and chart values from TopSportOrSleepCommand. Map values are strings, except POINT and
 * y_point, which are float arrays.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.sport.DayStatsManager;
import com.alvanor.heart.util.NumberUtil;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.json.JSONArray;

class TopSportOrSleepRunner implements ComplexCmd.OnRunInNewThread<Object> {
    final TopSportOrSleepCommand command;

    TopSportOrSleepRunner(TopSportOrSleepCommand command) {
        this.command = command;
    }

    @Override
    public Object run(Object data) {
        // Any exception is printed and the map is returned as filled so far. Every put comes after
        // the chart parsing, so a failure anywhere yields an empty map.
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        int totalSleep = 0;
        int lightSleep = 0;
        int deepSleep = 0;
        int wakeTime = 0;
        int longSleep = 0;
        int shortSleep = 0;
        int start = 0;
        int end = 0;
        float[] pointArr = null;
        String pointStr = "";

        try {
            if (data != null) {
                if (data instanceof HashMap) {
                    HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
                    String dateType = dataMap.get("key")
                            .toString();
                    String dateValue = dataMap.get("data_value")
                            .toString();
                    // The cast unboxes YEAR, so a missing entry throws and a non-Integer value
                    // fails the cast.
                    int year = (int) dataMap.get("YEAR");

                    if (dateType.equals("TAG_DATE_WEEK") || dateType.equals("TAG_DATE_MONTH")) {

                        totalSleep = DayStatsManager.getInstance().getTotalSleepInYear(dateType,
                                NumberUtil.toLong(dateValue, 0L), year);
                        lightSleep = DayStatsManager.getInstance().getSleepDurationInYear(dateType,
                                NumberUtil.toLong(dateValue, 0L), year, TB_v3_sleep_data.LIGHT);
                        deepSleep = DayStatsManager.getInstance().getSleepDurationInYear(dateType,
                                NumberUtil.toLong(dateValue, 0L), year, TB_v3_sleep_data.DEEP);
                        wakeTime = DayStatsManager.getInstance().getSleepTimeInYear(dateType,
                                NumberUtil.toLong(dateValue, 0L), year, 2);
                        // START_TIME is the wrap-around minute difference from the total sleep
                        // figure to the wake value, and END_TIME is the wake value itself. For
                        // example, 400 and 360 give 1440 - 40 = 1400.
                        int d = this.command.minutesDiff(totalSleep, wakeTime);
                        Map<String, Integer> longShort = DayStatsManager.getInstance().getLongShortSleep(dateType,
                                NumberUtil.toLong(dateValue, 0L), year);
                        // Long and Short go through String.valueOf, so a null entry becomes "null"
                        // and parseInt throws, which empties the result.
                        if (longShort != null) {
                            longSleep = Integer
                                    .parseInt(String.valueOf(longShort.get("Long")));
                            shortSleep = Integer
                                    .parseInt(String.valueOf(longShort.get("Short")));
                        }
                        start = d;
                        end = wakeTime;
                    }

                    // POINT is null outside TAG_DATE_MONTH, and for types other than week and
                    // month the sleep figures stay 0.
                    pointArr = this.command.getMonthSleepPoints(dateType, dateValue, year);
                    String chartJsonStr = this.command.getChartJson(dateType, dateValue, year);
                    // The chart JSON must be an array of numbers. It becomes int values and then
                    // floats for y_point.
                    JSONArray yPointJsonArr = new JSONArray(chartJsonStr);
                    int[] chartScoreArr = NumberUtil.toIntArray(yPointJsonArr);
                    float[] chartScoreFloatArr = NumberUtil.toFloatArray(chartScoreArr);
                    resultMap.put("POINT", pointArr);
                    // x_point is always an empty string and WAKE always "0".
                    resultMap.put("x_point", pointStr);
                    resultMap.put("y_point", chartScoreFloatArr);
                    resultMap.put("DEEPLIGHT", String.valueOf(totalSleep));
                    resultMap.put("DURING_DEEP_SLEEP_TIME", String.valueOf(deepSleep));
                    resultMap.put("DURING_LIGHT_SLEEP_TIME", String.valueOf(lightSleep));
                    resultMap.put("START_TIME", String.valueOf(start));
                    resultMap.put("END_TIME", String.valueOf(end));
                    resultMap.put("WAKE", "0");
                    resultMap.put("LONG", String.valueOf(longSleep));
                    resultMap.put("SHORT", String.valueOf(shortSleep));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
