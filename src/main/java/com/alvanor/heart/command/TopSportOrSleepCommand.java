/*
 * Builds sleep chart data for week and month views on a worker thread. excute runs
 * TopSportOrSleepRunner with the notification's object, and handleCompleted posts its result as
 * RES_GET_TOP_SPORT_OR_SLEEP_DATA to the requesting mediator. The runner calls back into
 * minutesDiff, getMonthSleepPoints and getChartJson, which read per-day sleep figures from
 * DayStatsManager. getChartJson returns the chart's y values as JSON from CalorieCalculator, and
 * getMonthSleepPoints scores each day of a month.
 */
package com.alvanor.heart.command;

import android.util.Log;

import com.alvanor.heart.chart.CalorieCalculator;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.sport.DayStatsManager;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class TopSportOrSleepCommand extends ComplexCmd {
	private INotification notification;

	// minutes from start to end, wrapping around midnight
	final int minutesDiff(int start, int end) {
		int diff = end - start;
		try {
			if (diff < 0) {
				// A negative difference wraps by one day: start 1380 and end 420 give -960, then
				// 1440 - 960 = 480.
				diff = 1440 - Math.abs(diff);
			}
		} catch (Exception e) {
			diff = 0;
			e.printStackTrace();
		}
		return diff;
	}

	/**
	 * Only TAG_DATE_WEEK uses the week layout. Every other dateType, day and year included, builds
	 * the month layout from getSleepList.
	 */
	public String getChartJson(String dateType, String dateValue, int year) {
		String chartJson = "";
		Session session = ZeronerMyApplication.getInstance().getSession();
		// Reads the target_yingzhi flag stored under the device id and passes it to
		// CalorieCalculator along with the sleep list.
		boolean isShowYingZhi = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(),
				session.getBluetoothDeviceId(),
				"target_yingzhi");
		if (dateType.equals("TAG_DATE_WEEK")) {
			ArrayList<HashMap<String, Object>> arraylist2 = DayStatsManager.getInstance()
					.getSleepList(dateType, NumberUtil.toLong(dateValue, 0L), year);
			CalorieCalculator calorieCalculator = new CalorieCalculator(
					arraylist2, SportType.SPORT_SLEEP_TIME);
			chartJson = calorieCalculator.getChartData(
					CalorieCalculator.TYPE_WEEK, isShowYingZhi);
		} else {
			ArrayList<HashMap<String, Object>> arraylist1 = DayStatsManager
					.getInstance().getSleepList(dateType, NumberUtil.toLong(dateValue, 0L), year);
			CalorieCalculator calorieCalculator = new CalorieCalculator(
					arraylist1, SportType.SPORT_SLEEP_TIME);
			Log.d("beautiful", ": ssss" + arraylist1);
			chartJson = calorieCalculator.getChartData(
					CalorieCalculator.TYPE_MONTH, isShowYingZhi);
		}
		return chartJson;
	}

	/**
	 * Returns one sleep score per day of the month for TAG_DATE_MONTH, or null for any other
	 * dateType. dateValue is the month number as text.
	 */
	public float[] getMonthSleepPoints(String dateType, String dateValue,
			int year) {
		float[] pointArr = null;
		if (dateType.equals("TAG_DATE_MONTH")) {
			HashMap<String, Object> resultMap2;
			String monthStr;
			// The month is passed to getDaysOfMonth minus one, and the array length follows the
			// count it returns.
			int days = DateUtil2.getDaysOfMonth(year,
					Integer.parseInt(dateValue) - 1);
			pointArr = new float[days];
			for (int i = 0; i < days; i++) {
				// Day and month are zero-padded into a yyyyMMdd key: month "3" and day 5 become
				// the year, then "03", then "05".
				String dayStr = i + 1 < 10 ? "0" + (i + 1) : String
						.valueOf(i + 1);
				monthStr = Integer.parseInt(dateValue) < 10 ? "0" + dateValue
						: dateValue;
				String yearStr = year + monthStr + dayStr;
				resultMap2 = DayStatsManager.getInstance().getDaySleep("TAG_DATE_DAY",
						NumberUtil.toLong(yearStr, 0L));
				// DURING, START_TIME and END_TIME must be present in the day map, because toString
				// on a missing entry throws and aborts the whole month.
				int during = NumberUtil.toInt(resultMap2.get("DURING")
						.toString(), 0);
				int lightSleepTime = DayStatsManager.getInstance().getSleepDuration("TAG_DATE_DAY",
						NumberUtil.toLong(yearStr, 0L), TB_v3_sleep_data.LIGHT);
				int deepSleepTime = DayStatsManager.getInstance().getSleepDuration("TAG_DATE_DAY",
						NumberUtil.toLong(yearStr, 0L), TB_v3_sleep_data.DEEP);
				int x = NumberUtil.toInt(resultMap2.get("START_TIME")
						.toString(), 0);
				int y = NumberUtil.toInt(resultMap2.get("END_TIME")
						.toString(), 0);
				HashMap<String, Object> sleepMap = new HashMap<>();
				sleepMap.put("to", x);
				sleepMap.put("up", y);
				sleepMap.put("deep", deepSleepTime);
				sleepMap.put("light", lightSleepTime);
				sleepMap.put("total", during);
				sleepMap.put("wakeList", DayStatsManager.getInstance().getWakeList(yearStr));
				// A day with no sleep scores 0 without calling getSleepScore. Otherwise the score
				// uses the to, up, deep, light and total values and the day's wake list.
				float score = during == 0 ? 0 : DayStatsManager.getInstance()
						.getSleepScore(sleepMap);
				pointArr[i] = score;
			}
		}
		return pointArr;
	}

	@Override
	public void excute(INotification notification) {
		this.notification = notification;
		doRunNewThread(notification.getObj(),
				new TopSportOrSleepRunner(this));
	}

	@Override
	public void handleCompleted(Object obj) {
		addComplexResult(new Notification("RES_GET_TOP_SPORT_OR_SLEEP_DATA", notification.getMediatorName(), obj));

	}
}
