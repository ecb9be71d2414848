/*
 * The wheel's index maps to minutes as 240 + 30 × index, and onPicked keeps the field sleep in
 * step with it. Done in an edit run returns sleep to the caller and leaves the session alone. Next
 * runs finishGuide, which writes sleep to the session, sends the profile and the guide-closing
 * notification, saves the session and switches to the main screen.
 */
package com.alvanor.heart.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.MainAct;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.ui.OnPickerChangeListener;
import com.alvanor.heart.ui.WheelView;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Last guide step: the nightly sleep target, 4 to 12 hours in half hours. Finishing sends the
 * profile to the band, closes the guide, saves the session and opens the main screen. Opened with
 * "from" it returns the target in minutes as the int extra "sleep".
 */
@ELayout(Layout = R.layout.activity_guide_done_setting)
public class GuideDoneSettingAct extends PELMENEXBaseAct implements OnClickListener, OnPickerChangeListener {

    @EWidget(id = R.id.preButton)
    private Button button_pre;
    @EWidget(id = R.id.nextButton)
    private Button button_next;
    @EWidget(id = R.id.weelView)
    private WheelView wheelView;
    @EWidget(id = R.id.frameLayout)
    private FrameLayout frameLayout;
    @EWidget(id = R.id.tvSleep)
    private TextView tvSleep;

    private String source;
    /** The target in minutes. */
    private int sleep;

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        source = getIntent().getStringExtra("from");
        button_pre.setOnClickListener(this);
        button_next.setOnClickListener(this);
        int target = ZeronerMyApplication.getInstance().getSession().getTargetSleep();
        // A missing (0) or negative target falls back to 480 minutes, 8:00.
        sleep = target > 0 ? target : 8 * 60;
        ArrayList<String> list = new ArrayList<String>();
        // 240 to 720 in steps of 30 gives 17 entries, "4:00" up to "12:00".
        for (int minutes = 240; minutes <= 720; minutes += 30) {
            list.add(String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60));
        }
        wheelView.setData(list);
        // The wheel starts at the stored target: 480 minutes gives index (480 − 240) / 30 = 8,
        // that is "8:00".
        wheelView.setDefault((sleep - 240) / 30);
        wheelView.setOnSelectListener(this);
        showSleep();
        if (source != null) {
            frameLayout.setVisibility(View.GONE);
            button_pre.setText(R.string.done_text);
        }
    }

    private void showSleep() {
        // The string gets hours and minutes separately: 330 minutes is passed as 5 and 30.
        tvSleep.setText(getString(R.string.h5_sleep_value, sleep / 60, sleep % 60));
    }

    @Override
    public void onScrolled(int i, String s) {

    }

    @Override
    public void onPicked(final int i, String s) {
        // The wheel reports from its own thread.
        runOnUiThread(() -> {
            // Index 3 gives 240 + 90 = 330 minutes, "5:30".
            sleep = 240 + i * 30;
            showSleep();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preButton:
                Intent intent = new Intent();
                // The edit run hands the target back without writing it to the session; the caller
                // has to store it.
                intent.putExtra("sleep", sleep);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.nextButton:
                finishGuide();
                break;
            default:
                break;
        }
    }

    /** Sends the profile to the band (as BraceletCommandHandler.setPersonalInfo reads it), closes the guide and opens the main screen. */
    private void finishGuide() {
        Session session = ZeronerMyApplication.getInstance().getSession();
        // Session state is written before the map is built, so the later saveSession includes the
        // target.
        session.setTargetSleep(sleep);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("height", session.getHeight());
        map.put("weight", session.getWeight());
        // "sex" is sent as a boolean that is true when the stored sex parses to 0 or does not
        // parse, since the default is 0.
        map.put("sex", NumberUtil.toInt(session.getSex(), 0) == 0);
        // The "age" key carries the birth date string, not a number of years.
        map.put("age", session.getBirth());
        map.put("goal", "" + session.getTargetSteps());
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048580, map));
        // This closes the earlier guide steps, which finish on this type.
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048619, null));
        // The session is saved before the main screen opens, so that screen reads the finished
        // profile.
        ZeronerMyApplication.getInstance().saveSession(session);
        changeView(MainAct.class);
        finish();
    }
}
