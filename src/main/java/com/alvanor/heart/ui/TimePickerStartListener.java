/*
 * Picker listener that stores the picked text as the start value and refreshes the combined value
 * unless that text is empty. It ignores scroll steps.
 */
package com.alvanor.heart.ui;

import com.alvanor.heart.util.NumberUtil;

class TimePickerStartListener implements OnPickerChangeListener {

    final TimePickerView pickerView;

    TimePickerStartListener(TimePickerView timePickerView) {
        pickerView = timePickerView;
    }


    @Override
    public void onScrolled(int index, String text) {

    }

    @Override
    public void onPicked(int index, String text) {
        pickerView.startValue = text;
        if (!NumberUtil.isEmpty(pickerView.startValue))
            pickerView.updateValue();
    }
}
