/*
 * Reads and writes per-day sport totals in tb_v3_sport_total_data through the application's
 * FinalDb, and derives chart points, period sums, streaks and averages from them. The chart
 * methods build a SELECT for a month, week or year and pass it to appendChartPoints, which turns
 * each row into a map with x_point and y_point. The period totals methods pass their SELECT to
 * fillTotals, which adds steps, distance, calories and activity time into a summary map, and
 * getTotalsByPeriod picks between those methods by tag. Most queries keep only rows with sportType
 * 1. saveTotal and updateTotal write a row and then upload it through DataSyncHelper.
 */
package com.alvanor.heart.sport;

import android.util.Log;

import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.DataSyncHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;

/**
 * 运动总量数据
 */
public class SportTotalManager {
    /**
     * Single shared instance, created lazily by getInstance; no other state is kept between calls.
     */
    private static SportTotalManager instance;

    private SportTotalManager() {
    }

    public static SportTotalManager getInstance() {
        if (instance == null)
            instance = new SportTotalManager();
        return instance;
    }

    /**
     * Runs sql and appends one point per row to points. y_point comes from a column chosen by
     * sportType, and SPORT_TIME always reads activity_time. For the other types under
     * TAG_DATE_YEAR, the summed column total is read instead of the per-day column, because
     * getYearChart groups rows by month. x_point is the day column for a month, a weekday label
     * built from the row's date for a week, and the month column for a year. An unmatched type
     * leaves y_point unset, but the point is still added. A failure stops adding points without
     * clearing those already added.
     */
    private void appendChartPoints(String sql, SportType sportType, ArrayList<HashMap<String, Object>> points, String dateType) {
        try {
            System.out.println(sql);
            List<DbModel> ls = getDb().findDbModelListBySQL(sql);

            for (DbModel model : ls) {
                HashMap<String, Object> point = new HashMap<String, Object>();

                if (sportType == SportType.SPORT_TIME) {
                    point.put("y_point", model.getInt("activity_time"));
                } else if (sportType == SportType.SPORT_STEPS) {
                    if (dateType.equals("TAG_DATE_YEAR"))
                        point.put("y_point", model.getDouble("total"));
                    else
                        point.put("y_point", model.getDouble("sportSteps"));
                } else if (sportType == SportType.SPORT_CALORIE) {
                    if (dateType.equals("TAG_DATE_YEAR"))
                        point.put("y_point", model.getDouble("total"));
                    else
                        point.put("y_point", model.getDouble("sportCalories"));
                } else if (sportType == SportType.SPORT_DISTANCE) {
                    if (dateType.equals("TAG_DATE_YEAR"))
                        point.put("y_point", model.getDouble("total"));
                    else
                        point.put("y_point", model.getDouble("sportDistances"));
                } else if (sportType == SportType.SPORT_SLEEP_TIME) {
                    // The sleep value is divided by 60, so 450 becomes 7.5, before
                    // NumberUtil.roundValue is applied.
                    double hours = dateType.equals("TAG_DATE_YEAR") ? model.getDouble("total") : model.getDouble("sleepTime");

                    hours /= 60d;

                    point.put("y_point", NumberUtil.roundValue((float) hours, 0.0d));
                }

                String date = model.getString("date");

                if (dateType.equals("TAG_DATE_MONTH"))
                    point.put("x_point", model.getString("day"));
                else if (dateType.equals("TAG_DATE_WEEK"))
                    point.put("x_point", DateUtil2.getWeekDayLabel(date));
                else if (dateType.equals("TAG_DATE_YEAR"))
                    point.put("x_point", model.getString("month"));

                points.add(point);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sums sportSteps, sportDistances, sportCalories and activity_time over every row of sql and
     * stores them under TOTAL_STEP, TOTAL_DISTANCE, TOTAL_CAL and TOTAL_TIME. For example, rows of
     * 3000 and 5000 steps give TOTAL_STEP 8000.0. The keys are written only after the loop, so an
     * empty result stores four zeros, while a failure leaves summary without them.
     */
    private void fillTotals(String sql, HashMap<String, Double> summary) {
        try {
            List<DbModel> ls = getDb().findDbModelListBySQL(sql);
            Iterator<DbModel> iterator = ls.iterator();
            double totalSteps = 0, totalDistance = 0, totalCalorie = 0, totalTime = 0;

            while (iterator.hasNext()) {
                DbModel m = iterator.next();

                double steps = m.getDouble("sportSteps");
                double distance = m.getDouble("sportDistances");
                double calories = m.getDouble("sportCalories");
                double time = m.getDouble("activity_time");

                totalSteps += steps;
                totalDistance += distance;
                totalCalorie += calories;
                totalTime += time;
            }

            summary.put("TOTAL_DISTANCE", totalDistance);
            summary.put("TOTAL_STEP", totalSteps);
            summary.put("TOTAL_CAL", totalCalorie);
            summary.put("TOTAL_TIME", totalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getDb();
    }

    /**
     * 查询当前用户睡眠的平均值
     */
    public double getAverageDuring(int uid, String bluetoothDeviceId) {
        try {
            if (getDb() == null) return 0;
            // Gives one row per date from the sleep table. Each date is then handed to
            // DayStatsManager.getDaySleep, and its DURING value is used rather than any column of
            // the row.
            String sql =
                    "select * from " +
                            "tb_v3_sleep_data " +
                            "where uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' GROUP BY date";//GROUP BY date (GROUP BY:根据一个或多个列对结果集进行的分组）
            if (NumberUtil.isEmpty(sql)) return 0;
            List<DbModel> ls = getDb().findDbModelListBySQL(sql);

            if (ls == null)
                return 0;

            int total = 0;
            int c = 0;

            if (ls.size() > 0) {
                Iterator<DbModel> iterator = ls.iterator();
                while (iterator.hasNext()) {
                    DbModel m = iterator.next();
                    HashMap<String, Object> datas =
                            DayStatsManager.getInstance().getDaySleep("TAG_DATE_DAY", m.getLong("date"));

                    // Every day's DURING is added to total, but only nonzero days are counted in
                    // c, so the average skips days without sleep: 420, 0 and 480 give 900 / 2 =
                    // 450. A DURING that is not an integer throws, and the method returns 0.
                    total += Integer.parseInt(String.valueOf(datas.get("DURING")));

                    if (Integer.parseInt(String.valueOf(datas.get("DURING"))) != 0)
                        c++;
                }
            }

            return c > 0 ? (double) total / c : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取运动总量：步数为今日值，热量、距离为累计值
     */
    public double getTodayTotal(int uid, String bluetoothDeviceId, SportType sportTypeVo) {
        Calendar mCal = Calendar.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        mCal.setTimeInMillis(currentTimeMillis);

        int mMonth = mCal.get(Calendar.MONTH) + 1;
        int mDay = mCal.get(Calendar.DAY_OF_MONTH);
        // Today's date is formatted as yyyyMMdd with month and day zero-padded, so month 3 and day
        // 5 become 03 and 05. Only the steps query uses it.
        String date = mCal.get(Calendar.YEAR) + "" + (mMonth < 10 ? "0" + mMonth : mMonth) + (mDay < 10 ? "0" + mDay : mDay);
        Log.d("sportlog", "getTotalDistance: " + date);

        try {
            if (getDb() == null) return 0;

            String sql = "";
            // Distance and calories are summed over all sportType 1 rows of the user and device
            // with no date filter, while steps reads the single row for today. Each query names
            // its result sumTotalData, which is parsed below with 0 as the default.
            if (sportTypeVo == SportType.SPORT_DISTANCE) {
                sql = "SELECT sportDistances,sum(sportDistances) as  sumTotalData from " +
                        "tb_v3_sport_total_data " +
                        "where uid='" + String.valueOf(uid) + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1";
            } else if (sportTypeVo == SportType.SPORT_CALORIE) {
                sql =
                        "SELECT sportCalories,sum(sportCalories) as  sumTotalData from " +
                                "tb_v3_sport_total_data " +
                                "where uid='" + String.valueOf(uid) + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1";
            } else if (sportTypeVo == SportType.SPORT_STEPS) {
                sql =
                        "SELECT sportSteps as sumTotalData from " +
                                "tb_v3_sport_total_data " +
                                "where uid='" + String.valueOf(uid) + "' and sportType=1 and bluetoothDeviceId='" + bluetoothDeviceId + "'  and date= " + date;
            }

            if (getDb() != null) {
                DbModel dbModel = getDb().findDbModelBySQL(sql);
                if (dbModel != null) {
                    return NumberUtil.parseDouble(dbModel.getString("sumTotalData"), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 查询当前用户最长连续达到指定数目步数的天数
     */
    public int getLongestStreakDays(int month, int year, int uid, int steps, String bluetoothDeviceId) {
        int longestDays = 0;

        try {
            if (getDb() == null)
                return 0;

            int currentDays = 0;
            // Rows are read newest first, so the walk below runs back in time and compares each
            // row's date with the day before the previous row's date.
            String sql = "select * from " +
                    "tb_v3_sport_total_data " +
                    "where uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "'and sportType=1 order by date desc";//desc 逆序排列

            List<DbModel> dbModels = getDb().findDbModelListBySQL(sql);

            for (int i = 0; dbModels != null && i < dbModels.size(); i++) {

                DbModel model = dbModels.get(i);
                int steps2 = model.getInt("sportSteps");

                if (i == 0) {
                    if (steps2 >= steps) {
                        currentDays++;

                        if (currentDays > longestDays)
                            longestDays = currentDays;
                    } else
                        currentDays = 0;
                } else {
                    long prevDate = dbModels.get(i - 1).getLong("date");
                    long thisDate = model.getLong("date");

                    // A row at or above steps continues the streak only if its date is exactly the
                    // day before the previous row's date, as given by DateUtil2.getPreviousDay. A
                    // gap restarts the streak at 1, and a row below steps resets it to 0. For
                    // example, with steps 10000 and consecutive days, newest first, of 12000,
                    // 11000, 9000 and 13000, the counts run 1, 2, 0, 1, so the result is 2.
                    if (steps2 >= steps) {
                        String prevDateS = DateUtil2.getPreviousDay(prevDate + "");

                        if (prevDateS.equals(thisDate + ""))
                            currentDays++;
                        else currentDays = 1;

                        if (currentDays > longestDays)
                            longestDays = currentDays;
                    } else currentDays = 0;
                }

            }

            return longestDays;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 查询大于某个值的天数
     */
    public int countDaysOverSteps(int uid, int steps, String bluetoothDeviceId) {

        try {
            if (getDb() == null) return 0;

            int count = 0;

            // Counts rows with sportSteps strictly above steps for the user and device, with no
            // sportType filter, so rows of every sportType are counted. A day exactly at steps is
            // not counted.
            String sql =
                    "SELECT count(*) as num from " +
                            "tb_v3_sport_total_data " +
                            "where uid='" + String.valueOf(uid) + "' and sportSteps>" + steps + " and bluetoothDeviceId='" + bluetoothDeviceId + "'";

            DbModel m = getDb().findDbModelBySQL(sql);

            if (m != null) {
                count = m.getInt("num");
                return count;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the first row matching date, sportType, device and uid, or null. This method has no
     * try, so a failing query reaches the caller.
     */
    public TbV3SportTotalModel findTotalByDateAndType(long date, int sportType, String uid, String bluetoothDeviceId) {
        List<TbV3SportTotalModel> ls;
        if (getDb() != null) {
            ls = getDb().findAllByWhere(TbV3SportTotalModel.class,
                    " date=" + date + " and sportType=" + sportType + " and bluetoothDeviceId='" + bluetoothDeviceId + "' and uid='" + uid + "'");
            if (ls != null && ls.size() > 0)
                return ls.get(0);
        }
        return null;
    }

    /**
     * Loads every row of the date for the user and device, drops those whose sportType is not 1,
     * and returns the first one left or null.
     */
    public TbV3SportTotalModel findTotalByDate(long date, String uid, String bluetoothDeviceId) {
        List<TbV3SportTotalModel> ls;
        if (getDb() != null) {
            ls = getDb().findAllByWhere(TbV3SportTotalModel.class,
                    " date=" + date + " and  bluetoothDeviceId='" + bluetoothDeviceId + "' and uid='" + uid + "'");

            if (ls != null && ls.size() > 0) {
                // 从后往前删除，避免删除后跳过下一条
                for (int i = ls.size() - 1; i >= 0; i--) {
                    if (ls.get(i).getSportType() != 1) {
                        ls.remove(i);
                    }
                }
                return ls.size() == 0 ? null : ls.get(0);
            }
        }

        return null;
    }

    public ArrayList<HashMap<String, Object>> getYearChart(String year, SportType vo, String uid, String bluetoothDeviceId) {

        ArrayList<HashMap<String, Object>> pts = new ArrayList<HashMap<String, Object>>();

        try {
            if (getDb() == null) return pts;

            String sql = "";

            // Each query groups the year's sportType 1 rows by month in ascending order, so
            // appendChartPoints gets one row per month, with that month's sum as total and its
            // month column as the x value.
            if (vo == SportType.SPORT_SLEEP_TIME) {
                // sleep
                sql =
                        "SELECT *,sum(sleepTime) as total" + " FROM " + "tb_v3_sport_total_data" +
                                " WHERE year=" + year + " and uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1 GROUP BY month ORDER BY month asc";
            } else if (vo == SportType.SPORT_STEPS) {
                // steps
                sql =
                        "SELECT *,sum(sportSteps) as total" +
                                " FROM " + "tb_v3_sport_total_data" + " WHERE year=" + year + " and uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1 GROUP BY month ORDER BY month asc";
            } else if (vo == SportType.SPORT_CALORIE) {
                // calories
                sql =
                        "SELECT *,sum(sportCalories) as total" +
                                " FROM " + "tb_v3_sport_total_data" + " WHERE year=" + year + " and uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1 GROUP BY month ORDER BY month asc";
            }

            appendChartPoints(sql, vo, pts, "TAG_DATE_YEAR");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pts;
    }

    public ArrayList<HashMap<String, Object>> getWeekChart(String year, String week, SportType vo, String uid, String bluetoothDeviceId) {
        ArrayList<HashMap<String, Object>> pts = new ArrayList<HashMap<String, Object>>();

        try {
            // week is the first date of the range and DateUtil2.getWeekEndDate(week) the last,
            // both inclusive, compared with the numeric date column. Rows come in date order, so
            // the weekday labels run in order.
            String sql =
                    "SELECT * FROM " + "tb_v3_sport_total_data" + " WHERE sportType = 1 and date>=" + week + " and date<=" + DateUtil2.getWeekEndDate(week) + " and uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' ORDER BY date ASC";
            appendChartPoints(sql, vo, pts, "TAG_DATE_WEEK");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pts;
    }

    /**
     * for whole year
     */
    public HashMap<String, Double> getYearTotals(String year, String uid, String bluetoothDeviceId) {
        HashMap<String, Double> summary = new HashMap<String, Double>();

        try {
            // Sums every sportType 1 row whose year column matches; an empty map comes back if the
            // query throws.
            String sql = "SELECT * FROM " + "tb_v3_sport_total_data" + " WHERE year=" + year + " and uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1 ORDER BY date ASC";
            fillTotals(sql, summary);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return summary;
    }

    /**
     * for weekly
     */
    public HashMap<String, Double> getWeekTotals(String year, String week, String uid, String bluetoothDeviceId) {
        HashMap<String, Double> summary = new HashMap<String, Double>();

        try {
            // Uses the same date range as getWeekChart, summed by fillTotals rather than charted.
            String sql = "SELECT * FROM " + "tb_v3_sport_total_data" + " WHERE date>=" + week + " and date<=" + DateUtil2.getWeekEndDate(week) + " and uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1 ORDER BY date ASC";
            fillTotals(sql, summary);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return summary;
    }

    /**
     * params[0] is the period tag (TAG_DATE_WEEK, TAG_DATE_MONTH or TAG_DATE_YEAR),
     * the rest are passed to the matching totals query
     */
    public HashMap<String, Double> getTotalsByPeriod(Object... params) {
        try {
            // Expected layouts: a week takes year, week, uid and device; a month takes year,
            // month, uid and device; a year takes year, uid and device. An unknown tag returns
            // null, and too few params throw inside the try and also return null.
            if (params[0].toString().equals("TAG_DATE_WEEK")) {
                return SportTotalManager.getInstance().getWeekTotals(
                        params[1].toString(),
                        params[2].toString(),
                        params[3].toString(),
                        params[4].toString());
            } else if (params[0].toString().equals("TAG_DATE_MONTH")) {
                return getMonthTotals(
                        params[1].toString(),
                        params[2].toString(),
                        params[3].toString(),
                        params[4].toString());
            } else if (params[0].toString().equals("TAG_DATE_YEAR")) {
                return getYearTotals(
                        params[1].toString(),
                        params[2].toString(),
                        params[3].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The row is saved before the upload, so a failed save skips the upload as well.
     */
    public void saveTotal(TbV3SportTotalModel jobData) {
        try {
            if (getDb() == null) return;

            getDb().save(jobData);

            //上传
            DataSyncHelper.uploadSportTotal(jobData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates every row matching date, sportType, uid and device with jobData. It then writes
     * date, uid and device onto jobData, so the uploaded object carries the keys the row was found
     * by; sportType is not set on it.
     */
    public void updateTotal(TbV3SportTotalModel jobData, long date, int sportType, String uid, String bluetoothDeviceId) {
        try {
            if (getDb() == null) return;

            getDb().update(jobData,
                    " date=" + date + " and sportType=" + sportType + " and uid='" + uid + "' and " +
                            "bluetoothDeviceId='" + bluetoothDeviceId + "'");
            jobData.setDate(date);
            jobData.setUid(uid);
            jobData.setBluetoothDeviceId(bluetoothDeviceId);

            //上传
            DataSyncHelper.uploadSportTotal(jobData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询当天热量
     * - 传递要查询的uid及mac地址)
     */
    public double getDayCalories(long date, String uid, String bluetoothDeviceId) {
        // Returns the calories of the first row for the date, whatever its sportType, or 0 when
        // there is none or no database. There is no try, so a failing query reaches the caller.
        List<TbV3SportTotalModel> ls;
        if (getDb() == null) return 0;
        ls = getDb().findAllByWhere(TbV3SportTotalModel.class,
                " date=" + date + " and  bluetoothDeviceId='" + bluetoothDeviceId + "' and uid='" + uid + "'");
        if (ls != null && ls.size() > 0 && ls.get(0) != null) return ls.get(0).getSportCalories();
        return 0;
    }

    /**
     * 查询月运动走势图--显示月中天的运动量
     */
    public ArrayList<HashMap<String, Object>> getMonthChart(String year, String month, SportType vo, String uid, String bluetoothDeviceId) {
        ArrayList<HashMap<String, Object>> pts = new ArrayList<HashMap<String, Object>>();

        try {
            if (getDb() == null) return pts;
            // Selects one row per day of the given month and year for sportType 1, in date order;
            // appendChartPoints takes each x value from the day column.
            String sql = "SELECT * FROM " + "tb_v3_sport_total_data" + " WHERE sportType = 1 and month =" + month + " AND year=" + year + " " + "AND uid='" + uid + "' AND bluetoothDeviceId='" + bluetoothDeviceId + "' " + "ORDER BY date asc";
            appendChartPoints(sql, vo, pts, "TAG_DATE_MONTH");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pts;
    }

    /**
     * for monthly
     * for getting steps/calories/distance
     */
    public HashMap<String, Double> getMonthTotals(String year, String month, String uid, String bluetoothDeviceId) {
        HashMap<String, Double> summary = new HashMap<String, Double>();

        try {
            // Uses the same period selection as getMonthChart, summed by fillTotals; the summary
            // stays empty if the query throws.
            String sql = "SELECT * FROM tb_v3_sport_total_data WHERE month=" + month + " and year=" + year + " and uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' and sportType=1 ORDER BY date ASC";
            fillTotals(sql, summary);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return summary;
    }
}
