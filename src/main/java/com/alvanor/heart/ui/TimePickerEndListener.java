package com.alvanor.heart.ui;

import com.alvanor.heart.util.NumberUtil;

/**
 * Stores the picked end value and refreshes the picker only when that value is not empty.
 */
class TimePickerEndListener implements OnPickerChangeListener {

    final TimePickerView pickerView;

    TimePickerEndListener(TimePickerView timePickerView) {
        pickerView = timePickerView;
    }

    @Override
    public void onScrolled(int i, String s) {

    }

    @Override
    public void onPicked(int i, String s) {
        pickerView.endValue = s;
        if (!NumberUtil.isEmpty(pickerView.endValue))
            pickerView.updateValue();
    }
}
