package com.alvanor.heart.command;

import com.alvanor.heart.R;
import com.alvanor.heart.chart.CalorieCalculator;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.sport.SportTotalManager;
import com.alvanor.heart.ui.BraceletWebView$WebViewDataType;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The sport charts' CMD_GET_TOP_SPORT_OR_SLEEP_DATA (HomeTopSportWeekFragment,
 * HomeTopSportMonthFragment, HomeTopNormalFragment), answered from the day totals. The request is
 * {key, data_value, YEAR, sport_type (a SportType; steps when absent)}: TAG_DATE_WEEK with a
 * yyyyMMdd day of the week, TAG_DATE_MONTH with the month 1-12 and YEAR, TAG_DATE_YEAR with the
 * year. RES_GET_TOP_SPORT_OR_SLEEP_DATA holds sport_type, y_point {JSON array of a value per
 * weekday from Monday, day of the month or month}, x_point (the month for a month, else "" so the
 * web chart labels itself) and for the web chart WEB_VIEW_DATA_TYPE, NAME, DANWEI (the unit) and
 * HOUZUI (the period asked). Distances are km (miles with the band's target_yingzhi), times minutes.
 */
public class TopSportDataCommand extends ComplexCmd {
	/**
	 * Set in excute before the worker starts, so that handleCompleted can answer the mediator that
	 * asked.
	 */
	private INotification notification;

	HashMap<String, Object> getChart(HashMap<String, Object> request) {
		String key = (String) request.get("key");
		String value = (String) request.get("data_value");
		String year = (String) request.get("YEAR");
		// A request with no sport_type is charted as steps.
		SportType type = request.get("sport_type") == null ? SportType.SPORT_STEPS : (SportType) request.get("sport_type");
		ZeronerMyApplication app = ZeronerMyApplication.getInstance();
		Session session = app.getSession();
		String uid = String.valueOf(session.getUid());
		// target_yingzhi is stored per band, under its Bluetooth id.
		boolean imperial = PreferenceUtil.getBoolean(app, session.getBluetoothDeviceId(), "target_yingzhi");
		ArrayList<HashMap<String, Object>> points;
		int mode;
		BraceletWebView$WebViewDataType webType;
		if ("TAG_DATE_WEEK".equals(key)) {
			// A week chart always starts on the Monday of the week that holds data_value.
			String monday = DateUtil2.toDateValue(DateUtil2.getWeekStart(value));
			points = SportTotalManager.getInstance().getWeekChart(year, monday, type, uid, session.getBluetoothDeviceId());
			mode = CalorieCalculator.TYPE_WEEK;
			webType = BraceletWebView$WebViewDataType.WEEK;
		} else if ("TAG_DATE_MONTH".equals(key)) {
			points = SportTotalManager.getInstance().getMonthChart(year, value, type, uid, session.getBluetoothDeviceId());
			mode = CalorieCalculator.TYPE_MONTH;
			webType = BraceletWebView$WebViewDataType.MONTH;
		} else {
			// Any key other than week or month is taken as a year, with data_value holding the
			// year.
			points = SportTotalManager.getInstance().getYearChart(value, type, uid, session.getBluetoothDeviceId());
			mode = CalorieCalculator.TYPE_YEAR;
			webType = BraceletWebView$WebViewDataType.YEAR;
		}
		// Steps give the default name and unit; distance, calorie and time replace them below.
		int name = R.string.h6_steps;
		int unit = R.string.day_steps;
		if (type == SportType.SPORT_DISTANCE) {
			// The totals hold metres.
			for (HashMap<String, Object> point : points) {
				// For example, 5230 becomes 5.23. The points are changed in place before
				// CalorieCalculator reads them.
				point.put("y_point", ((Number) point.get("y_point")).doubleValue() / 1000);
			}
			name = R.string.h6_distance;
			unit = imperial ? R.string.unit_distance_km : R.string.distance_km;
		} else if (type == SportType.SPORT_CALORIE) {
			name = R.string.h3a_calories;
			unit = R.string.h6_kcal;
		} else if (type == SportType.SPORT_TIME) {
			name = R.string.h6_time;
			unit = R.string.time_minute_name;
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("x_point", webType == BraceletWebView$WebViewDataType.MONTH ? value : "");
		// y_point is a one-element array holding the JSON text that CalorieCalculator builds for
		// the mode.
		result.put("y_point", new String[] { new CalorieCalculator(points, type).getChartData(mode, imperial) });
		result.put("sport_type", type);
		result.put("WEB_VIEW_DATA_TYPE", webType);
		result.put("NAME", app.getString(name));
		result.put("DANWEI", app.getString(unit));
		result.put("HOUZUI", value);
		return result;
	}

	@Override
	public void excute(INotification notification) {
		this.notification = notification;
		// getChart runs through doRunNewThread, and its return value is what handleCompleted
		// receives as obj.
		doRunNewThread(notification.getObj(), new OnRunInNewThread<Object>() {
			@Override
			public Object run(Object request) {
				return getChart((HashMap<String, Object>) request);
			}
		});
	}

	@Override
	public void handleCompleted(Object obj) {
		// Answers the mediator of the request stored in excute.
		addComplexResult(new Notification("RES_GET_TOP_SPORT_OR_SLEEP_DATA", notification.getMediatorName(), obj));
	}
}
