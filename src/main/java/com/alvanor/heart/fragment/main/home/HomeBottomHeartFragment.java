/*
 * Keeps one day in dateValue, asks BottomHeartCmd for that day's oxygen-type heart readings, and
 * draws the rates from the reply on the chart. The day is read from saved state or the arguments
 * in initView, replaced by the shared date-change notification, and saved again in
 * onSaveInstanceState. The command is registered and removed with the fragment's other
 * notifications, and its reply arrives through handNotification.
 */
package com.alvanor.heart.fragment.main.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.command.BottomHeartCmd;
import com.alvanor.heart.ui.HeartChart;
import com.alvanor.heart.util.HeartType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home's heart tab: the heart rate through one day (BottomHeartCmd's day answer), with a help
 * dialog naming the heart-rate zones. The day comes from the "tempDate" argument and then from
 * each date change (1048637); new readings of that day (1048636) reload it.
 */
@ELayout(Layout = R.layout.fragment_home_bottom_heart)
public class HomeBottomHeartFragment extends PELMENEXBaseFragment implements View.OnClickListener {

    @EWidget(id = R.id.h7_heart_chart)
    private HeartChart heartChart;
    @EWidget(id = R.id.h7_heart_null)
    private TextView nullDataView;
    @EWidget(id = R.id.h7_heart_info)
    private ImageView infoButton;

    /** Day shown, yyyyMMdd. */
    String dateValue = "";

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        // Saved state wins over the argument, so a recreated fragment keeps the day the user moved
        // to.
        if (savedInstanceState != null) {
            dateValue = savedInstanceState.getString("dateValue");
        } else {
            dateValue = getArguments().getString("tempDate");
        }
        infoButton.setOnClickListener(this);
        requestHeartData(dateValue);
    }

    /** The answer comes back as RES_GET_BOTTOM_HEART. */
    private void requestHeartData(String date) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", "TAG_DATE_DAY");
        map.put("data_value", date);
        // The reply is looked up by this same type's name, so the two must match.
        map.put("mHeartType", HeartType.HEART_HAVE_OXYGEN);
        sendNotification(new Notification("CMD_GET_BOTTOM_HEART", mediatorName, map));
    }

    /**
     * Draws the day's rates. The answer's one entry is a JSON array of two JSON array texts, the
     * times and the rates; a failed load (null) or a day without rates shows the no-data text.
     */
    private void showHeartData(HashMap<String, String> reply) {
        List<Integer> rates = new ArrayList<Integer>();
        // A null reply and a missing entry both leave rates empty.
        if (reply != null && reply.get(HeartType.HEART_HAVE_OXYGEN.toString()) != null) {
            try {
                // Index 1 holds the rates text and index 0, the times, is not read; e.g. an entry
                // ["[...]","[72,75]"] gives rates 72 and 75.
                JSONArray values = new JSONArray(new JSONArray(reply.get(HeartType.HEART_HAVE_OXYGEN.toString())).getString(1));
                for (int i = 0; i < values.length(); i++) {
                    rates.add(values.getInt(i));
                }
            } catch (JSONException e) {
                // Parsing stops at the first bad value, and clearing drops any rates already read
                // so that a partial day is not drawn.
                rates.clear();
            }
        }
        nullDataView.setVisibility(rates.isEmpty() ? View.VISIBLE : View.GONE);
        // The chart gets the list even when it is empty.
        heartChart.setData(rates);
    }

    private void showInfoDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_heart_info, null);
        Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        showDialog(dialog);
        dialog.getWindow().setContentView(view);
        view.findViewById(R.id.h7_heart_close).setOnClickListener(new HomeBottomHeartDismissListener(this, dialog));
    }

    @Override
    public void onClick(View v) {
        showInfoDialog();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_BOTTOM_HEART".equals(notification.getName())) {
            showHeartData((HashMap<String, String>) notification.getObj());
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            // Type 1048637 carries a map whose data_value becomes the shown day.
            if (notification.getType() == 1048637 && notification.getObj() != null) {
                dateValue = (String) ((HashMap<String, Object>) notification.getObj()).get("data_value");
                requestHeartData(dateValue);
            } else if (notification.getType() == 1048636 && String.valueOf(notification.getObj()).equals(dateValue)) {
                requestHeartData(dateValue);
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Only these two names reach handNotification.
        return new String[]{"RES_GET_BOTTOM_HEART", "RES_PROJECT_PUBLIC"};
    }

    @Override
    public void registNotifications() {
        // Registered here and removed in removeNotifications under the same name, so the two must
        // stay paired.
        registNotification("CMD_GET_BOTTOM_HEART", new BottomHeartCmd());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_BOTTOM_HEART");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in initView when the fragment is recreated.
        outState.putString("dateValue", dateValue);
    }
}
