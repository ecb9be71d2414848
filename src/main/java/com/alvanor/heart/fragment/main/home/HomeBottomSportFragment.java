/*
 * Shows one day's activity on the home screen: step, distance, calorie and time figures, a goal
 * ring and a line chart. requestSportData posts CMD_GET_BOTTOM_SPORT_DATA, which
 * registNotifications binds to BottomSportCommand. A RES_GET_BOTTOM_SPORT_DATA reply reaches
 * handNotification and goes to showSportData, which writes the totals and calls loadChartData.
 * That method reads the day's records from the database into chartValues for setupChart.
 * selectedDate is the shared state: initView sets it, date notifications change it and
 * onSaveInstanceState saves it, while NumberUtil.isI3Device switches between a percentage-ring
 * layout and the chart layout.
 */
package com.alvanor.heart.fragment.main.home;

import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.chart.CalorieCalculator;
import com.alvanor.heart.command.BottomSportCommand;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.sport.SportDataManager;
import com.alvanor.heart.sport.SportTotalManager;
import com.alvanor.heart.ui.RoundProgressBar;
import com.alvanor.heart.ui.RoundProgressBarI3;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页圆环数据
 *
 */
@ELayout(Layout = R.layout.fragment_home_bottom_sport)
public class HomeBottomSportFragment extends PELMENEXBaseFragment {
    @EWidget(id = R.id.sport_progress)
    private RoundProgressBar progressBar;

    @EWidget(id = R.id.sport_progressI3)
    private RoundProgressBarI3 progressBarI3;

    @EWidget(id = R.id.sport_null_data)
    private RelativeLayout nullDataLayout;

    @EWidget(id = R.id.tvBottomTextTime)
    private TextView timeText;

    @EWidget(id = R.id.t1)
    private TextView hintText; 

    @EWidget(id = R.id.home_sport_chartI3)
    private RelativeLayout chartI3Layout; 

    @EWidget(id = R.id.comple_progress_i3)
    private TextView completeProgressText; 

    @EWidget(id = R.id.tvBottomTextDistance)
    private TextView distanceText; 

    @EWidget(id = R.id.tvBottomTextStep)
    private TextView stepText; 

    @EWidget(id = R.id.tvBottomTextCal)
    private TextView calorieText; 

    @EWidget(id = R.id.ivPerson)
    private ImageView personImage; 

    @EWidget(id = R.id.home_sport_chart)
    private LineChart lineChart; 

    /**
     * The day being shown, as the string sent as data_value and parsed with NumberUtil.toLong for
     * both database queries. It stays empty until initView sets it.
     */
    String selectedDate = ""; 

    /**
     * handNotification compares this against a 500 ms window. A value of zero lets the next reply
     * be drawn at once.
     */
    long lastUpdateTime; // 上次更新数据的时间

    /**
     * The key is fixed to TAG_DATE_DAY, so this fragment only requests single days. The current
     * year field is sent with each request.
     */
    void requestSportData(String dateValue) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "TAG_DATE_DAY");
        map.put("data_value", dateValue);
        map.put("YEAR", year);
        sendNotification(new Notification("CMD_GET_BOTTOM_SPORT_DATA", mediatorName, map));

    }
 

    @Override
    public void onResume() {
        super.onResume();
        updateLayoutVisibility();

        // Reset so that the first reply after resuming is drawn straight away instead of falling
        // inside the 500 ms window.
        lastUpdateTime = 0;

        // Only a fragment on screen asks for data here; a hidden one asks again in onHiddenChanged
        // once it is shown.
        if (isVisible())
            requestSportData(selectedDate);
        if (NumberUtil.isI3Device()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * TOTAL_STEP, TOTAL_DISTANCE and TOTAL_CAL are read through toString and parsed, so unparsable
     * text gives 0. TOTAL_TIME must already be an Integer. The chart is redrawn from the database
     * through loadChartData, not from this map, and lastUpdateTime is stamped last.
     */
    private void showSportData(INotification notification) {
        int targetSteps = ZeronerMyApplication.getInstance().getSession().getTargetSteps();
        HashMap<String, Object> hashMap = (HashMap<String, Object>) notification.getObj();
        int totalSteps = (int) NumberUtil.parseDouble(hashMap.get("TOTAL_STEP").toString(), 0.0); // 保底0步
        int totalDistance = (int) NumberUtil.parseDouble(hashMap.get("TOTAL_DISTANCE").toString(), 0.0);
        int totalCalorie = (int) NumberUtil.parseDouble(hashMap.get("TOTAL_CAL").toString(), 0.0);
        int totalTime = (int) hashMap.get("TOTAL_TIME");

        loadChartData();

        // The same per-device preference that loadChartData reads. When it is set, the distance
        // goes through NumberUtil.toImperial.
        boolean isYingzhiTarget = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "target_yingzhi");

        // step
        stepText.setText(String.valueOf(totalSteps));

        // 完成多少
        int completeProgress = (int) ((totalSteps * 100.0) / targetSteps);

        // completeProgress is a truncated whole percent of the step goal: 4500 of 6000 steps gives
        // 450000.0 / 6000 = 75. It can pass 100, for example 9000 of 6000 gives 150, and the same
        // value drives either ring.
        if (NumberUtil.isI3Device()) {
            progressBarI3.setCircleProgressColor(Color.argb(0xFF, 0x01, 0xc3, 0xff));
            progressBarI3.setProgress(completeProgress);
            String completeProgressTextValue = String.valueOf(completeProgress) + "%";
            completeProgressText.setText(completeProgressTextValue);
            completeProgressText.invalidate();
        } else {
            progressBar.setProgress(completeProgress);
            progressBar.invalidate();
        }

        // distance
        if (isYingzhiTarget) {
            // Distance arrives in metres and is shown in miles; e.g. 2345 m becomes 1.457 before
            // formatting and rounding.
            String distance = NumberUtil.roundValue(NumberUtil.parseDouble(NumberUtil.formatDecimal(NumberUtil.toImperial((totalDistance / 1000.0) + "")), 0.0), 0.0) + getResources().getString(R.string.unit_distance_km); 
            distanceText.setText(distance);
        } else {
            // Metric branch: metres become kilometres, so 2345 m gives 2.345.
            // NumberUtil.roundValue rounds that before it fills the distance string.
            double value = NumberUtil.roundValue((float) (totalDistance / 1000.0), 0.0);
            distanceText.setText(getString(R.string.distance, value + "")); 
        }

        // cal
        calorieText.setText(getString(R.string.calerie, totalCalorie + "")); 

        // A totalTime above 60 is divided by 60 and shown with hour_value, so 90 gives 1.5 before
        // rounding. A value of exactly 60 or less is shown as it is with the time string.
        if (totalTime > 60) {
            timeText.setText(getString(R.string.hour_value, "" + NumberUtil.roundValue((float) (totalTime / 60.0), 0.0))); 
        } else {
            timeText.setText(getString(R.string.time, totalTime + "")); 
        }

        // Stamped after drawing so that handNotification holds back replies arriving within the
        // next 500 ms.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * The layout is re-applied on every change, but data is requested only when the fragment
     * becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateLayoutVisibility();
        if (!hidden) {
            requestSportData(selectedDate);
        }
    }

    /**
     * Sent as YEAR with every request. handleDateSelected replaces it with the YEAR value of a
     * date-selection notification.
     */
    private String year = "2017";

    /** 查数据库的运动汇总 */

    private TbV3SportTotalModel querySportTotal(Session session, String today) {

        // An unparsable date string becomes 0, which is then used as the lookup key.
        long date = NumberUtil.toLong(today, 0L);

        // loadChartData treats a null result as a day without data.
        return SportTotalManager.getInstance().findTotalByDate(date, String.valueOf(session.getUid()), session.getBluetoothDeviceId());
    }

    /** 读取当天的运动明细并刷新图表 */
    private void loadChartData() {
        Session session = ZeronerMyApplication.getInstance().getSession();
        boolean isYingzhiTarget = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), session.getBluetoothDeviceId(), "target_yingzhi");
        // Step records for selectedDate, looked up with the same date, user id and device id keys
        // that querySportTotal uses.
        ArrayList<HashMap<String, Object>> sportList = SportDataManager.getInstance().getChartData(NumberUtil.toLong(selectedDate, 0L), String.valueOf(session.getUid()), session.getBluetoothDeviceId(), SportType.SPORT_STEPS);
        TbV3SportTotalModel totalModel = querySportTotal(session, selectedDate);
        // Empty-day panel. I3 devices never show it. Other devices show it when there is no total
        // row or its step count is 0, and hide it otherwise. The later null check overrides the
        // GONE set for a null model.
        if (NumberUtil.isI3Device()) {
            nullDataLayout.setVisibility(View.GONE);
        } else {
            if (totalModel != null && totalModel.getSportSteps() == 0.0) {
                nullDataLayout.setVisibility(View.VISIBLE);
            } else {
                nullDataLayout.setVisibility(View.GONE);
            }
            if (totalModel == null) {
                nullDataLayout.setVisibility(View.VISIBLE);
            }
        }
        // A day with a total row and 0 steps always passes false as CalorieCalculator's last flag;
        // any other day passes the target_yingzhi preference. Either way the result is a JSON
        // array string.
        String json = totalModel != null && totalModel.getSportSteps() == 0.0
                ? new CalorieCalculator(sportList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.DEFAULT_MODE, false)
                : new CalorieCalculator(sportList, SportType.SPORT_CALORIE).getChartData(CalorieCalculator.DEFAULT_MODE, isYingzhiTarget);
        // The array is converted to ints and then to floats. On a JSONException, chartValues keeps
        // its previous contents ({0, 0, 0} at first) and the chart is still redrawn.
        try {
            chartValues = NumberUtil.toFloatArray(NumberUtil.toIntArray(new JSONArray(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setupChart();
    }

    /**
     * Binds the request name to BottomSportCommand. removeNotifications unbinds the same name, so
     * the two strings must stay in step.
     */
    @Override
    public void registNotifications() {
        registNotification("CMD_GET_BOTTOM_SPORT_DATA", new BottomSportCommand());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_BOTTOM_SPORT_DATA");
    }

    /**
     * handNotification branches on exactly these two names.
     */
    @Override
    public String[] listNotificationInterests() {
        return new String[]{ "RES_GET_BOTTOM_SPORT_DATA", "RES_PROJECT_PUBLIC",};
    }

    /**
     * Switches between the I3 layout (percentage text and I3 area, with no chart, figure, time or
     * hint) and the standard one. showInitialState repeats these steps and also zeroes the I3
     * ring.
     */
    private void updateLayoutVisibility() {
        if (NumberUtil.isI3Device()) {
            chartI3Layout.setVisibility(View.VISIBLE);
            completeProgressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            lineChart.setVisibility(View.GONE);
            personImage.setVisibility(View.GONE); 
            completeProgressText.invalidate();
            timeText.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
        } else {
            completeProgressText.setVisibility(View.GONE);
            chartI3Layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.VISIBLE);
            personImage.setVisibility(View.VISIBLE); 
            timeText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_BOTTOM_SPORT_DATA".equals(notification.getName())) {
            // Replies within 500 ms of the last drawing are dropped, so a burst of replies redraws
            // only once; a dropped one is asked for again after that time, as it may be newer.
            if (System.currentTimeMillis() - lastUpdateTime > 500) {
                showSportData(notification);
            } else {
                new Handler(Looper.getMainLooper()).postDelayed(new HomeBottomSportVisibleRefresh(this), 500);
            }

        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            // Type codes on the shared RES_PROJECT_PUBLIC channel; any code not listed is ignored.
            switch (notification.getType()) {
                case 1048637: // 选择当前的日期
                    handleDateSelected(notification);
                    break;
                case 1048625:
                    refreshOnDateMatch(notification);
                    break;
                case 1048598: // 当前日期是否等于今天的日期
                    refreshOnToday(notification);
                    break;
                // Skipped until a date has been set, so no request goes out with an empty date.
                case 1048645:
                    if (!selectedDate.isEmpty())
                        requestSportData(selectedDate);
                    break;
                case 1048599:
                    updateLayoutVisibility();
                    break;
            }

        }

    }

    @Override
    public void initView(View rootView, Bundle bundle) {


        IntentFilter filter = new IntentFilter();

        filter.addAction("com.hinteen.time.broadcast");

        // A recreated fragment takes the date that onSaveInstanceState saved. A new one takes
        // tempDate from its arguments, which must then exist.
        if (bundle != null) {
            selectedDate = bundle.getString("dateValue");
        } else {
            selectedDate = getArguments().getString("tempDate");
        }

        // The request goes out first. showInitialState then sets the device layout and, on I3, a
        // 0% ring.
        requestSportData(selectedDate);
        this.showInitialState();
    }

    /**
     * Takes data_value and YEAR from the notification map, then posts HomeBottomSportResumeRefresh
     * on the main looper 500 ms later. A null object leaves the state unchanged.
     */
    private void handleDateSelected(INotification notification) {
        if (notification.getObj() != null) {
            HashMap hashMap = (HashMap) notification.getObj();
            selectedDate = (String) hashMap.get("data_value");

            year = (String) hashMap.get("YEAR");

            Handler sendDateHandler = new Handler(Looper.getMainLooper());// 添加到主线程上
            sendDateHandler.postDelayed(new HomeBottomSportResumeRefresh(this), 500);
        }
    }

    /**
     * The object must be a map whose date equals today's yyyyMMdd string; only then is
     * HomeBottomSportVisibleRefresh posted after 500 ms. Other objects are ignored.
     */
    private void refreshOnDateMatch(INotification notification) {
        if (notification.getObj() instanceof HashMap) {
            HashMap hashMap = (HashMap) notification.getObj();
            String currentDate = hashMap.get("date").toString();
            String nowDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd");
            if (currentDate.equals(nowDate)) {
                new Handler(Looper.getMainLooper()).postDelayed(new HomeBottomSportVisibleRefresh(this), 500);
            }
        }

    }

    /**
     * Here the object itself is the date text, and it must be non-null.
     * HomeBottomSportDelayRefresh is posted after 500 ms only when that text matches today's
     * yyyyMMdd.
     */
    private void refreshOnToday(INotification notification) {
        String date = notification.getObj().toString();
        if (date.equals(DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd"))) {
            new Handler(Looper.getMainLooper()).postDelayed(new HomeBottomSportDelayRefresh(this), 500);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initView reads this back as the bundle's dateValue.
        outState.putString("dateValue", selectedDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chart points read by setupChart. loadChartData replaces them; until then they are three
     * zeros.
     */
    private float[] chartValues = {0, 0, 0};

    /**
     * Rebuilds the whole chart from chartValues on each call: a new marker view, the axes, one
     * data set and a 2-second X animation. Every data refresh therefore replays the animation.
     */
    public void setupChart() {
        // mpAndroidChart
        //去掉表中的“Description”字符串
        lineChart.setDescription(""); 

        lineChart.setViewPortOffsets(50, 110, 20, 50);
        // Touch stays on so that tapping a point shows MyMarkView, while dragging, scaling and
        // highlight-on-drag are off.
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setHighlightPerDragEnabled(false); 


        HomeBottomSportFragment$MyMarkView mv = new HomeBottomSportFragment$MyMarkView(this, getActivity(), R.layout.ui_chart_item);
        lineChart.setMarkerView(mv);


        lineChart.setDrawGridBackground(false);


        // x
        XAxis xl = lineChart.getXAxis();
        xl.setPosition(XAxisPosition.BOTTOM);
        xl.setTextColor(Color.WHITE); 
        // The number of labels to skip on the axis in relation to the actual point data index
        xl.setLabelsToSkip(1); 

        xl.setDrawGridLines(false); 
        xl.setDrawAxisLine(false); 

        xl.setSpaceBetweenLabels(10);

        xl.setGridColor(Color.parseColor("#293342"));


        // y
        YAxis leftAxis = lineChart.getAxisLeft();
        // Both Y axes are hidden. The left one still sets a floor of 0, so the line is scaled from
        // zero.
        leftAxis.setEnabled(false);
        leftAxis.setAxisMinValue(0); // Set the minimum value on the axis.手动的设置最小的数值
        leftAxis.setDrawGridLines(false); 
        leftAxis.setDrawAxisLine(false); 

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false); 


        ArrayList<String> xVals = new ArrayList<String>();

        // There are always 26 x labels, 0 to 25, whatever the length of chartValues. With
        // labelsToSkip set to 1, every second label is drawn: 0, 2, 4 and so on.
        for (int i = 0; i < 26; i++) {
            xVals.add(String.valueOf(i));
        }

        ArrayList<Entry> vals1 = new ArrayList<Entry>();

        // Entry takes (value, x index), so value i sits over label i.
        for (int i = 0; i < chartValues.length; i++) {
            vals1.add(new Entry(chartValues[i], i));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(vals1, "DataSet 1");

        set1.setDrawCubic(false); // 曲线 直线

        set1.setCubicIntensity(0.2f);

        set1.setDrawCircles(false); // disable the drawing of circles for the line  线上的点

        set1.setDrawHighlightIndicators(false); // disable the drawing of highlighting indicators

        set1.setLineWidth(1.2f); // 线宽

        set1.setColor(Color.parseColor("#48BEDE")); // line color

        set1.setDrawFilled(false); // disable filling the area below the line

        Drawable drawable = getResources().getDrawable(R.drawable.shape_my_shape);
        // 填充背景
        set1.setFillDrawable(drawable);

        // create a data object with the datasets
        LineData data = new LineData(xVals, set1);
        // Point values are not printed on the line; the marker shows the value of a tapped point
        // instead.
        data.setDrawValues(false); // 关闭 y坐标轴上的计算中的数值
        data.setValueTextSize(1f);

        lineChart.setData(data);

        // GONE legend..
        lineChart.getLegend().setEnabled(false);

        lineChart.animateX(2000); // add a nice and smooth animation

        lineChart.invalidate();
    }


    /**
     * Called from initView. It sets the same visibilities as updateLayoutVisibility and, on I3,
     * also sets the ring colour and shows 0% until data arrives.
     */
    private void showInitialState() {
        if (NumberUtil.isI3Device()) {
            chartI3Layout.setVisibility(View.VISIBLE);
            completeProgressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            lineChart.setVisibility(View.GONE);
            personImage.setVisibility(View.GONE); 
            timeText.setVisibility(View.GONE);
            hintText.setVisibility(View.GONE);
            progressBarI3.setCircleProgressColor(Color.argb(0xFF, 0x01, 0xc3, 0xff));
            progressBarI3.setProgress(0);
            String completeProgressTextValue = "0%";
            completeProgressText.setText(completeProgressTextValue);
        } else {
            completeProgressText.setVisibility(View.GONE);
            chartI3Layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            lineChart.setVisibility(View.VISIBLE);
            personImage.setVisibility(View.VISIBLE); 
            timeText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
        }
    }
}
