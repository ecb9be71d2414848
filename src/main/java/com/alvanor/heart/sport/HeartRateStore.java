/*
 * Computes heart-rate zone statistics from tb_v3_heart_rate_data for the current session's user
 * and device: summed zone durations, a completion value scaled per zone, and chart points of
 * average heart rate. The weekly, monthly and yearly chart methods each pass a grouping query to
 * queryChartPoints, which runs one average query per grouped row. Each HeartType selects one
 * column pair, r1 to r5, for Hr and Time. Failures are printed and replaced by a default result.
 */
package com.alvanor.heart.sport;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3HeartRateModel;
import com.alvanor.heart.util.DataSyncHelper;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.HeartType;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;

public class HeartRateStore {
    private static HeartRateStore instance = null;

    private HeartRateStore() {
    }

    public static HeartRateStore getInstance() {
        if (instance == null) {
            instance = new HeartRateStore();
        }
        return instance;
    }

    /**
     * Expects args as filter type, grouping SQL and HeartType, in that order. For each grouped row
     * it averages the zone's heart-rate column over that row's date, or over its year and month in
     * the year view, skipping zero readings, and adds a point with y_point as the average and
     * x_point as a label chosen by filter type. An exception stops the loop, but the points
     * already collected are still returned.
     */
    private ArrayList<HashMap<String, Object>> queryChartPoints(Object... args) {
        ArrayList<HashMap<String, Object>> pointList = new ArrayList<>();
        Session session = ZeronerMyApplication.getInstance().getSession();
        try {
            String filterType = args[0].toString();
            HeartType heartType = (HeartType) args[2];
            String groupSql = args[1].toString();

            // One row per date (or per month for the year view)
            List<DbModel> groupRows = getDb().findDbModelListBySQL(groupSql);
            for (DbModel row : groupRows) {
                HashMap<String, Object> point = new HashMap<>();
                long dateVal = row.getLong("date");

                String sql = "";
                // The five branches differ only in the averaged column, r1Hr to r5Hr; the avg call
                // and the not in(0) filter must name the same column so zero readings are left out
                // of the average.
                if (heartType == HeartType.HEART_HAVE_OXYGEN) {
                    // The year view groups by month, so the average is filtered by the row's year
                    // and month rather than by date.
                    String col = filterType.equals("TAG_DATE_YEAR") ? "year*100+month" : "date";
                    String val = filterType.equals("TAG_DATE_YEAR")
                            ? String.valueOf(row.getInt("year") * 100 + row.getInt("month")) : String.valueOf(dateVal);
                    sql = "SELECT *,avg(r1Hr) AS totalNum FROM tb_v3_heart_rate_data WHERE  " + col + "=" + val +
                            " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() +
                            "' and r1Hr not in(0)";
                } else if (heartType == HeartType.HEART_NO_OXYGEN) {
                    String col = filterType.equals("TAG_DATE_YEAR") ? "year*100+month" : "date";
                    String val = filterType.equals("TAG_DATE_YEAR")
                            ? String.valueOf(row.getInt("year") * 100 + row.getInt("month")) : String.valueOf(dateVal);
                    sql = "SELECT *,avg(r2Hr) AS totalNum FROM tb_v3_heart_rate_data WHERE  " + col + "=" + val +
                            " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() +
                            "' and r2Hr not in(0)";
                } else if (heartType == HeartType.HEART_FAT_BURNING) {
                    String col = filterType.equals("TAG_DATE_YEAR") ? "year*100+month" : "date";
                    String val = filterType.equals("TAG_DATE_YEAR")
                            ? String.valueOf(row.getInt("year") * 100 + row.getInt("month")) : String.valueOf(dateVal);
                    sql = "SELECT *,avg(r3Hr) AS totalNum FROM tb_v3_heart_rate_data WHERE  " + col + "=" + val +
                            " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() +
                            "' and r3Hr not in(0)";
                } else if (heartType == HeartType.HEART_EXERCISE) {
                    String col = filterType.equals("TAG_DATE_YEAR") ? "year*100+month" : "date";
                    String val = filterType.equals("TAG_DATE_YEAR")
                            ? String.valueOf(row.getInt("year") * 100 + row.getInt("month")) : String.valueOf(dateVal);
                    sql = "SELECT *,avg(r4Hr) AS totalNum FROM tb_v3_heart_rate_data WHERE  " + col + "=" + val +
                            " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() +
                            "' and r4Hr not in(0)";
                } else if (heartType == HeartType.HEART_WARNING) {
                    String col = filterType.equals("TAG_DATE_YEAR") ? "year*100+month" : "date";
                    String val = filterType.equals("TAG_DATE_YEAR")
                            ? String.valueOf(row.getInt("year") * 100 + row.getInt("month")) : String.valueOf(dateVal);
                    sql = "SELECT *,avg(r5Hr) AS totalNum FROM tb_v3_heart_rate_data WHERE  " + col + "=" + val +
                            " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() +
                            "' and r5Hr not in(0)";
                }

                DbModel avgRow = getDb().findDbModelBySQL(sql);
                // A point is added only when the average query returns a row; a filter type other
                // than month, week or year adds it without an x_point.
                if (avgRow != null) {
                    point.put("y_point", avgRow.getDouble("totalNum"));
                    // Month view labels by the row's day column, week view by the weekday label
                    // derived from the date, year view by the month column.
                    if (filterType.equals("TAG_DATE_MONTH")) {
                        point.put("x_point", row.getString("day"));
                    } else if (filterType.equals("TAG_DATE_WEEK")) {
                        point.put("x_point", DateUtil2.getWeekDayLabel(String.valueOf(dateVal)));
                    } else if (filterType.equals("TAG_DATE_YEAR")) {
                        point.put("x_point", row.getString("month"));
                    }
                    pointList.add(point);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointList;
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getDb();
    }

    /**
     * Returns a per-zone multiplier times the number of days with any time in that zone: 180 for
     * HAVE_OXYGEN, 120 for NO_OXYGEN, 60 for FAT_BURNING, 30 for EXERCISE and WARNING, 0 for any
     * other type. The day view returns the multiplier alone. Returns 100 when the database is
     * unavailable or a query fails.
     */
    public int getCompletionPercent(String filterType, String dateVal, HeartType heartType) {
        try {
            if (getDb() != null) {
                int maxPercent = 30;
                String durationCol = "";
                Session session = ZeronerMyApplication.getInstance().getSession();
                int currentYear = DateUtil2.getField(System.currentTimeMillis(), Calendar.YEAR);

                if (heartType == HeartType.HEART_HAVE_OXYGEN) {
                    maxPercent = 180;
                    durationCol = "r1Time";
                } else if (heartType == HeartType.HEART_NO_OXYGEN) {
                    maxPercent = 120;
                    durationCol = "r2Time";
                } else if (heartType == HeartType.HEART_FAT_BURNING) {
                    maxPercent = 60;
                    durationCol = "r3Time";
                } else if (heartType == HeartType.HEART_EXERCISE) {
                    durationCol = "r4Time";
                } else if (heartType == HeartType.HEART_WARNING) {
                    durationCol = "r5Time";
                } else {
                    maxPercent = 0;
                }

                String sql = "";
                if (filterType.equals("TAG_DATE_DAY")) {
                    return maxPercent;
                } else if (filterType.equals("TAG_DATE_WEEK")) {
                    // The inner query sums the zone's time per date and the outer one counts dates
                    // whose sum is above zero; with three such days in the week and FAT_BURNING
                    // the result is 3 * 60 = 180. Week and month are matched within the current
                    // year, not a year passed in.
                    sql = "select count(*) as num from (select sum(" + durationCol + ") as time from tb_v3_heart_rate_data where week=" + dateVal + " and year=" + currentYear + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' group by date) as tb where tb.time > 0";
                } else if (filterType.equals("TAG_DATE_MONTH")) {
                    sql = "select count(*) as num from (select sum(" + durationCol + ") as time from tb_v3_heart_rate_data where month=" + dateVal + " and year=" + currentYear + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' group by date) as tb where tb.time > 0";
                } else if (filterType.equals("TAG_DATE_YEAR")) {
                    // The year view ignores dateVal and always counts days of the current year.
                    sql = "select count(*) as num from (select sum(" + durationCol + ") as time from tb_v3_heart_rate_data where year=" + currentYear + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' group by date) as tb where tb.time > 0";
                }

                DbModel result = getDb().findDbModelBySQL(sql);
                double hitDays = result != null ? result.getDouble("num") : 0.0;
                return (int) (hitDays * maxPercent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }

    /**
     * Groups the week's rows by date, giving one chart point per day in date order.
     */
    public ArrayList<HashMap<String, Object>> getWeeklyChartData(String filterType, String year, String week, HeartType heartType) {
        ArrayList<HashMap<String, Object>> pointList = null;
        Session session = ZeronerMyApplication.getInstance().getSession();
        try {
            pointList = queryChartPoints(
                    filterType,
                    "SELECT * FROM tb_v3_heart_rate_data WHERE year=" + year + " AND week=" + week + " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' GROUP BY date ORDER BY date",
                    heartType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointList;
    }

    public void saveHeartRate(TbV3HeartRateModel model) {
        try {
            // Sync runs only after the save returns; a failing save skips it.
            getDb().save(model);
            DataSyncHelper.sync(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the zone's duration column, ignoring zero rows, over a day, week, month or year of the
     * current user and device. Week and month are taken within the current year, while the year
     * view uses dateVal itself as the year. The sum is truncated to int, and 0 comes back when no
     * row matches, the database is unavailable or a query fails.
     */
    public int getTotalDuration(String filterType, String dateVal, HeartType heartType) {
        try {
            if (getDb() != null) {
                String durationCol = "";
                Session session = ZeronerMyApplication.getInstance().getSession();
                int currentYear = DateUtil2.getField(System.currentTimeMillis(), Calendar.YEAR);

                if (heartType == HeartType.HEART_HAVE_OXYGEN) {
                    durationCol = "r1Time";
                } else if (heartType == HeartType.HEART_NO_OXYGEN) {
                    durationCol = "r2Time";
                } else if (heartType == HeartType.HEART_FAT_BURNING) {
                    durationCol = "r3Time";
                } else if (heartType == HeartType.HEART_EXERCISE) {
                    durationCol = "r4Time";
                } else if (heartType == HeartType.HEART_WARNING) {
                    durationCol = "r5Time";
                }

                String sql = "";
                if (filterType.equals("TAG_DATE_DAY")) {
                    // End of the current hour in minutes: at 14:20 the hour is 14, so the bound is
                    // 15 * 60 = 900.
                    int currentMinutes = (DateUtil2.getField(System.currentTimeMillis(), Calendar.HOUR_OF_DAY) + 1) * 60;
                    String todayStr = DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd");
                    // Both dates are compared as yyyyMMdd integers; a today string that cannot be
                    // parsed becomes 0.
                    int todayInt = NumberUtil.toInt(todayStr, 0);
                    int requestedInt = NumberUtil.parseInt(dateVal);

                    // 判断是今天还是历史数据
                    boolean isToday = todayInt == requestedInt;

                    if (isToday) {
                        // For today only rows whose startTime is at or before that bound are
                        // summed.
                        sql = "select sum(" + durationCol + ") as num from tb_v3_heart_rate_data where date=" + dateVal + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' and startTime<=" + currentMinutes + " and " + durationCol + " not in(0)";
                    } else {
                        // 历史数据不加时间限制
                        sql = "select sum(" + durationCol + ") as num from tb_v3_heart_rate_data where date=" + dateVal + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' and " + durationCol + " not in(0)";
                    }
                } else if (filterType.equals("TAG_DATE_WEEK")) {
                    sql = "select sum(" + durationCol + ") as num from tb_v3_heart_rate_data where week=" + dateVal + " and year=" + currentYear + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' and " + durationCol + " not in(0)";
                } else if (filterType.equals("TAG_DATE_MONTH")) {
                    sql = "select sum(" + durationCol + ") as num from tb_v3_heart_rate_data where month=" + dateVal + " and year=" + currentYear + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' and " + durationCol + " not in(0)";
                } else if (filterType.equals("TAG_DATE_YEAR")) {
                    sql = "select sum(" + durationCol + ") as num from tb_v3_heart_rate_data where year=" + dateVal + " and uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' and " + durationCol + " not in(0)";
                }

                DbModel result = getDb().findDbModelBySQL(sql);
                return (int) (result != null ? result.getDouble("num") : 0.0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Groups the month's rows by date, giving one chart point per day in date order.
     */
    public ArrayList<HashMap<String, Object>> getMonthlyChartData(String filterType, String year, String month, HeartType heartType) {
        ArrayList<HashMap<String, Object>> pointList = null;
        Session session = ZeronerMyApplication.getInstance().getSession();
        try {
            pointList = queryChartPoints(
                    filterType,
                    "SELECT * FROM tb_v3_heart_rate_data WHERE year=" + year + " AND month=" + month + " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' GROUP BY date ORDER BY date",
                    heartType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointList;
    }

    /**
     * Groups the year's rows by month, one point per month; queryChartPoints then averages each by
     * year*100+month.
     */
    public ArrayList<HashMap<String, Object>> getYearlyChartData(String filterType, String year, HeartType heartType) {
        ArrayList<HashMap<String, Object>> pointList = null;
        Session session = ZeronerMyApplication.getInstance().getSession();
        try {
            pointList = queryChartPoints(
                    filterType,
                    "SELECT * FROM tb_v3_heart_rate_data WHERE year=" + year + " AND uid='" + session.getUid() + "' AND bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' GROUP BY month ORDER BY month",
                    heartType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointList;
    }
}
