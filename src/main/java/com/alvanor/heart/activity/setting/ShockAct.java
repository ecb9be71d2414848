/*
 * The picker starts from the stored count, and the back icon simply finishes. Save stores the
 * picked value and sends two notifications to the band in a fixed order. The first is the per-kind
 * list, the second the bare count.
 */
package com.alvanor.heart.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;
import com.alvanor.heart.util.PreferenceUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * How many times the band vibrates for an alert, kept as the preference param_shock_number. Save
 * sends it for each alert kind (call 0, message 1, alarm 2) as the parameter list {index, number,
 * type 1} (1048646), then as the parameter number (1048647).
 */
@ELayout(Layout = R.layout.activity_shock)
public class ShockAct extends PELMENEXBaseAct implements View.OnClickListener {

    /** Alert kinds the vibration count applies to. */
    private static final int KINDS = 3;

    @EWidget(id = R.id.goBack)
    private ImageView backIcon;
    @EWidget(id = R.id.title)
    private TextView titleText;
    @EWidget(id = R.id.tvRight)
    private TextView saveText;
    @EWidget(id = R.id.shockPicker)
    private NumberPicker shockPicker;

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        backIcon.setOnClickListener(this);
        saveText.setOnClickListener(this);
        titleText.setText(R.string.h9_shock);
        saveText.setText(R.string.save);
        // The count is limited to 1 through 9, and the picker starts at 3 when nothing has been
        // stored.
        shockPicker.setMinValue(1);
        shockPicker.setMaxValue(9);
        shockPicker.setValue(PreferenceUtil2.getInt(this, "param_shock_number", 3));
    }

    @Override
    public void onClick(View v) {
        if (v == saveText) {
            int number = shockPicker.getValue();
            // The count is stored before anything is sent, so the next visit shows it even if the
            // band does not take it.
            PreferenceUtil2.putInt(this, "param_shock_number", number);
            ArrayList<Map<String, Integer>> params = new ArrayList<Map<String, Integer>>();
            // The three entries differ only in "index", 0 to 2; each has the same number and type
            // 1.
            for (int kind = 0; kind < KINDS; kind++) {
                HashMap<String, Integer> param = new HashMap<String, Integer>();
                param.put("index", kind);
                param.put("number", number);
                param.put("type", 1);
                params.add(param);
            }
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048646, params));
            // Sent after the list, with the count alone as the body.
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048647, number));
        }
        // Runs for save and back alike, so saving also closes the screen.
        finish();
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {
    }
}
