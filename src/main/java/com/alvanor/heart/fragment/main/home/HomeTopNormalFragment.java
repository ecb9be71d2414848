/*
 * Requests the top sport or sleep figures for one date range and hands each reply to a runnable
 * that redraws the display. refreshData posts CMD_GET_TOP_SPORT_OR_SLEEP_DATA, which
 * registNotifications binds to TopSportDataCommand, and the RES_GET_TOP_SPORT_OR_SLEEP_DATA reply
 * reaches handleTopData through handNotification. The fields dateType and dateValue hold the
 * current range: initView fills them from saved state or arguments, RES_PROJECT_PUBLIC
 * notifications update them, and onSaveInstanceState writes them back under the same keys. Each
 * redraw or refresh that a notification triggers is posted to the main looper 500 ms later.
 */
package com.alvanor.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.command.TopSportDataCommand;
import com.alvanor.heart.ui.BraceletWebView;
import com.alvanor.heart.ui.BraceletWebView$WebViewDataType;
import com.alvanor.heart.util.DateUtil2;

import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_home_top_normal)
public class HomeTopNormalFragment extends PELMENEXBaseFragment {

    /**
     * Sent as the TAG entry of every request; initView replaces it with the "key" argument or
     * saved value, so this default lasts only until then.
     */
    private String bottomSportTag = "TAG_BOTTOM_SPORT";
    @EWidget(id = R.id.webView)
    BraceletWebView webView;

    /**
     * Range tag sent as the request "key"; initView also uses it to choose which argument supplies
     * dateValue.
     */
    String dateType = "TAG_DATE_DAY";
    String dateValue = "";

    /**
     * 组装请求参数
     */
    final void refreshData(String tag, String dateValue) {
        // The reply comes back asynchronously as RES_GET_TOP_SPORT_OR_SLEEP_DATA and is handled by
        // handleTopData; this method changes no fields.
        Map<String, Object> reqMap = new HashMap<String, Object>();
        reqMap.put("key", tag);
        reqMap.put("data_value", dateValue);
        reqMap.put("TAG", bottomSportTag);
        sendNotification(new Notification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", mediatorName, reqMap));
    }

    /**
     * 顶部数据和webView绘制的数据（x轴 和 Y轴）
     */

    private void handleTopData(INotification notification) {

        try {
            // If any key read below is missing, toString throws NullPointerException; the catch
            // prints it and nothing is redrawn.
            if (notification.getObj() != null && notification.getObj() instanceof HashMap) {
                HashMap<String, Object> resMap = (HashMap<String, Object>) notification
                        .getObj();
                final BraceletWebView$WebViewDataType viewDataType = (BraceletWebView$WebViewDataType) resMap.get("WEB_VIEW_DATA_TYPE");
                String xPoint = resMap.get("x_point").toString();
                final String[] yPoint = (String[]) resMap.get("y_point");
                final String name = resMap.get("NAME").toString();
                final String danwei = resMap.get("DANWEI").toString();
                final String houzui = resMap.get("HOUZUI").toString();
                //延迟500毫秒刷新
                Handler handler = new Handler(Looper.getMainLooper());
                // The values are captured as finals for the runnable, which runs on the main
                // thread 500 ms later whatever thread delivered the reply.
                handler.postDelayed(new HomeTopNormalDataRunnable
                        (this, viewDataType, xPoint, yPoint, name, danwei, houzui), 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 日期改变
     */
    private void handleDateChanged(INotification notification) {
        // Acts only when the map's "date" entry equals today formatted as yyyyMMdd, so a change to
        // any other day is ignored; a map without "date" throws NullPointerException.
        if (notification.getObj() instanceof HashMap) {
            HashMap<String, String> map = (HashMap<String, String>) notification.getObj();
            String currentDate = DateUtil2.formatDate(System.currentTimeMillis(),
                    "yyyyMMdd");
            if (map.get("date").toString().equals(currentDate)) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new HomeTopNormalVisibleRefresh
                        (this), 500);

            }

        }
    }

    /**
     * 今天保存数据
     *
     * @param notification
     */
    private void handleTodayChanged(INotification notification) {
        String currentDate = DateUtil2.formatDate(System.currentTimeMillis(),
                "yyyyMMdd");
        // Same today check as handleDateChanged, but here the object itself is compared as a
        // yyyyMMdd string; a null object throws NullPointerException.
        if (notification.getObj().toString().equals(currentDate)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new HomeTopNormalDelayRefresh(this), 500);
        }
    }

    /**
     * Only records the new range tag; no request is sent until something else calls refreshData.
     */
    private void handleDateTypeChanged(INotification notification) {
        if (notification.getObj() != null) {
            dateType = notification.getObj().toString();
        }
    }

    /**
     * Replaces both range fields from the map, then schedules the refresh runnable instead of
     * requesting directly.
     */
    private void handleDateSelected(INotification notification) {
        if (notification.getObj() != null) {
            HashMap<String, Object> rtMap = (HashMap<String, Object>) notification
                    .getObj();
            dateType = (String) rtMap.get("key");
            dateValue = (String) rtMap.get("data_value");
            //延时500毫秒刷新页面
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new HomeTopNormalResumeRefresh(this), 500);
        }
    }


    @Override
    public void handNotification(INotification notification) {
        // Routes by notification name; the public channel is split further by type code, and codes
        // not listed are ignored.
        if ("RES_GET_TOP_SPORT_OR_SLEEP_DATA".equals(notification.getName())) {
            handleTopData(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {

            switch (notification.getType()) {
                case 1048634:
                    handleDateTypeChanged(notification);
                    break;
                case 1048637:
                    handleDateSelected(notification);
                    break;
                case 1048598:
                    handleTodayChanged(notification);
                    break;
                case 1048625:
                    handleDateChanged(notification);
                    break;
            }
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Saved state takes priority over arguments, so a recreated fragment keeps the range it
        // had rather than its launch range.
        if (savedInstanceState != null) {
            this.bottomSportTag = savedInstanceState.getString("key");
            this.dateType = savedInstanceState.getString("dateType");
            this.dateValue = savedInstanceState.getString("dateValue");
        } else {
            this.bottomSportTag = getArguments().getString("key");
            this.dateType = (String) getArguments().getSerializable("dateType");
            // Each range tag has its own argument key; a tag other than these four leaves
            // dateValue as the empty string.
            if ("TAG_DATE_DAY".equals(this.dateType)) {
                this.dateValue = getArguments().getString("tempDate");
            } else if ("TAG_DATE_WEEK".equals(this.dateType)) {
                this.dateValue = getArguments().getString("tempWeek");
            } else if ("TAG_DATE_MONTH".equals(this.dateType)) {
                this.dateValue = getArguments().getString("tempMonth");
            } else if ("TAG_DATE_YEAR".equals(this.dateType)) {
                this.dateValue = getArguments().getString("tempYear");
            }
        }
        // A request is sent every time the view is created, once the range has been chosen.
        refreshData(dateType, dateValue);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "RES_GET_TOP_SPORT_OR_SLEEP_DATA",
                "RES_PROJECT_PUBLIC"};

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-requests only when the fragment becomes shown; hiding it sends nothing.
        if (!hidden) {
            refreshData(dateType, dateValue);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The visibility check stops a hidden fragment from requesting on resume; onHiddenChanged
        // requests for it once it is shown.
        if (this.isVisible()) {
            refreshData(dateType, dateValue);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in initView's savedInstanceState branch.
        outState.putString("key", bottomSportTag);
        outState.putString("dateType", dateType);
        outState.putString("dateValue", dateValue);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void registNotifications() {
        // Binds the request name to its command; removeNotifications undoes the binding.
        registNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA", new TopSportDataCommand());

    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_TOP_SPORT_OR_SLEEP_DATA");
    }
}
