/*
 * Lets the user pick a body height on a wheel of 120 entries covering 130 to 249 cm, shown in
 * inches when the per-device "target_yingzhi" preference is set, and keeps the choice in the
 * shared Session held by ZeronerMyApplication. initView builds the wheel, seeds it and the label
 * from the stored height or a 165 cm default, writes the height back to the session, then hands
 * later selections to HeightSelectListener. The buttons and the back key return the session height
 * under the "hight" extra. Without a "from" extra the next button moves on to GuideAgeSettingAct
 * instead.
 */
package com.alvanor.heart.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.ui.WheelView;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_guide_height_setting)
public class GuideHeightSettingAct extends PELMENEXBaseAct implements OnClickListener {

    @EWidget(id = R.id.preButton)
    private Button button_pre;
    @EWidget(id = R.id.nextButton)
    private Button button_next;
    @EWidget(id = R.id.iv_body)
    private ImageView img_body;
    @EWidget(id = R.id.weelView)
    private WheelView wheelView;
    @EWidget(id = R.id.frameLayout)
    private FrameLayout frameLayout;
    @EWidget(id = R.id.tvHeight)
    TextView tvHeight;

    /**
     * Read from preferences in initView; decides whether wheel entries and the label show inches
     * or centimetres.
     */
    boolean imperial;
    /**
     * The "from" intent extra; null means the screen is part of the setup sequence, otherwise it
     * was opened to edit one value and returns a result.
     */
    private String source;

    /**
     * Label text captured at the end of initView, after either branch has set it.
     */
    private String heights;

    /**
     * Converts a centimetre string to inches via metres times 3.281 feet times 12; "170" gives 1.7
     * × 3.281 × 12 = 66.9324 before NumberUtil.round is applied. Float.parseFloat ignores
     * surrounding whitespace, so "165 " parses, but non-numeric input throws
     * NumberFormatException.
     */
    private String cmToInch(String height) {
        /*
         * cm to in: cm / 100 x 3.281 x 12 = in
         */
        float in = (float) (Float.parseFloat(height) / 100 * 3.281 * 12);

        return "" + NumberUtil.round(in, 2, 0.0);
    }

    @Override
    public void handleException(SoftException e) {

    }

    @Override
    public String[] listNotificationInterests() {
        // Subscribes only to "RES_PROJECT_PUBLIC"; handNotification checks the same name before
        // acting.
        String[] interest = new String[1];
        interest[0] = "RES_PROJECT_PUBLIC";
        return interest;
    }

    @Override
    public void handNotification(INotification notification) {
        String name = notification.getName();
        if ("RES_PROJECT_PUBLIC".equals(name)) {
            // Only this one type closes the screen; any other type on the channel is ignored.
            switch (notification.getType()) {
                case 1048619:
                    this.finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void registNotifications() {

    }

    @Override
    public void removeNotifications() {

    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        source = getIntent().getStringExtra("from");
        getIntent();

        // The unit preference is looked up per device, keyed by the session's Bluetooth device id.
        imperial = PreferenceUtil.getBoolean(GuideHeightSettingAct.this,
                ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(),
                "target_yingzhi");

        Session session = ZeronerMyApplication.getInstance().getSession();
        // Sex "1" picks the girl image; every other value picks the boy image.
        if (NumberUtil.parseInt(session.getSex()) == 1) {
            img_body.setImageResource(R.drawable.girl_image);
        } else
            img_body.setImageResource(R.drawable.boy_image);

        button_pre.setOnClickListener(this);
        button_next.setOnClickListener(this);

        wheelView = (WheelView) findViewById(R.id.weelView);

        ArrayList<String> list = new ArrayList<String>();
        // Position i - 130 holds height i cm, so 130 to 249 cm fills 120 entries; in imperial mode
        // each entry is that height run through cmToInch, so positions still stand for whole
        // centimetres.
        for (int i = 130; i < 250; i++) {
            if (imperial) {
                list.add(cmToInch(String.valueOf(i)));
            } else {
                list.add(String.valueOf(i));
            }
        }
        wheelView.setData(list);
        // An empty stored height takes the default branch; otherwise the value must parse as an
        // int or Integer.parseInt throws NumberFormatException.
        if (!session.getHeight().equals("")) {
            int heightCm = Integer.parseInt(session.getHeight());
            // Turns centimetres into a wheel position, e.g. 170 cm gives index 40.
            wheelView.setDefault(heightCm - 130);
            if (imperial) {
                tvHeight.setText(getResources().getString(
                        R.string.height_name_engish,
                        cmToInch(String.valueOf(heightCm))));
            } else {
                tvHeight.setText(getResources().getString(R.string.height_name,
                        heightCm + ""));
            }

            // Writes the height back in whole-centimetre form, the form the wheel positions and
            // the result extra use.
            session.setHeight(String.valueOf(heightCm));

        } else {
            // Index 35 is 165 cm, matching the default written to the session below.
            wheelView.setDefault(35);
            if(imperial){
                tvHeight.setText(getResources().getString(
                        R.string.height_name_engish,
                        cmToInch("165 ")));
            } else {
                tvHeight.setText(getResources().getString(R.string.height_name,
                        "165 "));
            }

            session.setHeight("165");
            // Only the default branch resets the English height to "0"; the stored-height branch
            // leaves it as it was.
            session.setEnglishHeight("0");
        }

        heights = tvHeight.getText().toString();
        // Stores the session back on the application object so the following screens read these
        // values.
        ZeronerMyApplication.getInstance().setSession(session);

        wheelView.setOnSelectListener(new HeightSelectListener(this));
    }

    @Override
    public void onClick(View v) {
        // The returned value comes from the shared session, not from the wheel or the label.
        Session session = ZeronerMyApplication.getInstance().getSession();
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.preButton:
                intent.putExtra("hight", session.getHeight());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.nextButton:
                // In the setup sequence the flow continues to the age screen; with a "from" extra
                // the height is returned with result code 0 and the screen closes.
                if (source == null) {
                    changeView(GuideAgeSettingAct.class);
                } else {
                    intent.putExtra("hight", session.getHeight());
                    setResult(0, intent);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content view is set, so the full-screen
        // setup comes before super.onCreate.
        isFullScreen = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // When opened for editing, frameLayout is hidden and the previous button gets the done
        // text, since it returns the value and closes.
        if (getIntent().getStringExtra("from") != null) {
            frameLayout.setVisibility(View.GONE);
            button_pre
                    .setText(getResources().getString(R.string.done_text));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed and acts like the previous button: the session height goes back with
        // RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            Intent intent = new Intent();
            intent.putExtra("hight", ZeronerMyApplication.getInstance().getSession().getHeight());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }



}
