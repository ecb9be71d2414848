/*
 * Background step of BottomHeartCmd. It unpacks the request map, loads the session and its
 * per-device unit preference, and dispatches on the period key to one of the command's four
 * getters, returning that getter's map. Any exception is printed and, like an unknown key,
 * produces a null result.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.HeartType;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;

class BottomHeartTask implements ComplexCmd.OnRunInNewThread<Object> {
    final BottomHeartCmd cmd;

    BottomHeartTask(BottomHeartCmd bottomHeartCmd) {
        this.cmd = bottomHeartCmd;
    }

    @Override
    public Object run(Object param) {
        try {
            // Stamped first, so the elapsed time logged in handleCompleted covers the whole load.
            cmd.startTime = System.currentTimeMillis();
            // param must be a HashMap holding "key", "data_value" and "mHeartType". If key or
            // data_value is missing, toString throws, the exception is caught below and the result
            // is null.
            HashMap<String, Object> dataMap = (HashMap<String, Object>) param;
            String date_time_key = dataMap.get("key").toString();
            String now_date = dataMap.get("data_value").toString();
            HeartType mHeartType = (HeartType) dataMap.get("mHeartType");
            Session session = ZeronerMyApplication.getInstance().getSession();
            // The preference is read under the Bluetooth device id, so each device keeps its own
            // unit setting.
            boolean imperial = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), session.getBluetoothDeviceId(), "target_yingzhi");

            // Keys are matched exactly and case-sensitively. Any other key falls through to the
            // null return.
            if (date_time_key.equals("TAG_DATE_DAY")) {
                return cmd.getDayData(now_date, session, imperial, mHeartType);
            } else if (date_time_key.equals("TAG_DATE_WEEK")) {
                return cmd.getWeekData(now_date, session, imperial, mHeartType);
            } else if (date_time_key.equals("TAG_DATE_MONTH")) {
                return cmd.getMonthData(now_date, session, imperial, mHeartType);
            } else if (date_time_key.equals("TAG_DATE_YEAR")) {
                return cmd.getYearData(now_date, session, imperial, mHeartType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
