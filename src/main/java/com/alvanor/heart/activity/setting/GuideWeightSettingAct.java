/*
 * Lets the user pick a body weight on a wheel of 220 entries covering 30 to 249 kg, shown in
 * pounds when the per-device "target_yingzhi" preference is set, and keeps the choice in the
 * shared Session held by ZeronerMyApplication. initView builds the wheel, seeds it and the label
 * from the stored weight or a 50 kg default, writes the weight back, then hands later selections
 * to WeightSelectListener. Both buttons return the session weight under the "weight" extra, while
 * the back key returns the label text. Without a "from" extra the next button moves on to
 * GuideHeightSettingAct.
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

@ELayout(Layout = R.layout.activity_guide_weight_setting)
public class GuideWeightSettingAct extends PELMENEXBaseAct implements OnClickListener {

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

    @EWidget(id = R.id.tvWeight)
    TextView textViewWeight;

    /**
     * Trimmed label text, set only when a stored weight exists.
     */
    private String weight;
    /**
     * Read from preferences in initView; decides whether wheel entries and the label show pounds
     * or kilograms.
     */
    boolean imperial;
    /**
     * The "from" intent extra; null means the setup sequence, otherwise the screen returns the
     * value as a result.
     */
    private String source;

    /**
     * Converts a kilogram string to pounds at 2.2046226 lb per kg; "50" gives about 110.2311
     * before NumberUtil.round is applied, and non-numeric input throws NumberFormatException.
     */
    private String kgToPound(String kg) {

        // 1 kg = 2.2046226 lb
        float pounds = (float) (Float.parseFloat(kg) * 2.2046226);

        return "" + NumberUtil.round(pounds, 2, 0.0);
    }

    @Override
    public void handleException(SoftException e) {

    }

    @Override
    public String[] listNotificationInterests() {
        String[] interest = new String[1];
        interest[0] = "RES_PROJECT_PUBLIC";
        return interest;
    }

    @Override
    public void handNotification(INotification notification) {
        String name = notification.getName();
        if ("RES_PROJECT_PUBLIC".equals(name)) {
            switch (notification.getType()) {
                // Only this one type closes the screen; any other type on the channel is ignored.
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
        // The unit preference is looked up per device, keyed by the session's Bluetooth device id.
        imperial = PreferenceUtil.getBoolean(GuideWeightSettingAct.this,
                ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "target_yingzhi");
        Session session = ZeronerMyApplication.getInstance().getSession();
        // Sex "1", as stored by the sex screen, picks the female image; every other value picks
        // the male one.
        if (NumberUtil.parseInt(session.getSex()) == 1) {
            img_body.setImageResource(R.drawable.female_body_libra);
        } else
            img_body.setImageResource(R.drawable.male_body_libra);
        button_pre.setOnClickListener(this);
        button_next.setOnClickListener(this);
        ArrayList<String> list = new ArrayList<String>();
        // Position i - 30 holds weight i kg, 220 entries in all; in imperial mode each entry is
        // that weight run through kgToPound, so positions still stand for whole kilograms.
        for (int i = 30; i < 250; i++) {
            if (imperial) {
                list.add(kgToPound(String.valueOf(i)));
            } else {
                list.add(String.valueOf(i));
            }

        }
        wheelView.setData(list);
        // An empty stored weight takes the default branch; otherwise the value must parse as an
        // int or Integer.parseInt throws NumberFormatException.
        if (session.getWeight().equals("")) {
            // Index 20 is 50 kg, matching the default written to the session below.
            wheelView.setDefault(20);
            if (imperial) {
                textViewWeight.setText(getResources().getString(
                        R.string.weight_name_engish, kgToPound("50")));
            } else
                textViewWeight.setText(getResources().getString(R.string.weight_name,
                        "50"));

            session.setWeight("50");
            session.setEnglishWeight("0");
        } else {
            int weightKg = Integer.parseInt(session.getWeight());
            // Turns kilograms into a wheel position, e.g. 72 kg gives index 42.
            wheelView.setDefault(weightKg - 30);
            if (imperial) {
                textViewWeight.setText(getResources().getString(
                        R.string.weight_name_engish,
                        kgToPound(weightKg + "")));
            } else {
                textViewWeight.setText(getResources().getString(R.string.weight_name,
                        weightKg + ""));

            }

            weight = textViewWeight.getText().toString().trim();
            session.setWeight(String.valueOf(weightKg));
            // Both branches reset the English weight to "0".
            session.setEnglishWeight("0");
        }

        // Stores the session back on the application object so the following screens read these
        // values.
        ZeronerMyApplication.getInstance().setSession(session);
        wheelView.setOnSelectListener(new WeightSelectListener(this));
    }

    @Override
    public void onClick(View v) {
        // The returned value comes from the shared session, not from the wheel or the label.
        Session session = ZeronerMyApplication.getInstance().getSession();
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.preButton:
                intent.putExtra("weight", session.getWeight());
                setResult(RESULT_OK, intent);
                finish();

                break;
            case R.id.nextButton:
                if (source == null) {
                    // In the setup sequence the flow continues to the height screen; with a "from"
                    // extra the weight is returned with result code 0 and the screen closes.
                    changeView(GuideHeightSettingAct.class);
                } else {
                    intent.putExtra("weight", session.getWeight());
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
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            Intent intent = new Intent();
            // Back returns the label's full formatted text, unlike both buttons, which return the
            // bare session weight.
            intent.putExtra("weight", textViewWeight.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


}
