package com.alvanor.heart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvanor.heart.util.DateUtil2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Birth date picker: the age above a year wheel (start) and a month-day wheel (end). Each pick
 * saves the yyyy-MM-dd date and the age to the session (BirthDateSaveTask).
 */
public class TimePickerView extends LinearLayout {

    TextView ageText;
    String startValue;
    String endValue;
    private final WheelView yearWheel;
    private final WheelView dayWheel;
    private final ArrayList<String> years = new ArrayList<String>();
    private final ArrayList<String> days = new ArrayList<String>();

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ageText = new TextView(context);
        ageText.setGravity(Gravity.CENTER);
        ageText.setTextSize(20);
        addView(ageText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout wheels = new LinearLayout(context);
        yearWheel = new WheelView(context, null);
        dayWheel = new WheelView(context, null);
        wheels.addView(yearWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(dayWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(wheels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The year list runs from 1930 to this year; setBirthDate finds the wheel position by the
        // text's place in it.
        for (int year = 1930; year <= DateUtil2.getCurrentYear(); year++) {
            years.add(String.valueOf(year));
        }
        // Every day of a leap year, so 29 February can be picked.
        Calendar day = Calendar.getInstance();
        // 2000 is a leap year, so the loop yields 366 "MM-dd" texts.
        day.set(2000, Calendar.JANUARY, 1);
        while (day.get(Calendar.YEAR) == 2000) {
            // Locale.US keeps the digits ASCII so the texts match substrings of the date.
            days.add(String.format(Locale.US, "%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE)));
            day.add(Calendar.DATE, 1);
        }
        yearWheel.setData(years);
        dayWheel.setData(days);
        yearWheel.setOnSelectListener(new TimePickerStartListener(this));
        dayWheel.setOnSelectListener(new TimePickerEndListener(this));
    }

    /** Turns the wheels to a yyyy-MM-dd date and saves it as the birth date. */
    public void setBirthDate(String birth) {
        // birth must be yyyy-MM-dd: characters 0 to 3 are the year, and from 5 on it is "MM-dd".
        startValue = birth.substring(0, 4);
        endValue = birth.substring(5);
        yearWheel.setDefault(years.indexOf(startValue));
        dayWheel.setDefault(days.indexOf(endValue));
        updateValue();
    }

    /** Saves the picked date, on the main thread since the wheels report from their own. */
    void updateValue() {
        // The year and "MM-dd" are joined back into yyyy-MM-dd.
        post(new BirthDateSaveTask(this, new StringBuffer(startValue).append('-').append(endValue)));
    }
}
