package com.alvanor.heart.fragment.main.home;

import com.alvanor.heart.ui.OnValueChangeListener;

import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * Turns the chosen day into a date string, sends it, and closes the activity.
 */
class SleepMonthSelectListener implements OnValueChangeListener {
    final HomeTopSleepMonthFragment fragment;
    final int year;

    SleepMonthSelectListener(HomeTopSleepMonthFragment fragment, int year) {
        this.fragment = fragment;
        this.year = year;
    }

    @Override
    public void onValueChanged(int index) {
        HashMap<String, Object> obj = new HashMap();
        // Concatenates the year, the two-digit month and the two-digit day. For example, year
        // 2017, month 3 and index 4 give "20170305". A month that is not a number throws.
        String dateValue = String.valueOf(year) + ((Integer.parseInt(fragment.selectedMonth) < 10) ? ("0" + fragment.selectedMonth) :
                fragment.selectedMonth) + ((index + 1 < 10) ? ("0" + (index + 1)) : (index + 1));
        obj.put("key", "TAG_BOTTOM_SLEEP");
        obj.put("data_value", dateValue);
        obj.put("TAG", fragment.tag);
        fragment.sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048641, obj));
        // The activity closes right after the notification is sent.
        fragment.getActivity().finish();
    }
}
