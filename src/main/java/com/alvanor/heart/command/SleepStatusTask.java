/*
 * Builds a sleep summary for a day, week, month or year and writes it into the request map, which
 * it then returns. The day branch gathers the total, stage durations, bed and rise times, a sleep
 * curve and a score from DayStatsManager. The week, month and year branches gather totals and
 * derive START_TIME with SleepStatusCmd.minutesBetween. Each result is stored as a string.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.sport.DayStatsManager;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.interf.INotification;

class SleepStatusTask implements ComplexCmd.OnRunInNewThread<Object> {
    final SleepStatusCmd cmd;
    /**
     * The request map is read from and written to through this notification's object, not the run
     * parameter.
     */
    final INotification notification;

    SleepStatusTask(SleepStatusCmd sleepStatusCmd, INotification notification) {
        cmd = sleepStatusCmd;
        this.notification = notification;
    }

    @Override
    public Object run(Object param) {
        long startMillis = System.currentTimeMillis();
        HashMap<String, Object> dataMap = (HashMap<String, Object>) notification.getObj();
        // Every counter starts at 0, so a map without "key", or with an unrecognised tag, comes
        // back with every value set to "0".
        int DURING = 0, DURING_DEEP_SLEEP_TIME = 0, DURING_LIGHT_SLEEP_TIME = 0, WAKE_SUM = 0, POINT = 0, START_TIME = 0, END_TIME = 0;
        List<HashMap<String, Integer>> asleep_list = new ArrayList<HashMap<String, Integer>>();
        if (dataMap.containsKey("key")) {
            String data_tag = (String) dataMap.get("key");
            String data_value = (String) dataMap.get("data_value");

            switch (data_tag) {
                //天
                case "TAG_DATE_DAY":

                    // data_value is parsed as a long, and text that is not a number becomes 0. The
                    // returned map is expected to hold DURING, START_TIME and END_TIME, since each
                    // is converted with toString.
                    HashMap<String, Object> mMap = DayStatsManager.getInstance().getDaySleep(data_tag, NumberUtil.toLong(data_value, 0L));
                    DURING = NumberUtil.toInt(mMap.get("DURING").toString(), 0);
                    DURING_LIGHT_SLEEP_TIME = DayStatsManager.getInstance().getSleepDuration(data_tag, NumberUtil.toLong(data_value, 0L), TB_v3_sleep_data.LIGHT);
                    DURING_DEEP_SLEEP_TIME = DayStatsManager.getInstance().getSleepDuration(data_tag, NumberUtil.toLong(data_value, 0L), TB_v3_sleep_data.DEEP);
                    START_TIME = NumberUtil.toInt(mMap.get("START_TIME").toString(), 0);
                    END_TIME = NumberUtil.toInt(mMap.get("END_TIME").toString(), 0);
                    asleep_list = DayStatsManager.getInstance().getSleepCurve("TAG_DATE_DAY", NumberUtil.toLong(data_value, 0L), 3);


                    // map1 collects the inputs that getSleepScore reads: bed and rise times, deep
                    // and light minutes, the total and the wake list.
                    HashMap<String, Object> map1 = new HashMap<>();
                    map1.put("to", START_TIME);
                    map1.put("up", END_TIME);
                    map1.put("deep", DURING_DEEP_SLEEP_TIME);
                    map1.put("light", DURING_LIGHT_SLEEP_TIME);
                    map1.put("total", DURING);
                    map1.put("wakeList", DayStatsManager.getInstance().getWakeList(data_value));

                    // The scorer is called only when there was some sleep. A total of 0 leaves
                    // POINT at 0.
                    POINT = (DURING == 0) ? 0 : DayStatsManager.getInstance().getSleepScore(map1);
                    // Only the day branch adds the y_point curve list to the map.
                    dataMap.put("y_point", asleep_list);
                    break;
                //周，月
                case "TAG_DATE_WEEK":
                case "TAG_DATE_MONTH":
                    //开始时间互换为结束时间的数值
                    int year = DateUtil2.getField(System.currentTimeMillis(), Calendar.YEAR);
                    DURING = DayStatsManager.getInstance().getTotalSleepInYear(data_tag, NumberUtil.toLong(data_value, 0L), year);
                    DURING_LIGHT_SLEEP_TIME = DayStatsManager.getInstance().getSleepDurationInYear(data_tag, NumberUtil.toLong(data_value, 0L), year, TB_v3_sleep_data.LIGHT);
                    DURING_DEEP_SLEEP_TIME = DayStatsManager.getInstance().getSleepDurationInYear(data_tag, NumberUtil.toLong(data_value, 0L), year, TB_v3_sleep_data.DEEP);

                    // START_TIME briefly holds the total, then minutesBetween(total, END_TIME)
                    // replaces it. Example: a total of 480 and END_TIME 420 give -60, which
                    // becomes 1440 - 60 = 1380.
                    START_TIME = DURING;
                    END_TIME = DayStatsManager.getInstance().getSleepTimeInYear(data_tag, NumberUtil.toLong(data_value, 0L), year, 2);
                    START_TIME = cmd.minutesBetween(START_TIME, END_TIME);

                    break;
                //年
                case "TAG_DATE_YEAR":
                    // The year branch uses the calls that are not scoped to a year, passing
                    // data_value as a long.
                    DURING = DayStatsManager.getInstance().getTotalSleep(data_tag, NumberUtil.toLong(data_value, 0L));
                    DURING_LIGHT_SLEEP_TIME = DayStatsManager.getInstance().getSleepDuration(data_tag, NumberUtil.toLong(data_value, 0L), TB_v3_sleep_data.LIGHT);
                    DURING_DEEP_SLEEP_TIME = DayStatsManager.getInstance().getSleepDuration(data_tag, NumberUtil.toLong(data_value, 0L), TB_v3_sleep_data.DEEP);
                    START_TIME = DURING;
                    END_TIME = DayStatsManager.getInstance().getSleepTime(data_tag, NumberUtil.toLong(data_value, 0L), 2);
                    START_TIME = cmd.minutesBetween(START_TIME, END_TIME);
                    break;
            }
            // Awake time is what is left of the total after deep and light sleep, and 0 when the
            // stages add up to more than the total.
            WAKE_SUM = Math.max(0, DURING - DURING_DEEP_SLEEP_TIME - DURING_LIGHT_SLEEP_TIME);
        }
        // The total is stored under DEEPLIGHT. Each value is stored as text through
        // String.valueOf.
        dataMap.put("DEEPLIGHT", String.valueOf(DURING));
        dataMap.put("DURING_DEEP_SLEEP_TIME", String.valueOf(DURING_DEEP_SLEEP_TIME));
        dataMap.put("DURING_LIGHT_SLEEP_TIME", String.valueOf(DURING_LIGHT_SLEEP_TIME));
        dataMap.put("START_TIME", String.valueOf(START_TIME));
        dataMap.put("END_TIME", String.valueOf(END_TIME));
        dataMap.put("WAKE", String.valueOf(WAKE_SUM));
        dataMap.put("POINT", String.valueOf(POINT));
        // Elapsed seconds are printed to standard output.
        System.out.println("获取睡眠消耗的时间:" + (System.currentTimeMillis() - startMillis) / 1000d);
        return dataMap;
    }
}
