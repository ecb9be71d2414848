/*
 * Shows one month of sleep figures: five summary durations and a bar chart with one bar per day.
 * refreshData sends CMD_GET_TOP_SPORT_OR_SLEEP_DATA with the host activity's year, and
 * handleSleepData fills the text views and the chart from the reply. handleMonthSelected stores
 * selectedMonth and posts a runnable; drawSleepChart reads selectedMonth, so a month must be
 * selected before a reply carrying y_point arrives. Tapping the info image opens a dialog whose
 * WebView page pulls its text through the JavaScript interface.
 */
package com.alvanor.heart.fragment.main.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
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
import com.alvanor.heart.activity.common.DetailSportAct;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.activity.common.SleepStatusAct;
import com.alvanor.heart.command.TopSportOrSleepCommand;
import com.alvanor.heart.ui.SleepBarChartView;
import com.alvanor.heart.ui.SleepBarItem;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 月睡眠 Fragment
 */
@ELayout(Layout = R.layout.fragment_home_top_month_sleep)
public class HomeTopSleepMonthFragment extends PELMENEXBaseFragment implements
        View.OnClickListener {

    /**
     * 睡眠信息字段
     */
    @EWidget(id = R.id.sleepAverage)
    TextView sleepAverageView;
    @EWidget(id = R.id.sleepToA)
    TextView sleepToView;
    @EWidget(id = R.id.sleepUpA)
    TextView sleepUpView;
    @EWidget(id = R.id.sleepMost)
    TextView sleepMostView;
    @EWidget(id = R.id.sleepLeast)
    TextView sleepLeastView;
    @EWidget(id = R.id.chart)
    SleepBarChartView sleepChart;
    @EWidget(id = R.id.img_info)
    private ImageView infoImage;

    /**
     * Month-selection notifications trigger a refresh only when their "key" equals this tag.
     */
    String dateTypeTag = "TAG_DATE_MONTH";

    /**
     * Month number as a string, compared with Calendar.MONTH + 1 and so 1-based; drawSleepChart
     * parses it with Integer.parseInt, so the initial empty string would throw.
     */
    String selectedMonth = "";

    private SleepBarItem[] barItems;
    private String[] labels;
    /**
     * Starts empty and is replaced by the reply's y_point array in drawSleepChart.
     */
    private float[] values = new float[0];
    private float[] points;
    String tag = DetailSportAct.currentTag;

    /**
     * Besides the range, sends the host activity's tempYear as YEAR; the cast requires the host to
     * be SleepStatusAct, and any other activity throws ClassCastException.
     */
    final void refreshData(String tag, String dateValue) {
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("key", tag);
        reqMap.put("data_value", dateValue);
        //设定当前的年份
        reqMap.put("YEAR", ((SleepStatusAct) getActivity()).tempYear);
        sendNotification(new Notification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", mediatorName, reqMap));
    }

    /**
     * 取得睡眠数据
     *
     * @param notification
     */
    private void handleSleepData(INotification notification) {
        if (notification.getObj() != null && notification.getObj() instanceof HashMap) {
            HashMap<String, Object> resMap = (HashMap<String, Object>) notification
                    .getObj();

            // Each duration is taken as minutes and split into hours and minutes, e.g. 455 gives
            // 455 / 60 = 7 and 455 % 60 = 35; the int cast drops any fraction, and a missing key
            // shows zero for both parts.
            if (resMap.get("DEEPLIGHT") != null) {
                String value = resMap.get("DEEPLIGHT").toString();
                int time = (int) NumberUtil.parseDouble(value, 0.0);
                String hour = NumberUtil.formatNumber(time / 60);
                String min = NumberUtil.formatNumber(time % 60);
                sleepAverageView.setText(getString(R.string.sleep_hour_2, hour,
                        min));
            } else {
                String hour = NumberUtil.formatNumber(0);
                String min = NumberUtil.formatNumber(0);
                sleepAverageView.setText(getString(R.string.sleep_hour_2, hour,
                        min));
            }

            // START_TIME and END_TIME get the same split, e.g. 1410 gives 23 and 30.
            if (resMap.get("START_TIME") != null) {
                String value = resMap.get("START_TIME").toString();
                int time = (int) NumberUtil.parseDouble(value, 0.0);
                String hour = NumberUtil.formatNumber(time / 60);
                String min = NumberUtil.formatNumber(time % 60);
                sleepToView.setText(getString(R.string.sleep_hour_2, hour, min));
            } else {
                String hour = NumberUtil.formatNumber(0);
                String min = NumberUtil.formatNumber(0);
                sleepToView.setText(getString(R.string.sleep_hour_2, hour, min));
            }

            if (resMap.get("END_TIME") != null) {
                String value = resMap.get("END_TIME").toString();
                int time = (int) NumberUtil.parseDouble(value, 0.0);
                String hour = NumberUtil.formatNumber(time / 60);
                String min = NumberUtil.formatNumber(time % 60);
                sleepUpView.setText(getString(R.string.sleep_hour_2, hour, min));
            } else {
                String hour = NumberUtil.formatNumber(0);
                String min = NumberUtil.formatNumber(0);
                sleepUpView.setText(getString(R.string.sleep_hour_2, hour, min));
            }

            // LONG and SHORT fill the most-sleep and least-sleep views with the same split.
            if (resMap.get("LONG") != null) {
                String value = resMap.get("LONG").toString();
                int time = (int) NumberUtil.parseDouble(value, 0.0);
                String hour = NumberUtil.formatNumber(time / 60);
                String min = NumberUtil.formatNumber(time % 60);
                sleepMostView.setText(getString(R.string.sleep_hour_2, hour,
                        min));
            } else {
                String hour = NumberUtil.formatNumber(0);
                String min = NumberUtil.formatNumber(0);
                sleepMostView.setText(getString(R.string.sleep_hour_2, hour,
                        min));
            }

            if (resMap.get("SHORT") != null) {
                String value = resMap.get("SHORT").toString();
                int time = (int) NumberUtil.parseDouble(value, 0.0);
                String hour = NumberUtil.formatNumber(time / 60);
                String min = NumberUtil.formatNumber(time % 60);
                sleepLeastView.setText(getString(R.string.sleep_hour_2, hour,
                        min));
            } else {
                String hour = NumberUtil.formatNumber(0);
                String min = NumberUtil.formatNumber(0);
                sleepLeastView.setText(getString(R.string.sleep_hour_2, hour,
                        min));
            }

            // Points are stored and passed to the chart only when present; otherwise the chart
            // keeps its earlier points.
            if (resMap.get("POINT") != null) {
                points = (float[]) resMap.get("POINT");
                sleepChart.setPoints(points);
            }


            // Bars are rebuilt only when y_point is present, and it must be a float array.
            if (resMap.get("y_point") != null) {
                drawSleepChart((float[]) resMap.get("y_point"));
            }

        }

    }

    private void drawSleepChart(float[] yPoint) {
        // The bar count comes from selectedMonth, not from the length of yPoint.
        int month = Integer.parseInt(selectedMonth);

        int day = 0;

        int currentYear = ((SleepStatusAct) getActivity()).tempYear;

        //判断取得选择的日期中最大天数
        if (!isCurrentMonth(month)) {
            // A month other than the current one gets its full length, with the 1-based month
            // shifted down by one for getDaysOfMonth; the current month stops at today's date,
            // e.g. the 14th gives 14 bars.
            day = DateUtil2.getDaysOfMonth(currentYear, month - 1);
        } else {
            Calendar c = Calendar.getInstance();
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        // yPoint must hold at least day values, since values[i] is read for every bar.
        if (day >= 1) {
            //根据这个月的天数设定条形个数。
            barItems = new SleepBarItem[day];
            labels = new String[day];
            values = yPoint;
            for (int i = 0; i < day; i++) {
                // Days 1–9 get a leading zero, e.g. "01", and later days a leading space, e.g. "
                // 10".
                if (i < 9) {
                    labels[i] = "0" + (i + 1);
                } else {
                    labels[i] = " " + (i + 1);
                }
                barItems[i] = new SleepBarItem(labels[i], values[i]);
            }
            // With a null chart the arrays are still built, but nothing is drawn.
            if (sleepChart != null) {
                //设定当前时间
                sleepChart.setCurrentTime(0);
                sleepChart.setItems(barItems, 10);
                //设定点击条目事件
                sleepChart.setOnItemSelectListener(new SleepMonthSelectListener
                        (this, currentYear));
                //设定最大移动距离
                sleepChart.setLeftMoving(20000);
                sleepChart.invalidate();
            }
        }
    }

    /**
     * 处理选择的月份
     */
    private void handleMonthSelected(INotification notification) {

        if (notification.getObj() != null) {
            HashMap<String, Object> rtMap = (HashMap<String, Object>) notification
                    .getObj();
            String datevalue = (String) rtMap.get("data_value");
            // Two checks gate the refresh: a value of at most two characters admits month numbers
            // such as "3" or "12", and the key must equal dateTypeTag. A short value with another
            // key still updates selectedMonth but schedules nothing.
            if (datevalue.length() <= 2) {
                selectedMonth = datevalue;
                if (dateTypeTag.equals(rtMap.get("key"))) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    //延时刷新
                    handler.postDelayed(new HomeTopSleepMonthDataRunnable(this), 1);
                }
            }
        }
    }

    /**
     * True only when the 1-based month matches today's month and the activity's tempYear is the
     * current year, e.g. month 3 of an earlier year gives false.
     */
    public boolean isCurrentMonth(int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        if (month == c.get(Calendar.MONTH) + 1
                && ((SleepStatusAct) getActivity()).tempYear == c
                .get(Calendar.YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_TOP_SPORT_OR_SLEEP_DATA".equals(notification.getName
                ())) {
            handleSleepData(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification
                .getName())) {
            // Only one type code is handled on the public channel; the rest are ignored.
            switch (notification.getType()) {
                case 1048648:
                    handleMonthSelected(notification);
                    break;
            }
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // No request is sent from here; the view only wires the info image to this click listener.
        infoImage.setOnClickListener(this);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "RES_GET_TOP_SPORT_OR_SLEEP_DATA",
                "RES_PROJECT_PUBLIC"};
    }

    /**
     * 显示健康建议
     */
    public void showSleepInfoDialog() {

        // Inflated without a parent because it becomes the dialog window's content below.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.fragment_sleep_info, null);

        Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        // show() runs before setContentView so that the custom layout replaces the content
        // AlertDialog installs while it is being shown.
        dialog.show();

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.getWindow().setContentView(layout);

        ImageButton btnOff = (ImageButton) layout.findViewById(R.id.btn_off);

        WebView wv = (WebView) layout.findViewById(R.id.info_web);
        WebSettings settings = wv.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        // A fully transparent background lets the dialog layout show through behind the page.
        wv.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // The interface is added before the page is loaded, so its scripts can call getdata as
        // soon as they run.
        wv.addJavascriptInterface(new HomeTopSleepMonthFragment$DemoJavaScriptInterface(this), "djsi");// 向js中注册一个接口,用
        // djsi这个字符串来调用
        wv.loadUrl("file:///android_asset/html/sleep_detail_information.html");

        wv.setWebChromeClient(new WebChromeClient());

        btnOff.setOnClickListener(new HomeTopSleepMonthDismissListener(this, dialog));
    }


    @Override
    public void onClick(View v) {
        // Each click opens a new dialog.
        showSleepInfoDialog();
    }

    @Override
    public void registNotifications() {
        // Binds the request name to TopSportOrSleepCommand, not the TopSportDataCommand the sport
        // fragments use.
        registNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", new TopSportOrSleepCommand());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA");
    }
}
