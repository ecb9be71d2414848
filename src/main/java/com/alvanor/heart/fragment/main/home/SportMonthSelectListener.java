package com.alvanor.heart.fragment.main.home;

import com.alvanor.heart.ui.OnValueChangeListener;

/**
 * Selects the tapped day of the month chart, captioned with its date in the given year.
 */
class SportMonthSelectListener implements OnValueChangeListener {
    final HomeTopSportMonthFragment fragment;
    final int year;

    SportMonthSelectListener(HomeTopSportMonthFragment fragment, int year) {
        this.fragment = fragment;
        this.year = year;
    }

    @Override
    public void onValueChanged(int index) {
        // dateValue is parsed as the month number, 1 to 12; a value that is not a number throws
        // NumberFormatException.
        int month = Integer.parseInt(fragment.dateValue);
        // Index is 0-based and the day 1-based: with month 3, index 4 gives year + ".03.05", index
        // 9 gives ".10".
        fragment.chartView.setSelection(index, year + "." + (month < 10 ? "0" + month : month) + "."
                + (index < 9 ? "0" + (index + 1) : index + 1));
    }
}
