/*
 * The birth-date picker writes to the session on its own, so the buttons here only move the flow
 * on. A guide run goes next to GuideDoneSettingAct and closes this screen only when the finish
 * notification arrives. An edit run, started with "from", hides the guide frame and returns the
 * session age on done.
 */
package com.alvanor.heart.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.ui.TimePickerView;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Guide step: the birth date (the picker saves it and the age to the session), then the sleep
 * target. Opened with "from" it returns the age as the String extra "age".
 */
@ELayout(Layout = R.layout.activity_guide_age_setting)
public class GuideAgeSettingAct extends PELMENEXBaseAct implements OnClickListener {

    @EWidget(id = R.id.preButton)
    private Button button_pre;
    @EWidget(id = R.id.nextButton)
    private Button button_next;
    @EWidget(id = R.id.timePicker)
    private TimePickerView timePicker;
    @EWidget(id = R.id.frameLayout)
    private FrameLayout frameLayout;

    private String source;

    @Override
    public String[] listNotificationInterests() {
        // Listens for RES_PROJECT_PUBLIC only to catch the type checked in handNotification.
        return new String[] { "RES_PROJECT_PUBLIC" };
    }

    @Override
    public void handNotification(INotification notification) {
        // 1048619 closes the guide screens.
        if (notification.getType() == 1048619) {
            // GuideDoneSettingAct.finishGuide sends this type, so the age step closes once the
            // guide completes, not when the user moves on from it.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so the flag is already in place while the base class
        // creates the screen.
        isFullScreen = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        source = getIntent().getStringExtra("from");
        button_pre.setOnClickListener(this);
        button_next.setOnClickListener(this);
        Session session = ZeronerMyApplication.getInstance().getSession();
        // With no birth date yet the picker starts on 1 January 1990, which is saved as it is shown.
        timePicker.setBirthDate(NumberUtil.isEmpty(session.getBirth()) ? "1990-01-01" : session.getBirth());
        // Any non-null "from" counts as an edit run, whatever its value.
        if (source != null) {
            frameLayout.setVisibility(View.GONE);
            button_pre.setText(R.string.done_text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preButton:
                Intent intent = new Intent();
                // The age comes from the session, where the picker has already stored it, not from
                // the picker itself.
                intent.putExtra("age", ZeronerMyApplication.getInstance().getSession().getAge());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.nextButton:
                // This screen stays open under the next step until the 1048619 notification closes
                // it.
                changeView(GuideDoneSettingAct.class);
                break;
            default:
                break;
        }
    }
}
