/*
 * Weekly sleep summary: five text views show durations and a bar chart shows the week's values,
 * all filled by updateSleepViews from RES_GET_TOP_SPORT_OR_SLEEP_DATA replies. A
 * RES_PROJECT_PUBLIC date notification updates dateValue. When its key matches dateType,
 * loadSleepData sends CMD_GET_TOP_SPORT_OR_SLEEP_DATA to the TopSportOrSleepCommand bound in
 * registNotifications. The info icon opens a dialog whose local HTML help page reads its text from
 * the fragment through a JavaScript bridge. initView itself sends no request.
 */
package com.alvanor.heart.fragment.main.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.activity.common.SleepStatusAct;
import com.alvanor.heart.command.TopSportOrSleepCommand;
import com.alvanor.heart.ui.DetailSleepChart;
import com.alvanor.heart.util.NumberUtil;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 显示睡眠数据--周视图
 *
 */
@ELayout(Layout = R.layout.fragment_home_top_week_sleep)
public class WeeklySleepStatusFragment extends PELMENEXBaseFragment implements View.OnClickListener {
    @EWidget(id = R.id.sleepAverage)
    TextView sleepAverage; // 平均睡眠时间
    @EWidget(id = R.id.sleepDeep)
    TextView sleepDeep; // 深睡时长
    @EWidget(id = R.id.sleepLight)
    TextView sleepLight; // 浅睡时长
    @EWidget(id = R.id.sleepLeast)
    TextView sleepLeast; // 最短时长
    @EWidget(id = R.id.sleepMost)
    TextView sleepMost; // 最长时长
    @EWidget(id = R.id.sleep_week_chart)
    private DetailSleepChart sleepWeekChart;
    @EWidget(id = R.id.img_info)
    private ImageView infoImage;
    /**
     * No code in this class reassigns dateType, so onDateChanged loads only for notifications
     * whose key is TAG_DATE_WEEK.
     */
    String dateType = "TAG_DATE_WEEK";
    String dateValue ="";
    /*
      处理日期变化
     */
    private void onDateChanged(INotification notification) {
        // dateValue is taken from every such notification, even one with a different key, but only
        // a matching key posts a load. The 1 ms post on the main looper runs after the current
        // message and reads dateType and dateValue at that time.
        if (notification.getObj() != null) {
            HashMap<String, String> obj = (HashMap<String, String>) notification.getObj();
            dateValue = obj.get("data_value");
            if (dateType.equals(obj.get("key"))) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {//需要延迟执行的代码
                        loadSleepData(dateType, dateValue);
                    }
                }, 1);//延迟时长 单位毫秒
            }
        }
    }
    /**
     * Requires a SleepStatusAct host, since YEAR is read from its tempYear; any other activity
     * makes the cast throw. The reply comes back as RES_GET_TOP_SPORT_OR_SLEEP_DATA and is drawn
     * by updateSleepViews.
     */
    final void loadSleepData(String key, String value) {
        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("key", key);
        obj.put("data_value", value);
        obj.put("YEAR", ((SleepStatusAct) getActivity()).tempYear);
        Log.d("8888", "loadData: " + key);
        sendNotification(new Notification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", mediatorName, obj));
    }

    /**
     * 更新睡眠统计数据和图表
     */
    private void updateSleepViews(INotification notification) {
        // Non-map payloads are ignored. Each entry below is parsed with NumberUtil.parseDouble,
        // truncated to int and split by 60 into quotient and remainder for sleep_hour_2, so 425
        // gives 7 and 5. A missing entry shows 0 and 0.
        if (notification.getObj() != null && notification.getObj() instanceof HashMap) {
            HashMap<String, Object> obj = (HashMap<String, Object>) notification.getObj();
            // The average view is filled from the DEEPLIGHT entry.
            if (obj.get("DEEPLIGHT") != null) {
                int deep = (int) NumberUtil.parseDouble(obj.get("DEEPLIGHT").toString(), 0.0);
                sleepAverage.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(deep / 60),
                        NumberUtil.formatNumber(deep % 60)));
            } else {
                sleepAverage.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(0),
                        NumberUtil.formatNumber(0)));
            }
            if (obj.get("DURING_DEEP_SLEEP_TIME") != null) {
                int deep = (int) NumberUtil.parseDouble(obj.get("DURING_DEEP_SLEEP_TIME").toString(), 0.0);
                sleepDeep.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(deep / 60),
                        NumberUtil.formatNumber(deep % 60)));
            } else {
                sleepDeep.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(0),
                        NumberUtil.formatNumber(0)));
            }
            if (obj.get("DURING_LIGHT_SLEEP_TIME") != null) {
                int light = (int) NumberUtil.parseDouble(obj.get("DURING_LIGHT_SLEEP_TIME").toString(), 0.0);
                sleepLight.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(light / 60),
                        NumberUtil.formatNumber(light % 60)));
            } else {
                sleepLight.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(0),
                        NumberUtil.formatNumber(0)));
            }
            if (obj.get("LONG") != null) {
                int most = (int) NumberUtil.parseDouble(obj.get("LONG").toString(), 0.0);
                sleepMost.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(most / 60),
                        NumberUtil.formatNumber(most % 60)));
            } else {
                sleepMost.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(0),
                        NumberUtil.formatNumber(0)));
            }
            if (obj.get("SHORT") != null) {
                int least = (int) NumberUtil.parseDouble(obj.get("SHORT").toString(), 0.0);
                sleepLeast.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(least / 60),
                        NumberUtil.formatNumber(least % 60)));
            } else {
                sleepLeast.setText(getString(R.string.sleep_hour_2, NumberUtil.formatNumber(0),
                        NumberUtil.formatNumber(0)));
            }
            // y_point must be a float[] or the cast throws. setCount(50) is reapplied on each
            // update after the heights, and invalidate redraws; without y_point the chart keeps
            // its previous bars.
            if (obj.get("y_point") != null) {
                float[] data= (float[]) obj.get("y_point");
                sleepWeekChart.setBarHeights(data);
                sleepWeekChart.setCount(50);
                sleepWeekChart.invalidate();
            }
        }
    }

    //显示帮助弹框
    @SuppressLint("SetJavaScriptEnabled")
    public void showSleepInfoDialog() {
        RelativeLayout rootView = (RelativeLayout) View.inflate(getActivity(), R.layout.fragment_sleep_info, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // Set after show(), because showing first runs the AlertDialog's own content setup, which
        // would otherwise replace rootView.
        dialog.getWindow().setContentView(rootView);
        ImageButton back=(ImageButton)rootView.findViewById(R.id.btn_off);
        WebView infoweb=(WebView)rootView.findViewById(R.id.info_web);
        WebSettings mWebSettings = infoweb.getSettings();
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setJavaScriptEnabled(true);
        infoweb.setBackgroundColor(Color.argb(0,0,0,0)); // webview 背景色透明
        // JavaScript is enabled above so the page can call this object as "djsi". It is added
        // before loadUrl because a WebView exposes a newly added interface only from the next page
        // load.
        infoweb.addJavascriptInterface(new WeeklySleepStatusFragment$DemoJavaScriptInterface(this), "djsi");
        infoweb.loadUrl("file:///android_asset/html/sleep_detail_information.html");
        infoweb.setWebChromeClient(new WebChromeClient());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sleep replies refresh the views; of the RES_PROJECT_PUBLIC types only 1048648 is handled, as
     * a date change, and the others are ignored.
     */
    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_TOP_SPORT_OR_SLEEP_DATA".equals(notification.getName())) {
            updateSleepViews(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                case 1048648:
                    onDateChanged(notification);
                    break;
            }
        }
    }

    /**
     * Only wires listeners; the week chart's item selection is handed to
     * SleepWeekItemSelectListener with this fragment.
     */
    @Override
    public void initView(View view, Bundle bundle) {
        infoImage.setOnClickListener(this);
        sleepWeekChart.setOnWeekItemSelector(new SleepWeekItemSelectListener(this));
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "RES_GET_TOP_SPORT_OR_SLEEP_DATA",
                "RES_PROJECT_PUBLIC",
        };
    }

    /**
     * infoImage is the only view this class registers with this listener, so a click here opens
     * the help dialog.
     */
    @Override
    public void onClick(View v) {
        showSleepInfoDialog();
    }

    /**
     * Binds the command name loadSleepData sends to a new TopSportOrSleepCommand;
     * removeNotifications unbinds the same name.
     */
    @Override
    public void registNotifications() {
        registNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", new TopSportOrSleepCommand());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA");
    }
}
