package com.alvanor.heart.activity.setting;

import com.alvanor.heart.R;
import com.alvanor.heart.ui.OnPickerChangeListener;
import com.alvanor.heart.util.ZeronerMyApplication;

/**
 * Shows the picked height (the wheel's text, in inches when the band uses them) and keeps it in
 * the session in centimetres: 130 plus the index.
 */
class HeightSelectListener implements OnPickerChangeListener {

    final GuideHeightSettingAct act;

    HeightSelectListener(GuideHeightSettingAct act) {
        this.act = act;
    }

    @Override
    public void onScrolled(int i, String s) {

    }

    @Override
    public void onPicked(final int i, final String s) {
        // The wheel reports from its own thread.
        act.runOnUiThread(() -> {
            act.tvHeight.setText(act.getResources().getString(
                    act.imperial ? R.string.height_name_engish : R.string.height_name, s));
            // Index 0 is 130 cm, so index 45 stores "175". Centimetres are stored whatever unit
            // the text shows.
            ZeronerMyApplication.getInstance().getSession().setHeight(String.valueOf(i + 130));
        });
    }
}
