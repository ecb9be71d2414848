/*
 * Collects the figures for a personal summary screen on a worker thread. excute runs MyDataRunner,
 * which calls collectData, and handleCompleted posts the resulting map as RES_MY_DATA to the
 * mediator recorded in excute. collectData draws today's steps and distance, average sleep and the
 * count of days over the session's step target from SportTotalManager. It also draws the longest
 * streak in the current month and today's calories, all for the current session's uid and device.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.sport.SportTotalManager;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class MyDataCommand extends ComplexCmd {
	/**
	 * Set by excute and read by handleCompleted; empty until a request arrives.
	 */
	private String mediatorName = "";

	final Object collectData(Object obj) {
		Session session = ZeronerMyApplication.getInstance().getSession();
		double totalSteps = SportTotalManager.getInstance().getTodayTotal(session.getUid(), session.getBluetoothDeviceId(), SportType.SPORT_STEPS);
		double totalDistance = SportTotalManager.getInstance().getTodayTotal(session.getUid(), session.getBluetoothDeviceId(), SportType.SPORT_DISTANCE);
		double sleepTime = SportTotalManager.getInstance().getAverageDuring(session.getUid(), session.getBluetoothDeviceId());
		int doneCount = SportTotalManager.getInstance().countDaysOverSteps(session.getUid(), session.getTargetSteps(), session.getBluetoothDeviceId());
		// The month is passed exactly as DateUtil2 returns it, both to the streak query and into
		// the date key.
		int month = DateUtil2.getField(System.currentTimeMillis(), Calendar.MONTH);
		int year = DateUtil2.getField(System.currentTimeMillis(), Calendar.YEAR);
		int day = DateUtil2.getField(System.currentTimeMillis(), Calendar.DAY_OF_MONTH);
		int monthCount = SportTotalManager.getInstance().getLongestStreakDays(month, year, session.getUid(), session.getTargetSteps(), session.getBluetoothDeviceId());

		// today's date as a yyyyMMdd number
		long historyDate = NumberUtil.toLong(year + NumberUtil.formatNumber(month) + NumberUtil.formatNumber(day), 0L);

		// The key is parsed with 0 as fallback, so a concatenation that is not a number asks for
		// the calories of key 0.
		double todayKcal = SportTotalManager.getInstance().getDayCalories(historyDate, String.valueOf(session.getUid()), session.getBluetoothDeviceId());
		// The receiving mediator reads these keys as they stand, including lianXuCount for the
		// streak.
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("totalSteps", totalSteps);
		resultMap.put("totalDistance", totalDistance);
		resultMap.put("sleepTime", sleepTime);
		resultMap.put("doneCount", doneCount);
		resultMap.put("lianXuCount", monthCount);
		resultMap.put("todayKcal", todayKcal);
		return resultMap;
	}

	@Override
	public void excute(INotification notification) {
		mediatorName = notification.getMediatorName();
		doRunNewThread(notification.getObj(), new MyDataRunner(this));
	}

	@Override
	public void handleCompleted(Object obj) {
		try {
			// Errors in posting are printed and dropped, so a failed dispatch leaves the screen
			// without an update.
			addComplexResult(new Notification("RES_MY_DATA", mediatorName, obj));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
