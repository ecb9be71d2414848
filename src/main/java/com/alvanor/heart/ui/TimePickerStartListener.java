package com.alvanor.heart.ui;

import com.alvanor.heart.util.NumberUtil;

/**
 * Stores the picked start value and refreshes the picker only when that value is not empty.
 */
class TimePickerStartListener implements OnPickerChangeListener {

    final TimePickerView pickerView;

    TimePickerStartListener(TimePickerView timePickerView) {
        pickerView = timePickerView;
    }


    @Override
    public void onScrolled(int i, String s) {

    }

    @Override
    public void onPicked(int i, String s) {
        pickerView.startValue = s;
        if (!NumberUtil.isEmpty(pickerView.startValue))
            pickerView.updateValue();
    }
}
