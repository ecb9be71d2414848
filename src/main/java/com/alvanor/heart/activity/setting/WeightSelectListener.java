package com.alvanor.heart.activity.setting;

import com.alvanor.heart.R;
import com.alvanor.heart.ui.OnPickerChangeListener;
import com.alvanor.heart.util.ZeronerMyApplication;

/**
 * Shows the picked weight (the wheel's text, in pounds when the band uses them) and keeps it in
 * the session in kilograms: 30 plus the index.
 */
class WeightSelectListener implements OnPickerChangeListener {

    final GuideWeightSettingAct act;

    WeightSelectListener(GuideWeightSettingAct act) {
        this.act = act;
    }

    @Override
    public void onScrolled(int i, String s) {

    }

    @Override
    public void onPicked(final int i, final String s) {
        // The wheel reports from its own thread.
        act.runOnUiThread(() -> {
            act.textViewWeight.setText(act.getResources().getString(
                    act.imperial ? R.string.weight_name_engish : R.string.weight_name, s));
            // Index 0 is 30 kg, so index 40 stores "70". Kilograms are stored even when the text
            // shows pounds.
            ZeronerMyApplication.getInstance().getSession().setWeight(String.valueOf(i + 30));
        });
    }
}
