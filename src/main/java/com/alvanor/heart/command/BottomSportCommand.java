/*
 * Computes and persists daily sport totals, and builds the summary maps shown for a day, week,
 * month or year. excute hands the notification's object to a BottomSportRunner on a worker thread,
 * and handleCompleted posts whatever that run returns to the requesting mediator as
 * RES_GET_BOTTOM_SPORT_DATA. queryTotalData reads stored totals rows of sport type 1 or adds up
 * chart points. fillDayTotals sums a day's chart data, returns the sums and writes them as that
 * day's type-1 totals row through buildTotalModel. Every query is scoped by the current session's
 * uid and Bluetooth device id.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.sport.DayStatsManager;
import com.alvanor.heart.sport.SportDataManager;
import com.alvanor.heart.sport.SportTotalManager;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class BottomSportCommand extends ComplexCmd {
	/**
	 * Kept by excute so that handleCompleted, which runs later, can address the reply to the same
	 * mediator.
	 */
	private INotification notification;
	/**
	 * Reference point for the elapsed time that handleCompleted logs.
	 */
	long startTime = 0L;
	/**
	 * Year as a decimal string. queryTotalData parses it before splitting week, month and year
	 * queries, so it must hold a parsable integer before any of those run.
	 */
	String year;

	/**
	 * Builds a type-1 totals row for the yyyyMMdd key from the passed sums. It adds the week, date
	 * parts and date of the day's stored sport row and the day's sleep duration (DURING). If no
	 * sport row exists for the key, or any step throws, the model comes back blank or half filled
	 * rather than null, so callers always get an object to save.
	 */
	private TbV3SportTotalModel buildTotalModel(Session session, String key,
			final int calories, final int distances, final int steps,
			final int time) {
		TbV3SportTotalModel model = new TbV3SportTotalModel();
		try {
			TbV3SportModel sportModel = SportDataManager.getInstance()
					.findSportByDate(key);
			if (sportModel != null) {

				// Sleep data is read only after a sport row is found. DURING must be present,
				// since toString on a missing entry throws and stops the filling partway.
				HashMap<String, Object> resultMap = DayStatsManager.getInstance()
						.getDaySleep("TAG_DATE_DAY", NumberUtil.toLong(key, 0L));
				model.setUid(String.valueOf(session.getUid()));
				model.setBluetoothDeviceId(session.getBluetoothDeviceId());
				// The aggregate step and calorie totals and the time window are zeroed. The day's
				// figures go into the sport* fields and the activity time.
				model.setTotalCalories(0.0);
				model.setTotalSteps(0.0);
				model.setEnd_time(0);
				model.setStart_time(0);
				model.setSportType(1);
				model.setWeek(sportModel.getWeek());
				model.setSportCalories(calories);
				model.setSportDistances(distances);
				model.setSportSteps(steps);
				model.setActivity_time(time);
				model.setYear(sportModel.getYear());
				model.setMonth(sportModel.getMonth());
				model.setDay(sportModel.getDay());
				model.setSleepTime(NumberUtil.toInt(resultMap.get("DURING")
						.toString(), 0));
				model.setCount(0);
				model.setDate(sportModel.getDate());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * Returns a TbV3SportTotalModel for TAG_DATE_DAY, or null when none is stored. Returns a
	 * HashMap of totals for week, month and year, and null for any other dateType.
	 */
	Object queryTotalData(String dateType, String dateValue) {
		Object obj = null;
		Session session = ZeronerMyApplication.getInstance().getSession();
		if (dateType.equals("TAG_DATE_DAY")) {
			TbV3SportTotalModel totalModel = SportTotalManager
					.getInstance().findTotalByDateAndType(
							NumberUtil.toLong(dateValue, 0L),
							1,
							String.valueOf(session.getUid()),
							session.getBluetoothDeviceId());

			obj = totalModel;
			if (obj != null) {
				int time = SportDataManager.getInstance().getTotalActivity(
						NumberUtil.toLong(dateValue, 0L),
						String.valueOf(session.getUid()),
						session.getBluetoothDeviceId());
				// The stored activity time is only ever raised. A segment total of 95 against a
				// stored 80 rewrites the row with 95, while a smaller or equal value leaves it
				// untouched.
				if (time > totalModel.getActivity_time()) {
					totalModel.setActivity_time(time);
					SportTotalManager.getInstance().updateTotal(
							totalModel,
							NumberUtil.toLong(dateValue, 0L),
							1,
							String.valueOf(session.getUid()),
							session.getBluetoothDeviceId());
				}

			}
		} else if (dateType.equals("TAG_DATE_WEEK")
				|| dateType.equals("TAG_DATE_MONTH")
				|| dateType.equals("TAG_DATE_YEAR")) {

			int year = Integer.parseInt(this.year);

			if (dateType.equals("TAG_DATE_WEEK") || dateType.equals("TAG_DATE_MONTH")) {
				HashMap<String, Double> resultMap = SportTotalManager
						.getInstance().getTotalsByPeriod(
								new Object[] { dateType, String.valueOf(year),
										dateValue,
										String.valueOf(session.getUid()),
										session.getBluetoothDeviceId() });
				
				obj = new HashMap<String, Object>();
				// A missing period result yields zeros, so the caller always finds both keys.
				if (resultMap != null) {
					((HashMap<String, Object>) obj).put("TOTAL_DISTANCE",
							resultMap.get("TOTAL_DISTANCE"));
					((HashMap<String, Object>) obj).put("TOTAL_CAL",
							resultMap.get("TOTAL_CAL"));
				} else {
					((HashMap<String, Object>) obj)
							.put("TOTAL_DISTANCE", 0.0D);
					((HashMap<String, Object>) obj).put("TOTAL_CAL", 0.0D);
				}

				if (dateType.equals("TAG_DATE_WEEK")) {

					ArrayList<HashMap<String, Object>> points = SportTotalManager
							.getInstance().getWeekChart(
									String.valueOf(year),
									dateValue,
									SportType.SPORT_STEPS,
									String.valueOf(session.getUid()),
									session.getBluetoothDeviceId());
					// Week chart points are cast directly, so y_point must be a Double for steps
					// and an Integer for time. Any other boxed type throws ClassCastException.
					double step = 0.0D;
					for (int i = 0; i < points.size(); i++) {
						step = step
								+ ((Double) points
										.get(i).get("y_point")).doubleValue();
					}
					((HashMap<String, Object>) obj).put("TOTAL_STEP",
							Double.valueOf(step));

					points = SportTotalManager.getInstance()
							.getWeekChart(String.valueOf(year), dateValue,
									SportType.SPORT_TIME,
									String.valueOf(session.getUid()),
									session.getBluetoothDeviceId());
					int time = 0;
					for (int i = 0; i < points.size(); i++) {
						time = time
								+ ((Integer) points
										.get(i).get("y_point")).intValue();
					}
					((HashMap<String, Object>) obj).put("TOTAL_TIME",
							Integer.valueOf(time));
				} else {
					ArrayList<HashMap<String, Object>> points = SportTotalManager
							.getInstance().getMonthChart(
									String.valueOf(year),
									dateValue,
									SportType.SPORT_STEPS,
									String.valueOf(session.getUid()),
									session.getBluetoothDeviceId());
					int step = 0;
					for (int i = 0; i < points.size(); i++) {
						// Month points go through their string form, so any numeric type works.
						// Each is truncated to int before adding: 1200.7 and 800.6 sum to 2000,
						// which is then stored as 2000.0.
						int j = (int) Double
								.parseDouble(""
										+ points.get(i).get("y_point"));
						step = step + j;
					}
					((HashMap<String, Object>) obj).put("TOTAL_STEP",
							Double.valueOf(step));

					points = SportTotalManager.getInstance()
							.getMonthChart(String.valueOf(year), dateValue,
									SportType.SPORT_TIME,
									String.valueOf(session.getUid()),
									session.getBluetoothDeviceId());
					int time = 0;
					for (int i = 0; i < points.size(); i++) {
						time = time
								+ ((int) Double.parseDouble(""
										+ points
												.get(i).get("y_point")));
					}
					((HashMap<String, Object>) obj).put("TOTAL_TIME",
							Integer.valueOf(time));
				}
			} else if (dateType.equals("TAG_DATE_YEAR")) {
				// The year map comes straight from getTotalsByPeriod, with dateValue as the year.
				// Its TOTAL_TIME must be a Double, and it is replaced by its truncated Integer, so
				// 312.9 becomes 312.
				obj = SportTotalManager.getInstance().getTotalsByPeriod(
						new Object[] { "TAG_DATE_YEAR", dateValue,
								String.valueOf(session.getUid()),
								session.getBluetoothDeviceId() });
				((HashMap<String, Object>) obj).put("TOTAL_TIME", ((Double) ((HashMap<String, Object>) obj).get("TOTAL_TIME")).intValue());
			}
		}
		return obj;
	}

	/**
	 * Sums the day's stored segments into resultHashMap and keeps them as the day's totals row;
	 * DeviceDataStore calls it for each synced segment's day.
	 */
	public void fillDayTotals(String day, HashMap<String, Object> resultHashMap) {
		Session session = ZeronerMyApplication.getInstance().getSession();
		ArrayList<HashMap<String, Object>> calorieList = SportDataManager
				.getInstance().getChartData(NumberUtil.toLong(day, 0L),
						String.valueOf(session.getUid()),
						session.getBluetoothDeviceId(),
						SportType.SPORT_CALORIE);
		int totalCal = 0;
		int totalStep = 0;
		int totalDistance = 0;
		int totalTime = 0;
		// Only a day with calorie points gets the other three queries and a saved totals row.
		// Otherwise nothing is written and all four results stay zero.
		if (calorieList != null && !calorieList.isEmpty()) {
			// Each sum is truncated to int, so fractional calories or distance are dropped.
			totalCal = (int) SportDataManager.getInstance().sumYPoints(
					calorieList);
			ArrayList<HashMap<String, Object>> stepList = SportDataManager
					.getInstance().getChartData(NumberUtil.toLong(day, 0L),
							String.valueOf(session.getUid()),
							session.getBluetoothDeviceId(),
							SportType.SPORT_STEPS);
			totalStep = (int) SportDataManager.getInstance()
					.sumYPoints(stepList);
			ArrayList<HashMap<String, Object>> distanceList = SportDataManager
					.getInstance().getChartData(NumberUtil.toLong(day, 0L),
							String.valueOf(session.getUid()),
							session.getBluetoothDeviceId(),
							SportType.SPORT_DISTANCE);
			totalDistance = (int) SportDataManager.getInstance().sumYPoints(
					distanceList);
			ArrayList<HashMap<String, Object>> timeList = SportDataManager
					.getInstance().getChartData(NumberUtil.toLong(day, 0L),
							String.valueOf(session.getUid()),
							session.getBluetoothDeviceId(),
							SportType.SPORT_TIME);
			totalTime = (int) SportDataManager.getInstance().sumYPoints(
					timeList);
			TbV3SportTotalModel model = buildTotalModel(session, day, totalCal,
					totalDistance, totalStep, totalTime);
			// Requests for one day run at once on their threads: the look-up and the insert are one step.
			synchronized (SportTotalManager.getInstance()) {
				if (SportTotalManager.getInstance().findTotalByDateAndType(NumberUtil.toLong(day, 0L), 1, String.valueOf(session.getUid()), session.getBluetoothDeviceId()) == null)
					SportTotalManager.getInstance().saveTotal(model);
				else
					SportTotalManager.getInstance().updateTotal(model, NumberUtil.toLong(day, 0L), 1, String.valueOf(session.getUid()), session.getBluetoothDeviceId());
			}
		}
		// The result map always receives four Integer entries, zero when the day had no calorie
		// data.
		resultHashMap.put("TOTAL_STEP", Integer.valueOf(totalStep));
		resultHashMap.put("TOTAL_DISTANCE", Integer.valueOf(totalDistance));
		resultHashMap.put("TOTAL_CAL", Integer.valueOf(totalCal));
		resultHashMap.put("TOTAL_TIME", Integer.valueOf(totalTime));
	}

	@Override
	public void excute(INotification notification) {
		this.notification = notification;
		// The notification is stored first because handleCompleted reads its mediator name after
		// the worker thread finishes.
		doRunNewThread(notification.getObj(), new BottomSportRunner(this));
	}

	@Override
	public void handleCompleted(Object obj) {
		// Logs elapsed seconds since startTime, so 2350 ms logs 2.35.
		Logs.logPint("8888", "BottomSport数据消耗的时间:"
				+ (System.currentTimeMillis() - startTime) / 1000.0D);
		addComplexResult(new Notification("RES_GET_BOTTOM_SPORT_DATA",
				notification.getMediatorName(), obj));
	}
}
