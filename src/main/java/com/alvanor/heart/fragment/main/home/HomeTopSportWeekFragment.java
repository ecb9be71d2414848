/*
 * Weekly sport bar chart fed by framework notifications. initView reads its query from the saved
 * bundle or the arguments, sends the data command and draws an all-zero placeholder. The
 * RES_GET_TOP_SPORT_OR_SLEEP_DATA reply then supplies the bars and goal. Two RES_PROJECT_PUBLIC
 * types overwrite the query fields and re-send the request 500 ms later if the fragment is still
 * visible.
 */
package com.alvanor.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.DetailSportAct;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.command.TopSportDataCommand;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.ui.DetailSportChart;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 显示运动数据-周视图
 *
 */
@ELayout(Layout = R.layout.fragment_home_top_week_sport)
public class HomeTopSportWeekFragment extends PELMENEXBaseFragment {
    @EWidget(id = R.id.barchart)
    DetailSportChart barChart;
    String dateType = "TAG_DATE_WEEK";
    String dateValue = "";
    String sportType = "steps";
    /**
     * Sent as the request's TAG entry. It is separate from loadData's key parameter, which goes
     * under "key".
     */
    private String key = DetailSportAct.sportTag;
    private String year = "2017";

    /**
     * The distance goal is the step target divided by 2000 in integer arithmetic, so 10000 gives
     * 5. The calorie goal is 60 percent of the weekly calorie goal, truncated, so 1000 gives 600.
     * Any other type gets 576.
     */
    private int getSportGoal(SportType type) {
        int step = ZeronerMyApplication.getInstance().getSession().getTargetSteps();
        Session info = ZeronerMyApplication.getInstance().getSession();
        int cal = (int) SportGroupManager.getInstance().getWeeklyGoalCalorie(String.valueOf(info.getUid()), info.getBluetoothDeviceId());
        if (type == SportType.SPORT_DISTANCE) {
            return step / 2000;
        } else if(type == SportType.SPORT_CALORIE){
            return (int) (cal * 0.6);
        }

        return 576;
    }

    /**
     * 为图表设置默认数据
     */
    private void loadChartData(String value) {
        // Draws a seven-entry all-zero series with goal 1 so the chart has content before any
        // reply; the today flag comes from value.
        barChart.setChartData("[0,0,0,0,0,0,0]", 1, isCurrentDate(value), true);
    }

    /**
     * 请求加载数据
     *
     * @param type 运动类型
     */
    final void loadData(String key, String value, SportType type) {
        System.out.println("mHomeTopSportWeekFragment: loadData " + type);
        // The map is sent as CMD_GET_TOP_SPORT_OR_SLEEP_DATA under mediatorName, which
        // registNotifications binds to TopSportDataCommand. The result is handled when
        // RES_GET_TOP_SPORT_OR_SLEEP_DATA reaches handNotification.
        HashMap<String, Object> obj = new HashMap<>();
        obj.put("key", key);
        obj.put("data_value", value);
        obj.put("TAG", this.key);
        obj.put("sport_type", type);
        obj.put("YEAR", year);
        sendNotification(new Notification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", mediatorName, obj));
    }//loadData

    /**
     * data_value is read by concatenation, so a number is accepted and a missing entry becomes
     * "null". sport_type must be a String, and a null one makes the toString call below throw.
     */
    private void handleSportDataUpdate(INotification notification) {
        if (notification.getObj() != null) {
            HashMap<String, Object> obj = (HashMap<String, Object>) notification.getObj();
            dateType = (String) obj.get("key");
            dateValue = "" + obj.get("data_value");
            sportType = (String) obj.get("sport_type");
            sportType = sportType.toString();
            year = (String) obj.get("YEAR");
            // The reload is posted to the main looper and reads the fields when it runs. Two
            // updates within 500 ms therefore post two requests that both use the latest values,
            // and a fragment hidden by then sends nothing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {//需要延迟执行的代码
                    if (isVisible()) {  //如果该fragment显示在界面上
                        loadData(dateType, dateValue, parseSportType(sportType));
                    }
                }
            }, 500);//延迟时长 单位毫秒
        }
    }

    /**
     * Same flow, but each field comes straight from the String map, so a missing entry becomes
     * null; a null sportType later maps to steps.
     */
    private void handleDateUpdate(INotification notification) {
        if (notification.getObj() != null) {
            HashMap<String, String> obj = (HashMap<String, String>) notification.getObj();
            dateType = obj.get("key");
            dateValue = obj.get("data_value");
            sportType = obj.get("sport_type");
            year = obj.get("YEAR");
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {//需要延迟执行的代码
                    if (isVisible()) {//如果该fragment显示在界面上
                        loadData(dateType, dateValue, parseSportType(sportType));
                    }
                }
            }, 500);//延迟时长 单位毫秒
        }
    }

    /**
     * 判断指定的TAG是否是当天
     */
    private boolean isCurrentDate(String tag) {
        // Plain string equality with DateUtil2.getTodayString(), so tag must use the same format;
        // a null tag throws NullPointerException.
        return tag.equals(DateUtil2.getTodayString());
    }

    /**
     * Matching is exact and case-sensitive: "cal" gives calorie, while "Cal", "steps", any unknown
     * code or null all fall back to SPORT_STEPS.
     */
    private SportType parseSportType(String value) {
        if (value != null) {
            if (value.equals("distance")) {
                return SportType.SPORT_DISTANCE;
            } else if (value.equals("cal")) {
                return SportType.SPORT_CALORIE;
            } else if (value.equals("time")) {
                return SportType.SPORT_TIME;
            } else {
                return SportType.SPORT_STEPS;
            }
        } else {
            return SportType.SPORT_STEPS;
        }
    }

    /**
     * Charts the first y_point string. Steps use the session step target as goal with the third
     * flag true; other types use getSportGoal with false. An exception, such as an empty y array,
     * is printed and the chart is left unchanged.
     */
    private void onSportDataResponse(INotification notification) {
        try {
            if (notification.getObj() != null && notification.getObj() instanceof HashMap) {
                HashMap<String, Object> obj = (HashMap<String, Object>) notification.getObj();
                obj.get("x_point").toString();
                String[] y = (String[]) obj.get("y_point");
                SportType tempType = (SportType) obj.get("sport_type");
                Session info = ZeronerMyApplication.getInstance().getSession();
                if (tempType == SportType.SPORT_STEPS) {
                    barChart.setChartData(y[0].toString(), info.getTargetSteps(), true, isCurrentDate(dateValue));
                } else {
                    barChart.setChartData(y[0].toString(), getSportGoal(tempType), false, isCurrentDate(dateValue));
                }
                barChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies go to onSportDataResponse. RES_PROJECT_PUBLIC is split by type: 1048637 is handled
     * as a date update, 1048642 as a sport update, and any other type is ignored.
     */
    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_TOP_SPORT_OR_SLEEP_DATA".equals(notification.getName())) {
            onSportDataResponse(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                case 1048637:
                    handleDateUpdate(notification);
                    break;
                case 1048642:
                    handleSportDataUpdate(notification);
                    break;
            }
        }
    }

    /**
     * A saved bundle wins over the arguments. On first creation sportType keeps "steps", and
     * dateValue comes from tempWeek only for TAG_DATE_WEEK. year is never saved, so after
     * recreation it keeps its initial value until a notification sets it.
     */
    @Override
    public void initView(View view, Bundle bundle) {
        //在横竖屏切换或者被覆盖等情况下，通过bundle获取之前存起来的数据
        if (bundle != null) {
            key = bundle.getString("key");
            dateType = bundle.getString("dateType");
            dateValue = bundle.getString("dateValue");
            sportType = bundle.getString("sportType");
        } else {
            //初次进入获取arguments中传过来的数据
            key = getArguments().getString("key");
            dateType = (String) getArguments().getSerializable("dateType");
            if ("TAG_DATE_WEEK".equals(dateType)) {
                dateValue = getArguments().getString("tempWeek");
            }
        }
        loadData(dateType, dateValue, parseSportType(sportType));
        loadChartData(this.dateValue);
        barChart.setOnItemSelectListener(new SportWeekItemSelectListener(this));
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "RES_GET_TOP_SPORT_OR_SLEEP_DATA",
                "RES_PROJECT_PUBLIC",
        };

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //实时存起来,以便恢复使用
        outState.putString("key", key);
        outState.putString("dateType", dateType);
        outState.putString("dateValue", dateValue);
        outState.putString("sportType", sportType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the command name loadData sends to a new TopSportDataCommand; removeNotifications
     * unbinds the same name.
     */
    @Override
    public void registNotifications() {
        registNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", new TopSportDataCommand());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA");
    }

}
