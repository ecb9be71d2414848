package com.alvanor.heart.fragment.main.home;

import com.alvanor.heart.ui.OnValueChangeListener;
import com.alvanor.heart.util.DateUtil2;

/**
 * Selects the tapped day of the week chart (0 = Monday), captioned with its date.
 */
class SportWeekItemSelectListener implements OnValueChangeListener {
    final HomeTopSportWeekFragment fragment;

    SportWeekItemSelectListener(HomeTopSportWeekFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(int index) {
        // getWeekDayTime counts Sunday as 0, the chart counts Monday as 0.
        long day = DateUtil2.getWeekDayTime(DateUtil2.getWeekStart(fragment.dateValue), (index + 1) % 7);
        // Index 0 (Monday) asks for weekday 1 and index 6 (Sunday) for weekday 0.
        fragment.barChart.setSelection(index, DateUtil2.formatDisplayDate(day));
    }
}
