package com.alvanor.heart.sport;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.ToIntFunction;

/**
 * Sleep figures of the session's user and band, from the stored segments (TB_v3_sleep_data, whose
 * javadoc gives the rows). A night is the segments of one date in time order; it lasts from the
 * first start to the last end. Stages: 1 awake, 3 deep, 4 light. A period is a tag and a value:
 * TAG_DATE_DAY a yyyyMMdd day, TAG_DATE_WEEK any yyyyMMdd day of its Monday-to-Sunday week,
 * TAG_DATE_MONTH the month 1-12 of the year given, TAG_DATE_YEAR the year. A period's figures are
 * minutes averaged over its nights, 0 when it has none.
 */
public class DayStatsManager {
    private static DayStatsManager instance;

    private DayStatsManager() {
    }

    public static DayStatsManager getInstance() {
        if (instance == null) {
            instance = new DayStatsManager();
        }
        return instance;
    }

    /** The night of a day: {DURING, START_TIME, END_TIME (minutes of the day)}, all Integer. */
    public HashMap<String, Object> getDaySleep(String tag, long date) {
        // For a single day the year argument is not used, so any int will do.
        List<Night> nights = nights(tag, date, (int) date);
        // A day with no segments gives 0 for all three values.
        Night night = nights.isEmpty() ? new Night(date) : nights.get(0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("DURING", night.during());
        map.put("START_TIME", night.start());
        map.put("END_TIME", night.end());
        return map;
    }

    /** Minutes in a stage, for a day or a year (whose value is the year). */
    public int getSleepDuration(String tag, long date, int stage) {
        return getSleepDurationInYear(tag, date, (int) date, stage);
    }

    public int getSleepDurationInYear(String tag, long date, int year, final int stage) {
        return average(nights(tag, date, year), night -> night.stage(stage));
    }

    /** Minutes from falling asleep to getting up, for a day or a year (whose value is the year). */
    public int getTotalSleep(String tag, long date) {
        return getTotalSleepInYear(tag, date, (int) date);
    }

    public int getTotalSleepInYear(String tag, long date, int year) {
        return average(nights(tag, date, year), Night::during);
    }

    /** The minute of the day the nights end; type 2 (the night's end) is the only one asked. */
    public int getSleepTime(String tag, long date, int type) {
        return getSleepTimeInYear(tag, date, (int) date, type);
    }

    public int getSleepTimeInYear(String tag, long date, int year, int type) {
        // type is not read; every call averages the nights' end minutes.
        return average(nights(tag, date, year), Night::end);
    }

    /**
     * The night's segments as {type: stage, offset: minutes from the night's start to the
     * segment's end}; every stage is listed (callers pass 3 as the last argument).
     */
    public List<HashMap<String, Integer>> getSleepCurve(String tag, long date, int stage) {
        List<HashMap<String, Integer>> curve = new ArrayList<>();
        for (Night night : nights(tag, date, (int) date)) {
            for (TB_v3_sleep_data segment : night.segments) {
                HashMap<String, Integer> point = new HashMap<>();
                point.put("type", segment.getSleepType());
                // If the night starts at 1380 (23:00, so -60) and a segment ends at 01:30 (90),
                // the offset is 150.
                point.put("offset", to(segment) - from(night.segments.get(0)));
                curve.add(point);
            }
        }
        return curve;
    }

    /**
     * Chart points of a week or month, a point per night: x_point the weekday label ("1" is
     * Monday) or the day of the month, y_point the night's minutes.
     */
    public ArrayList<HashMap<String, Object>> getSleepList(String tag, long date, int year) {
        ArrayList<HashMap<String, Object>> points = new ArrayList<>();
        for (Night night : nights(tag, date, year)) {
            HashMap<String, Object> point = new HashMap<>();
            point.put("x_point", "TAG_DATE_WEEK".equals(tag)
                    ? DateUtil2.getWeekDayLabel(String.valueOf(night.date)) : String.valueOf(night.date % 100));
            point.put("y_point", night.during());
            points.add(point);
        }
        return points;
    }

    /** The longest and shortest night of the period: {Long, Short}. */
    public Map<String, Integer> getLongShortSleep(String tag, long date, int year) {
        int longest = 0;
        int shortest = 0;
        for (Night night : nights(tag, date, year)) {
            longest = Math.max(longest, night.during());
            // 0 means "not set yet", so a night of 0 minutes is replaced by the next one and only
            // stays when every night is 0.
            shortest = shortest == 0 ? night.during() : Math.min(shortest, night.during());
        }
        Map<String, Integer> map = new HashMap<>();
        map.put("Long", longest);
        map.put("Short", shortest);
        return map;
    }

    /** Minutes of each awake segment of the night of a yyyyMMdd day. */
    public List<Integer> getWakeList(String date) {
        List<Integer> wakes = new ArrayList<>();
        for (Night night : nights("TAG_DATE_DAY", NumberUtil.toLong(date, 0L), 0)) {
            for (TB_v3_sleep_data segment : night.segments) {
                if (segment.getSleepType() == TB_v3_sleep_data.AWAKE) {
                    wakes.add(length(segment));
                }
            }
        }
        return wakes;
    }

    /**
     * A night's score, 0-100, from {deep, light, wakeList}: up to 60 for sleep (deep and light) up
     * to 8 hours, up to 30 for deep sleep up to a quarter of it, 10 less 2 per awakening.
     */
    public int getSleepScore(HashMap<String, Object> map) {
        int deep = ((Number) map.get("deep")).intValue();
        int asleep = deep + ((Number) map.get("light")).intValue();
        // Guards the divisions below; a night with no deep or light sleep scores 0.
        if (asleep == 0) {
            return 0;
        }
        // Only the number of awakenings counts, not how long they last.
        int wakes = ((List<?>) map.get("wakeList")).size();
        // Deep 120 and light 300 with 2 wakes gives 52 + min(30, 34) + 6 = 88.
        return 60 * Math.min(asleep, 480) / 480 + Math.min(30, 120 * deep / asleep) + Math.max(0, 10 - 2 * wakes);
    }

    /** The period's nights in date order. */
    private List<Night> nights(String tag, long value, int year) {
        long from;
        long to;
        if ("TAG_DATE_DAY".equals(tag)) {
            from = value;
            to = value;
        } else if ("TAG_DATE_WEEK".equals(tag)) {
            from = Long.parseLong(DateUtil2.toDateValue(DateUtil2.getWeekStart(String.valueOf(value))));
            to = Long.parseLong(DateUtil2.getWeekEndDate(String.valueOf(value)));
        } else if ("TAG_DATE_MONTH".equals(tag)) {
            from = year * 10000L + value * 100 + 1;
            // Dates are yyyyMMdd numbers, and no valid date lies between a month's last day and
            // day 31. For March 2024 the range 20240301 to 20240331 is exactly the month.
            to = from + 30;
        } else {
            from = year * 10000L + 101;
            to = year * 10000L + 1231;
        }
        Session session = ZeronerMyApplication.getInstance().getSession();
        String uid = String.valueOf(session.getUid());
        // The TreeMap keeps nights in ascending date order.
        TreeMap<Long, Night> nights = new TreeMap<>();
        for (TB_v3_sleep_data row : ZeronerMyApplication.getInstance().getDb().findAllByWhere(TB_v3_sleep_data.class,
                "date between ? and ? and uid = ? and ifnull(bluetoothDeviceId, '') = ?",
                String.valueOf(from), String.valueOf(to), uid, NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""))) {
            if (!nights.containsKey(row.getDate())) {
                nights.put(row.getDate(), new Night(row.getDate()));
            }
            nights.get(row.getDate()).segments.add(row);
        }
        for (Night night : nights.values()) {
            // Sorting by from() puts evening starts (negative) before those after midnight;
            // sorting by raw start time would put 23:00 after 01:00.
            night.segments.sort((a, b) -> from(a) - from(b));
        }
        return new ArrayList<>(nights.values());
    }

    private static int average(List<Night> nights, ToIntFunction<Night> figure) {
        int sum = 0;
        for (Night night : nights) {
            sum += figure.applyAsInt(night);
        }
        // Integer division truncates the average; with no nights the result is 0, not a division
        // by zero.
        return nights.isEmpty() ? 0 : sum / nights.size();
    }

    /** A segment's start in minutes from the night's midnight; the evening before counts below 0. */
    private static int from(TB_v3_sleep_data segment) {
        // 1380 (23:00) gives -60; 90 (01:30) stays 90.
        return segment.getStartTime() >= 720 ? segment.getStartTime() - 1440 : segment.getStartTime();
    }

    private static int to(TB_v3_sleep_data segment) {
        return from(segment) + length(segment);
    }

    private static int length(TB_v3_sleep_data segment) {
        // Adding 1440 handles segments that cross midnight: start 1380 and end 60 gives 120. Equal
        // start and end gives 0.
        return (segment.getEndTime() - segment.getStartTime() + 1440) % 1440;
    }

    /** The segments of one date, in time order. */
    private static class Night {
        final long date;
        final List<TB_v3_sleep_data> segments = new ArrayList<>();

        Night(long date) {
            this.date = date;
        }

        int start() {
            // start() and end() return raw minutes of the day, not from() values.
            return segments.isEmpty() ? 0 : segments.get(0).getStartTime();
        }

        int end() {
            return segments.isEmpty() ? 0 : segments.get(segments.size() - 1).getEndTime();
        }

        int during() {
            // A first start of 1380 (-60) and a last end of 420 gives 480 minutes.
            return segments.isEmpty() ? 0 : to(segments.get(segments.size() - 1)) - from(segments.get(0));
        }

        int stage(int stage) {
            int minutes = 0;
            for (TB_v3_sleep_data segment : segments) {
                minutes += segment.getSleepType() == stage ? length(segment) : 0;
            }
            return minutes;
        }
    }
}
