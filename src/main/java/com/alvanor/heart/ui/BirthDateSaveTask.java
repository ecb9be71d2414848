/*
 * Saves a picked birth date to the app session. It derives the age from the yyyy-MM-dd text,
 * stores the age and the date in the session, saves the session, then shows the age in the
 * picker's label.
 */
package com.alvanor.heart.ui;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

class BirthDateSaveTask implements Runnable {

    final TimePickerView pickerView;
    final StringBuffer birthDate;

    BirthDateSaveTask(TimePickerView pickerView, StringBuffer birthDate) {
        this.pickerView = pickerView;
        this.birthDate = birthDate;
    }

    @Override
    public void run() {
        int age = DateUtil2.getAge(birthDate.toString(), "yyyy-MM-dd");
        Session session = ZeronerMyApplication.getInstance().getSession();
        session.setAge(String.valueOf(age));
        session.setBirth(birthDate.toString());
        ZeronerMyApplication.getInstance().saveSession(session);
        // This touches a TextView, which Android allows only on the UI thread, so the task must
        // run there.
        pickerView.ageText.setText(pickerView.getResources().getString(R.string.age_name, String.valueOf(age)));
    }
}
