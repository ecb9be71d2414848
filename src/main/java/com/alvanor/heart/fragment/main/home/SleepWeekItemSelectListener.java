package com.alvanor.heart.fragment.main.home;

import com.alvanor.heart.ui.OnValueChangeListener;
import com.alvanor.heart.util.DateUtil2;

import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * Turns the tapped day of the shown week (0 = Monday) into its date, sends it to Home's sleep tab
 * and closes the activity.
 */
class SleepWeekItemSelectListener implements OnValueChangeListener {
    final WeeklySleepStatusFragment fragment;

    SleepWeekItemSelectListener(WeeklySleepStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(int index) {
        HashMap<String, Object> obj = new HashMap<String, Object>();
        // getWeekDayTime counts Sunday as 0, the chart counts Monday as 0.
        obj.put("key", "TAG_BOTTOM_SLEEP");
        // For example, index 0 (Monday) becomes 1, and index 6 (Sunday) becomes 0.
        obj.put("data_value", DateUtil2.toDateValue(DateUtil2.getWeekDayTime(
                DateUtil2.getWeekStart(fragment.dateValue), (index + 1) % 7)));
        // Sent before the activity finishes, so Home's sleep tab gets the date.
        fragment.sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048641, obj));
        fragment.getActivity().finish();
    }
}
