package com.alvanor.heart.command;

import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;

/**
 * BottomSportCommand's work off the main thread. The request is {key, data_value, YEAR}: a day
 * (key TAG_DATE_DAY, data_value yyyyMMdd) answers the day's sums, a week, month or year the
 * stored day totals of that period.
 */
class BottomSportRunner implements ComplexCmd.OnRunInNewThread<Object> {
	final BottomSportCommand command;

	BottomSportRunner(BottomSportCommand command) {
		this.command = command;
	}

	@Override
	public Object run(Object param) {
		// The start time and year are set on the command before any query runs.
		command.startTime = System.currentTimeMillis();
		HashMap<String, Object> request = (HashMap<String, Object>) param;
		String key = (String) request.get("key");
		String value = (String) request.get("data_value");
		command.year = (String) request.get("YEAR");
		if ("TAG_DATE_DAY".equals(key)) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			command.fillDayTotals(value, result);
			return result;
		}
		// Any other key is passed to queryTotalData as it is.
		return command.queryTotalData(key, value);
	}
}
