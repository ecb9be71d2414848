/*
 * Drives the device settings screen. initView wires every row and switch to onClick, and onResume
 * calls refreshSettings, which reads per-device preferences (keyed by the session's Bluetooth
 * device id) into switch backgrounds, value texts and view tags. A click opens another activity,
 * shows a reused chooser dialog, or flips a switch through onCheckBoxClick, which writes the
 * preference and calls sendSettingCommand to post a CMD_PROJECT_PUBLIC notification. Replies
 * arrive in handNotification under RES_PROJECT_PUBLIC, the only name returned by
 * listNotificationInterests. onCheckBoxClick unboxes each switch's tag, so refreshSettings must
 * set the tags before any switch is clicked.
 */
package com.alvanor.heart.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.DeviceBindNameAct;
import com.alvanor.heart.activity.common.DeviceInfoAct;
import com.alvanor.heart.activity.common.DrinkListAct;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.activity.common.PushMessageAct;
import com.alvanor.heart.activity.common.SedentaryAct;
import com.alvanor.heart.activity.setting.AlarmSettingAct;
import com.alvanor.heart.activity.setting.ShockAct;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.IosActionDialog;
import com.alvanor.heart.util.ConfirmDialog;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONObject;

/**
 * 设置
 */
@ELayout(Layout = R.layout.fragment_setting)
public class SettingFragment extends PELMENEXBaseFragment implements View.OnClickListener {

    @EWidget(id = R.id.goBack)
    private ImageView backIcon;

    @EWidget(id = R.id.title)
    private TextView titleText;

    @EWidget(id = R.id.tvRight)
    private TextView rightText;

    /**
     * Shows whether the bound band is connected. updateBindName rewrites it on every refresh and
     * on the two bind-name reply types.
     */
    @EWidget(id = R.id.tvBindName)
    private TextView bindNameText;
    /**
     * Shows the session's device name, or the not_deivice_name string when
     * NumberUtil.textOrDefault falls back.
     */
    @EWidget(id = R.id.tvBind)
    private TextView bindText;

    @EWidget(id = R.id.bindLayout)
    private RelativeLayout bindLayout;
    @EWidget(id = R.id.bluetoothTimeLayout)
    private RelativeLayout bluetoothTimeLayout;
    @EWidget(id = R.id.bluetoothMsgLayout)
    private RelativeLayout bluetoothMsgLayout;
    @EWidget(id = R.id.versionInfoLayout)
    private RelativeLayout versionInfoLayout;

    @EWidget(id = R.id.alarmLayout)
    private RelativeLayout alarmLayout;
    @EWidget(id = R.id.jiuZuoValueTextView)
    private TextView jiuZuoValueText;
    @EWidget(id = R.id.jiuZuoLayout)
    private RelativeLayout jiuZuoLayout;

    /**
     * 震动设置项
     */
    @EWidget(id = R.id.ShockLayout)
    private RelativeLayout shockLayout;

    /**
     * 定制消息推送设置项
     */
    @EWidget(id = R.id.customPushMsgLayout)
    private RelativeLayout customPushMsgLayout;

    /**
     * Backlight switch. Clicks land on this view, not on lightLayout, which only has its
     * visibility set. Its Boolean tag carries the on/off state currently shown.
     */
    @EWidget(id = R.id.lightCheckBox)
    private TextView lightCheckBox;
    @EWidget(id = R.id.lightLayout)
    private RelativeLayout lightLayout;

    /**
     * Gesture switch; its state is stored under target_gesture.
     */
    @EWidget(id = R.id.fanzhuanCheckBox)
    private TextView gestureCheckBox;
    @EWidget(id = R.id.checkSportCheckBox)
    private TextView checkSportCheckBox;
    @EWidget(id = R.id.sleepCheckBox)
    private TextView sleepCheckBox;

    /**
     * refreshSettings sets this view's tag to true when target_yingzhi is set (imperial text) and
     * to false otherwise.
     */
    @EWidget(id = R.id.unitValueTextView)
    TextView unitValueText;
    @EWidget(id = R.id.yingzhiLayout)
    private RelativeLayout yingzhiLayout;
    /**
     * Chooser dialogs are created on first use and then reused. Their option listeners are
     * attached anew each time the dialog opens.
     */
    IosActionDialog unitDialog;
    IosActionDialog colorDialog;

    /**
     * The tag is true when target_colorscreen is set, matching the white_screen text.
     */
    @EWidget(id = R.id.changeColorTextView)
    TextView changeColorText;
    @EWidget(id = R.id.heibaiqiehuanLayout)
    private RelativeLayout colorScreenLayout;

    @EWidget(id = R.id.changeLanguageTextView)
    TextView changeLanguageText;
    @EWidget(id = R.id.zhongyingqiehuanlayout)
    private RelativeLayout languageLayout;
    IosActionDialog languageDialog;

    // 语言
    void setLanguageSelection(int language, TextView italianText, TextView englishText, TextView simpleStyleText) {
        // The int is stored app-wide in PreferenceUtil2, not per device. refreshSettings and
        // showLanguageDialog read it back with default 3.
        PreferenceUtil2.putInt(ZeronerMyApplication.getInstance(), "target_language", language);
        // A per-device boolean under the same key, true only for 1. updateOptionState reads it
        // when configIdx is 3.
        PreferenceUtil.putBoolean(getActivity(), ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "target_language", language == 1);
        // The mapping follows the argument order used by showLanguageDialog (Italian, English,
        // simple style). 1 marks English, 2 marks simple style, 3 marks Italian. Any other value
        // changes no colour but is still stored and still sends the command.
        switch (language) {
            case 1:
                italianText.setTextColor(getResources().getColor(R.color.blue_font));
                englishText.setTextColor(getResources().getColor(R.color.red));
                simpleStyleText.setTextColor(getResources().getColor(R.color.blue_font));
                break;
            case 2:
                italianText.setTextColor(getResources().getColor(R.color.blue_font));
                englishText.setTextColor(getResources().getColor(R.color.blue_font));
                simpleStyleText.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                italianText.setTextColor(getResources().getColor(R.color.red));
                englishText.setTextColor(getResources().getColor(R.color.blue_font));
                simpleStyleText.setTextColor(getResources().getColor(R.color.blue_font));
                break;
            default:
                break;
        }

        // The command is sent with true whichever language was picked. showLanguageDialog calls
        // this method with the stored value each time it opens, so opening the dialog alone
        // re-stores the value and resends the command.
        sendSettingCommand(
                1048581,
                true);
    }


    /**
     * Every setting change goes through here. cmd and open travel in a CMD_PROJECT_PUBLIC
     * notification together with this fragment's mediatorName. Every caller in this file passes
     * 1048581, and only open varies.
     */
    final void sendSettingCommand(int cmd, boolean open) {
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, cmd, open));
    }

    /**
     * Visible only when NumberUtil.isExtendedFeatureEnabled() is true, as set in initView.
     */
    @EWidget(id = R.id.checkSportLayout)
    private RelativeLayout checkSportLayout;

    /**
     * Twelve/twenty-four-hour style switch, stored under target_hour.
     */
    @EWidget(id = R.id.hourCheckBox)
    private TextView hourCheckBox;

    @EWidget(id = R.id.dateFormatLayout)
    private RelativeLayout dateFormatLayout;

    /**
     * refreshSettings sets this tag to the inverse of TARGET_FORMAT.
     */
    @EWidget(id = R.id.dateFormatTextView)
    TextView dateFormatText;
    IosActionDialog dateFormatDialog;

    /**
     * 提示框
     */
    ConfirmDialog loadingDialog;

    @Override
    public void initView(View view, Bundle bundle) {
        lightCheckBox.setOnClickListener(this);
        gestureCheckBox.setOnClickListener(this);
        checkSportCheckBox.setOnClickListener(this);
        sleepCheckBox.setOnClickListener(this);
        yingzhiLayout.setOnClickListener(this);
        colorScreenLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        hourCheckBox.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        jiuZuoLayout.setOnClickListener(this);
        customPushMsgLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        bluetoothTimeLayout.setOnClickListener(this);
        bluetoothMsgLayout.setOnClickListener(this);
        versionInfoLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        shockLayout.setOnClickListener(this);
        titleText.setText(R.string.tv_setting);
        rightText.setOnClickListener(this);
        // Hides the rows the current device model does not support.
        updateItemVisibility(NumberUtil.getDeviceModel());
        // This runs after updateItemVisibility, so the extended-feature flag, not the model list,
        // decides the date-format row's final visibility.
        dateFormatLayout.setVisibility(NumberUtil.isExtendedFeatureEnabled() ? View.VISIBLE : View.GONE);
        dateFormatLayout.setOnClickListener(this);
        if (NumberUtil.isExtendedFeatureEnabled()) {
            checkSportLayout.setVisibility(View.VISIBLE);
        } else {
            checkSportLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void registNotifications() {

    }

    @Override
    public void removeNotifications() {

    }

    /**
     * Of the RES_PROJECT_PUBLIC replies, only the two listed types are handled; any other type is
     * ignored. After the bind label is refreshed, an implicit broadcast goes out with the action
     * string below.
     */
    @Override
    public void handNotification(INotification notification) {
        if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                case 1048599:
                case 1048626:
                    updateBindName();
                    Intent intent = new Intent();
                    intent.setAction("com.hinteen.time.broadcast");
                    getActivity().sendBroadcast(intent);
                    break;
            }
        }
    }

    @Override
    public void handleException(SoftException e) {

    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    /**
     * Rows that talk to the band first check isDeviceConnected and show try_aglin_connect_device
     * if it fails. The back, right title text, shock, push-message, date-format and version rows
     * skip that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                getActivity().finish();
                break;
            // 绑定
            case R.id.tvRight:
                showAlignBindDialog();
                break;
            /** 久坐提醒 **/
            case R.id.jiuZuoLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    // return and break end the click the same way here, since nothing runs after
                    // the switch.
                    return;
                }
                openSedentary();
                break;
            /** 绑定 **/
            case R.id.bindLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                changeView(DeviceBindNameAct.class);
                break;
            /****闹钟*****/
            case R.id.alarmLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                openAlarmSetting();
                break;
            // 同步时间
            case R.id.bluetoothTimeLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                showTimeSyncDialog();
                break;
            /** 设置界面震动**/
            case R.id.ShockLayout:
                openShock();
                break;
            // 消息推送
            case R.id.bluetoothMsgLayout:
                changeView(PushMessageAct.class);
                break;
            // 喝水列表
            case R.id.customPushMsgLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                changeView(DrinkListAct.class);
                break;
            // All five switches share one connection guard and one handler, which tells them apart
            // by view id.
            case R.id.lightCheckBox:
            case R.id.fanzhuanCheckBox:
            case R.id.checkSportCheckBox:
            case R.id.sleepCheckBox:
            case R.id.hourCheckBox:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                onCheckBoxClick(v);
                break;
            case R.id.yingzhiLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                showUnitDialog();
                break;
            case R.id.heibaiqiehuanLayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                showColorScreenDialog();
                break;
            case R.id.zhongyingqiehuanlayout:
                if (!isDeviceConnected()) {
                    showToast(R.string.try_aglin_connect_device);
                    return;
                }
                showLanguageDialog();
                break;
            case R.id.dateFormatLayout:
                showDateFormatDialog();
                break;
            // 跳转到版本界面
            case R.id.versionInfoLayout:
                changeView(DeviceInfoAct.class);
                break;
            default:
                break;
        }
    }

    /**
     * The tag holds the state shown before the click. Each branch stores and sends the inverse,
     * and the tag is flipped at the end. Example: hour switch with tag true → target_hour becomes
     * false, the off drawable is set, the command goes out with false and the tag becomes false. A
     * null tag would fail when unboxed, so refreshSettings must have run first.
     */
    private void onCheckBoxClick(View v) {
        Session session = ZeronerMyApplication.getInstance().getSession();
        Boolean isChecked = (Boolean) v.getTag();
        Log.d("isChecked", "checkBoxClick: " + isChecked);
        switch (v.getId()) {
            case R.id.lightCheckBox:
                PreferenceUtil.putBoolean(getActivity(),
                        session.getBluetoothDeviceId(),
                        "target_light", !isChecked);
                // The background follows the value read back from preferences rather than
                // !isChecked directly.
                if (PreferenceUtil.getBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_light")) {
                    lightCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    lightCheckBox
                            .setBackgroundResource(R.drawable.ic_switch_off);
                }
                sendSettingCommand(
                        1048581,
                        !isChecked);
                break;
            case R.id.fanzhuanCheckBox:
                PreferenceUtil.putBoolean(getActivity(),
                        session.getBluetoothDeviceId(),
                        "target_gesture", !isChecked);
                if (PreferenceUtil.getBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_gesture")) {
                    gestureCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    gestureCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
                }
                sendSettingCommand(
                        1048581,
                        !isChecked);
                break;
            case R.id.checkSportCheckBox:
                PreferenceUtil.putBoolean(getActivity(),
                        session.getBluetoothDeviceId(),
                        "target_check_sport", !isChecked);
                if (PreferenceUtil.getBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_check_sport")) {
                    checkSportCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    checkSportCheckBox
                            .setBackgroundResource(R.drawable.ic_switch_off);
                }
                sendSettingCommand(
                        1048581,
                        !isChecked);
                break;
            case R.id.sleepCheckBox:
                PreferenceUtil.putBoolean(getActivity(),
                        session.getBluetoothDeviceId(),
                        "target_sleep", !isChecked);

                // Unlike the other branches, sleep is read back with getDeviceBoolean and default
                // true, the same call refreshSettings uses for it.
                if (PreferenceUtil.getDeviceBoolean(getActivity(), session
                        .getBluetoothDeviceId(), "target_sleep", true)) {
                    sleepCheckBox
                            .setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    sleepCheckBox
                            .setBackgroundResource(R.drawable.ic_switch_off);
                }
                sendSettingCommand(
                        1048581,
                        !isChecked);
                break;
            case R.id.hourCheckBox:
                PreferenceUtil.putBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_hour",
                        !isChecked);
                if (PreferenceUtil.getBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_hour")) {
                    hourCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
                } else {
                    hourCheckBox
                            .setBackgroundResource(R.drawable.ic_switch_off);
                }

                sendSettingCommand(
                        1048581,
                        !isChecked);
                break;

        }
        // Flipping the tag last keeps it equal to what was just stored, so the next click toggles
        // again.
        v.setTag(!isChecked);
    }

    /**
     * Highlights one of two dialog options from a per-device flag. configIdx 1 reads
     * target_yingzhi, 2 reads target_colorscreen, 3 reads target_language, and any other value
     * counts as false. The first view starts blue_font and the second buttom_dialog_text_color,
     * and a true flag swaps them. The flag is also sent as the setting command, so each dialog
     * opening that calls this sends a command.
     */
    void updateOptionState(Session session, TextView mTxtOptOne, TextView mTxtOptTwo, int configIdx) {
        mTxtOptOne.setTextColor(getResources().getColor(R.color.blue_font));
        mTxtOptTwo.setTextColor(
                getResources().getColor(R.color.buttom_dialog_text_color));
        boolean isConfig;
        switch (configIdx) {
            case 1:
                isConfig = PreferenceUtil.getBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_yingzhi");

                break;
            case 2:
                isConfig = PreferenceUtil.getBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_colorscreen");
                break;
            case 3:
                isConfig = PreferenceUtil.getBoolean(getActivity(),
                        session.getBluetoothDeviceId(), "target_language");
                break;
            default:
                isConfig = false;
                break;
        }
        // Example from showUnitDialog, which passes the imperial option first: with target_yingzhi
        // false, imperial stays blue_font, metric stays buttom_dialog_text_color, and false is
        // sent.
        if (isConfig) {
            mTxtOptOne.setTextColor(getResources().getColor(
                    R.color.buttom_dialog_text_color));
            mTxtOptTwo.setTextColor(getResources().getColor(R.color.blue_font));
            sendSettingCommand(
                    1048581,
                    true);
        } else {
            sendSettingCommand(
                    1048581,
                    false);
        }
    }

    /**
     * 更新按钮的显示
     *
     * @param deviceName 设备型号
     */
    private void updateItemVisibility(String deviceName) {
        //1. 定制消息推送显示
        List<String> isCustomPushMsgDevice = new ArrayList<>();
        // Each list holds device model strings, and a row is visible only if deviceName equals one
        // of them. A null or unknown model therefore hides every row this method controls.
        // Example: "I6HR" shows the custom push, unit, shock and language rows and hides the
        // colour-screen and backlight rows.
        isCustomPushMsgDevice.add("I7S");
        isCustomPushMsgDevice.add("I7S2");
        isCustomPushMsgDevice.add("I6HR");
        isCustomPushMsgDevice.add("I6H9");
        isCustomPushMsgDevice.add("I6NH");
        isCustomPushMsgDevice.add("V6");

        //2. 设置英制或是公制
        List<String> isBritishSystem = new ArrayList<>();
        isBritishSystem.add("I7S");
        isBritishSystem.add("I7S2");
        isBritishSystem.add("I6HR");
        isBritishSystem.add("I6H9");
        isBritishSystem.add("I6NH");
        isBritishSystem.add("I5+5");

        Map<String, String> isI3Device = new HashMap<>();

        //4. 彩色屏和黑白屏的切换
        List<String> isColorScreenDevice = new ArrayList<>();
        isColorScreenDevice.add("I7S");
        isColorScreenDevice.add("I7S2");

        //5. 背光
        List<String> isBackLight = new ArrayList<>();
        isBackLight.add("I5+5");

        //6. 显示震动
        List<String> shock = new ArrayList<>();
        shock.add("I6HR");
        shock.add("I6H9");
        shock.add("I6NH");

        //7. 中英文切换
        List<String> isMultilingualScreenDev = new ArrayList<>();
        isMultilingualScreenDev.add("I6HR");
        isMultilingualScreenDev.add("I6H9");
        isMultilingualScreenDev.add("I6NH");
        isMultilingualScreenDev.add("V6");

        List<String> is12HourDevice = new ArrayList<>();
        isMultilingualScreenDev.add("I6HR");
        isMultilingualScreenDev.add("I6H9");
        isMultilingualScreenDev.add("I6NH");
        //定制消息推送显示
        customPushMsgLayout.setVisibility(isCustomPushMsgDevice.contains(deviceName)? View.VISIBLE: View.GONE);
        yingzhiLayout.setVisibility(isBritishSystem.contains(deviceName)? View.VISIBLE: View.GONE);

        colorScreenLayout.setVisibility(isColorScreenDevice.contains(deviceName) ? View.VISIBLE: View.GONE);
        lightLayout.setVisibility(isBackLight.contains(deviceName) ? View.VISIBLE: View.GONE);
        shockLayout.setVisibility(shock.contains(deviceName)? View.VISIBLE: View.GONE);
        languageLayout.setVisibility(isMultilingualScreenDev.contains(deviceName) ? View.VISIBLE: View.GONE);
        // initView sets this row's visibility again right after this method returns, and that
        // later call decides what is shown.
        dateFormatLayout.setVisibility(is12HourDevice.contains(deviceName)? View.VISIBLE: View.GONE);
    }

    private void updateBindName() {
        // The label depends only on the live connection state from the application's connect
        // state.
        if (ZeronerMyApplication.getInstance().getConnectState().isConnect()) {
            bindNameText.setText(R.string.already_bind_connect);
        } else {
            bindNameText.setText(R.string.already_bind_not_connect);
        }
    }

    /**
     * 判断久坐提醒是否开启
     */
    private boolean isAlarmEnabledToday() {
        // The preference is a JSON object keyed by Bluetooth device id, and its value is itself a
        // JSON string holding alerm_week_day. A missing pref, an empty or missing entry, or a
        // parse error all yield false. Exceptions are caught and only printed.
        boolean isEnabled = false;
        String jsonValue = PreferenceUtil2.readString(getActivity(),
                "param_jiuzuo_json", "");
        if (NumberUtil.isEmpty(jsonValue))
            return false;
        try {
            if (!NumberUtil.isEmpty(jsonValue)) {
                JSONObject mJsonObj = new JSONObject(jsonValue);
                if (mJsonObj != null) {
                    String mainJson = mJsonObj.optString(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
                    if (!NumberUtil.isEmpty(mainJson)) {
                        JSONObject mainJsonObj = new JSONObject(mainJson);
                        int week = mainJsonObj.optInt("alerm_week_day");
                        // The result is true only when NumberUtil.isBitSet(7, week) is.
                        // refreshSettings uses it to pick the open or close text.
                        if (NumberUtil.isBitSet(7, week)) {
                            isEnabled = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    // 更新状态
    private void refreshSettings() {
        // Runs on every onResume. When connected, it first posts command 1048618 with a null
        // payload. It then repaints every row from stored preferences and resets each switch tag
        // to the stored value, which onCheckBoxClick relies on.
        Session session = ZeronerMyApplication.getInstance().getSession();
        if (ZeronerMyApplication.getInstance().getConnectState().isConnect()) {
            sendNotification(new Notification("CMD_PROJECT_PUBLIC",
                    this.mediatorName, 1048618, null));
        }
        updateBindName();
        bindText.setText(NumberUtil.textOrDefault(session.getBluetoothDeviceName(),
                getResources().getString(R.string.not_deivice_name)));
        bindText.setVisibility(View.VISIBLE);
        if (!isAlarmEnabledToday()) {
            jiuZuoValueText.setText(R.string.close);
        } else {
            jiuZuoValueText.setText(R.string.open);
        }
        // Backlight, gesture and hour use getBoolean. Check-sport and sleep use getDeviceBoolean
        // with default true, so those two show on before anything is stored.
        boolean isLight = PreferenceUtil.getBoolean(getActivity(),
                session.getBluetoothDeviceId(), "target_light");
        if (isLight) {
            lightCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            lightCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        lightCheckBox.setTag(isLight);
        boolean isGesture = PreferenceUtil.getBoolean(getActivity(),
                session.getBluetoothDeviceId(), "target_gesture");
        if (isGesture) {
            gestureCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            gestureCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        gestureCheckBox.setTag(isGesture);

        boolean isCheckSport = PreferenceUtil.getDeviceBoolean(getActivity(),
                session.getBluetoothDeviceId(), "target_check_sport", true);
        if (isCheckSport) {
            checkSportCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            checkSportCheckBox
                    .setBackgroundResource(R.drawable.ic_switch_off);
        }
        checkSportCheckBox.setTag(isCheckSport);

        boolean isSleep = PreferenceUtil.getDeviceBoolean(getActivity(),
                session.getBluetoothDeviceId(), "target_sleep", true);
        if (isSleep) {
            sleepCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            sleepCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        sleepCheckBox.setTag(isSleep);

        // The text starts as metric and changes only when target_yingzhi is true. The tag mirrors
        // that flag.
        unitValueText.setText(R.string.chinese_unit);
        boolean unitSystem = PreferenceUtil.getBoolean(getActivity(),
                session.getBluetoothDeviceId(), "target_yingzhi");
        if (unitSystem) {
            unitValueText.setText(R.string.english_unit);
            unitValueText.setTag(true);
        } else {
            unitValueText.setTag(false);
        }
        changeColorText.setText(R.string.blcak_screen);
        boolean colorSystem = PreferenceUtil.getBoolean(getActivity(),
                session.getBluetoothDeviceId(), "target_colorscreen");
        if (colorSystem) {
            changeColorText.setText(R.string.white_screen);
            changeColorText.setTag(true);
        } else {
            changeColorText.setTag(false);
        }

        // Italian is the fallback text: a value other than 1, 2 or 3 hits default and keeps it.
        changeLanguageText.setText(R.string.Italian);
        int languageSystem = PreferenceUtil2.getInt(
                ZeronerMyApplication.getInstance(),
                "target_language", 3);
        // With the extended feature off, English is always shown whatever is stored. With it on, a
        // stored 0xff is shown as simple style (2). Example: stored 3 with the feature on →
        // Italian; stored 3 with it off → English.
        if (!NumberUtil.isExtendedFeatureEnabled()) {
            languageSystem = 1;
        } else if (languageSystem == 0xff) {
            languageSystem = 2;
        }
        switch (languageSystem) {
            case 1:
                changeLanguageText.setText(getResources().getString(R.string.Language_english));
                break;
            case 2:
                changeLanguageText.setText(getResources().getString(R.string.simplestyle));
                break;
            case 3:
                changeLanguageText.setText(getResources().getString(R.string.Italian));
                break;
            default:
                break;
        }

        boolean hour = PreferenceUtil.getBoolean(getActivity(),
                session.getBluetoothDeviceId(), "target_hour");
        if (hour) {
            hourCheckBox.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            hourCheckBox.setBackgroundResource(R.drawable.ic_switch_off);
        }
        hourCheckBox.setTag(hour);

        // 日期显示格式
        boolean format = PreferenceUtil.getDeviceBoolean(getActivity(),
                session.getBluetoothDeviceId(), "TARGET_FORMAT", true);
        // TARGET_FORMAT defaults to true, which shows DD_MM. The tag is the inverse of the flag,
        // so a false tag goes with DD_MM.
        if (format) {
            dateFormatText.setText(getString(R.string.DD_MM));
            dateFormatText.setTag(false);
        } else {
            dateFormatText.setText(getString(R.string.MM_DD));
            dateFormatText.setTag(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in initView repaints every row each time the fragment
        // resumes, including on return from an activity opened by a row.
        refreshSettings();
    }


    // 进入闹钟设置界面
    private void openAlarmSetting() {
        changeView(AlarmSettingAct.class);
    }

    // 跳转到久坐提醒界面
    private void openSedentary() {
        Intent intent = new Intent(getActivity(), SedentaryAct.class);
        startActivity(intent);
    }

    /**
     * 弹出提示，是否要重新绑定？
     */
    private void showAlignBindDialog() {
        // loadingDialog is shared with showTimeSyncDialog. Message and listener are set anew each
        // time, so the dialog acts for whichever method opened it last.
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new ConfirmDialog(getActivity());
        }
        loadingDialog.setMessage(getResources().getString(R.string.is_aglin_bind_device));
        loadingDialog.setListener(new SettingDisconnectListener(this));
        // Showing is skipped when the fragment has no activity or the activity is finishing, so no
        // window is shown over an activity that is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.show();
    }

    /**
     * 弹出提示，是否同步时间?
     */
    private void showTimeSyncDialog() {
        if (loadingDialog == null && getActivity() != null) {
            loadingDialog = new ConfirmDialog(getActivity());
        }
        loadingDialog
                .setMessage(getResources()
                        .getString(
                                R.string.is_asyc_bluetooth_device_and_mobile_time));
        // The listener gets this fragment, so the confirm action can call back into it.
        loadingDialog
                .setListener(new TimeSyncClickListener(this));
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.show();
    }

    // 单位
    private void showUnitDialog() {
        // The layout's make_photo and chosen_photo views serve as the metric and imperial options.
        // Both listeners receive the session and both option views.
        if (unitDialog == null) {
            unitDialog = new IosActionDialog(getActivity(),
                    R.layout.ui_ios_dialog);
        }
        Session session = ZeronerMyApplication.getInstance().getSession();

        Window window = unitDialog.getWindow();
        TextView mTxtOptOne = (TextView) window.findViewById(R.id.make_photo);
        TextView mTxtOptTwo = (TextView) window.findViewById(R.id.chosen_photo);
        mTxtOptOne.setOnClickListener(new UnitMetricClickListener(
                SettingFragment.this, session, mTxtOptTwo, mTxtOptOne));
        mTxtOptOne.setText(R.string.chinese_unit);
        mTxtOptTwo.setOnClickListener(new UnitImperialClickListener(
                SettingFragment.this, session, mTxtOptTwo, mTxtOptOne));
        mTxtOptTwo.setText(R.string.english_unit);
        TextView cancelTxt = (TextView) window.findViewById(R.id.cancel);
        // The imperial option is passed first, so target_yingzhi decides which option is
        // blue_font, as traced in updateOptionState. This call also sends the setting command each
        // time the dialog opens.
        updateOptionState(session, mTxtOptTwo, mTxtOptOne,
                1);
        cancelTxt.setTextColor(getResources().getColor(R.color.blue_font));
        showDialog(unitDialog);
    }

    // 日期显示方式
    private void showDateFormatDialog() {
        // Unlike the unit and colour dialogs, this one highlights no option and sends no command
        // when it opens.
        if (dateFormatDialog == null) {
            dateFormatDialog = new IosActionDialog(getActivity(),
                    R.layout.ui_ios_dialog);
        }
        Session session = ZeronerMyApplication.getInstance().getSession();

        Window window = dateFormatDialog.getWindow();
        TextView mTxtOptOne = (TextView) window.findViewById(R.id.make_photo);
        TextView mTxtOptTwo = (TextView) window.findViewById(R.id.chosen_photo);
        mTxtOptOne.setOnClickListener(new DateFormatMmDdClickListener(
                SettingFragment.this, session));
        mTxtOptOne.setText(getString(R.string.MM_DD));
        mTxtOptTwo.setOnClickListener(new DateFormatDdMmClickListener(
                SettingFragment.this, session));
        mTxtOptTwo.setText(getString(R.string.DD_MM));
        TextView cancelTxt = (TextView) window.findViewById(R.id.cancel);
        cancelTxt.setTextColor(getResources().getColor(R.color.blue_font));
        showDialog(dateFormatDialog);
    }

    /**
     * 跳转到震动设置界面
     */
    private void openShock() {
        Intent intent = new Intent(getActivity(), ShockAct.class);
        startActivity(intent);
    }

    /**
     * 黑白屏切换
     */
    private void showColorScreenDialog() {
        // Same pattern as showUnitDialog, with black and white screen options in the two shared
        // views.
        if (colorDialog == null) {
            colorDialog = new IosActionDialog(getActivity(),
                    R.layout.ui_ios_dialog);
        }
        Session session = ZeronerMyApplication.getInstance().getSession();
        Window window = colorDialog.getWindow();
        TextView mTxtOptOne = (TextView) window.findViewById(R.id.make_photo);
        TextView mTxtOptTwo = (TextView) window.findViewById(R.id.chosen_photo);
        mTxtOptOne.setOnClickListener(new ColorScreenBlackClickListener(
                this, session, mTxtOptTwo, mTxtOptOne));
        mTxtOptOne.setText(R.string.blcak_screen);
        mTxtOptTwo.setOnClickListener(new ColorScreenWhiteClickListener(
                this, session, mTxtOptTwo, mTxtOptOne));
        mTxtOptTwo.setText(R.string.white_screen);
        TextView cancelTxt = (TextView) window.findViewById(R.id.cancel);
        // The white-screen option is passed first, so target_colorscreen decides which option is
        // blue_font. The command is sent on every opening.
        updateOptionState(session, mTxtOptTwo, mTxtOptOne,
                2);
        cancelTxt.setTextColor(getResources().getColor(R.color.blue_font));
        showDialog(colorDialog);
    }

    /**
     * 语言
     */
    private void showLanguageDialog() {
        // Option one is Italian, two is English and three is simple style. With the extended
        // feature off, Italian, simple style and its divider are hidden, leaving only English.
        // This matches refreshSettings showing English in that case.
        if (languageDialog == null) {
            languageDialog = new IosActionDialog(getActivity(),
                    R.layout.ui_ios_dialog);
        }
        Window window = languageDialog.getWindow();
        TextView mTxtOptOne = (TextView) window.findViewById(R.id.make_photo);
        TextView mTxtOptTwo = (TextView) window.findViewById(R.id.chosen_photo);
        TextView mTxtOptThree = (TextView) window
                .findViewById(R.id.simpleStyle);
        TextView viewLine = (TextView) window.findViewById(R.id.line_simple);
        if (NumberUtil.isExtendedFeatureEnabled()) {
            mTxtOptThree.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            mTxtOptThree.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        mTxtOptThree.setOnClickListener(new SimpleStyleClickListener(
                this, mTxtOptOne, mTxtOptTwo, mTxtOptThree));
        mTxtOptThree.setText(R.string.simplestyle);

        if (NumberUtil.isExtendedFeatureEnabled()) {
            mTxtOptOne.setVisibility(View.VISIBLE);
        } else {
            mTxtOptOne.setVisibility(View.GONE);
        }

        mTxtOptOne.setOnClickListener(new ItalianClickListener(this,
                mTxtOptOne, mTxtOptTwo, mTxtOptThree));
        mTxtOptOne.setText(R.string.Italian);

        mTxtOptTwo.setOnClickListener(new EnglishClickListener(this, mTxtOptOne,
                mTxtOptTwo, mTxtOptThree));

        // Default 3 is Italian. setLanguageSelection colours the three options from this value,
        // stores it again and resends the command. Unlike refreshSettings, no 0xff remapping
        // happens here, so a stored 0xff matches no case and leaves the colours as they were.
        int languageSystem = PreferenceUtil2.getInt(
                ZeronerMyApplication.getInstance(),
                "target_language", 3);
        setLanguageSelection(languageSystem, mTxtOptOne, mTxtOptTwo,
                mTxtOptThree);
        mTxtOptTwo.setText(R.string.Language_english);
        TextView cancelTxt = (TextView) window.findViewById(R.id.cancel);
        cancelTxt.setTextColor(getResources().getColor(R.color.blue_font));
        showDialog(languageDialog);
    }
}
