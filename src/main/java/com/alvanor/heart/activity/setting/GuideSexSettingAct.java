/*
 * Asks for the user's sex by tapping one of two layouts, storing "1" for women or "0" for men in
 * the Session held by ZeronerMyApplication. In the setup sequence (no "from" extra) a tap opens
 * GuideWeightSettingAct; when opened with "from" the choice is returned as an int "gender" extra
 * with RESULT_OK. The session is fetched once in onCreate and stored back after every click. A
 * "RES_PROJECT_PUBLIC" notification of one type closes the screen.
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
import android.widget.LinearLayout;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_guide_sex_setting)
public class GuideSexSettingAct extends PELMENEXBaseAct implements
        OnClickListener {
    @EWidget(id = R.id.finishButton)
    private Button finishButton;
    @EWidget(id = R.id.llayoutMen)
    private LinearLayout menLinearLayout;
    @EWidget(id = R.id.llayoutWomen)
    private LinearLayout womenLinearLayout;
    /**
     * Fetched in onCreate and used by onClick and onKeyDown, so it must be set before either runs.
     */
    private Session session;
    /**
     * Non-null switches onClick from opening the weight screen to returning a result and
     * finishing.
     */
    private String source;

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
        menLinearLayout.setOnClickListener(this);
        womenLinearLayout.setOnClickListener(this);
        // A finishButton tap matches no case and falls to default, so it only stores the session
        // back.
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.llayoutWomen:
                // "1" is the value the weight and height screens read as female when choosing
                // their body images.
                session.setSex("1");
                // Setup mode starts the next screen without finishing this one, so pressing back
                // there returns here.
                if (source == null) {
                    startActivity(new Intent(GuideSexSettingAct.this,
                            GuideWeightSettingAct.class));
                } else {
                    intent = new Intent();
                    intent.putExtra("gender", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.llayoutMen:
                session.setSex("0");
                if (source == null) {
                    startActivity(new Intent(GuideSexSettingAct.this,
                            GuideWeightSettingAct.class));
                } else {
                    intent = new Intent();
                    intent.putExtra("gender", 0);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            default:
                break;
        }

        // Runs after every click, including the ones that finish the activity.
        ZeronerMyApplication.getInstance().setSession(session);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        source = getIntent().getStringExtra("from");
        session = ZeronerMyApplication.getInstance().getSession();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            Intent intent = new Intent();
            // Back returns the current sex as an int, 0 when none is set; a non-numeric stored
            // value makes Integer.parseInt throw NumberFormatException.
            intent.putExtra(
                    "gender",
                    session.getSex() != null ? Integer.parseInt(session
                            .getSex()) : 0);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
