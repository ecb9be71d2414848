/*
 * Loads the stored alarm list in initView and hands that same list to the AlarmAdapter, so the
 * screen and the adapter share one list that only this activity changes. A DataSetObserver on the
 * adapter sends every data change through saveAndSend, which stores the list and resends every
 * alarm. Adding runs showAddDialog, then addAlarm, which takes a slot from freeSlot and notifies
 * the adapter. Deleting runs through the row dialog in onItemClick, which removes the alarm,
 * clears its slot and then notifies.
 */
package com.alvanor.heart.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseAct;
import com.alvanor.heart.adapter.AlarmAdapter;
import com.alvanor.heart.adapter.DayPickerAdapter;
import com.alvanor.heart.model.AlarmModel;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The alarms of the bound band, in its eight slots, kept per band as the preference
 * param_alarm_(band id). Add picks a time and days; a row's switch turns an alarm on or off; tapping
 * a row offers to delete it. After every change the list is stored and each alarm is sent to the
 * band (1048583, bit 7 of its weekday bits set when it is on); a deleted one is cleared (1048585).
 */
@ELayout(Layout = R.layout.activity_alarm_setting)
public class AlarmSettingAct extends PELMENEXBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** Alarm slots on the band. */
    private static final int SLOTS = 8;

    @EWidget(id = R.id.goBack)
    private ImageView backIcon;
    @EWidget(id = R.id.title)
    private TextView titleText;
    @EWidget(id = R.id.tvRight)
    private TextView addText;
    @EWidget(id = R.id.listView)
    private ListView listView;

    private ArrayList<AlarmModel> alarms;
    private AlarmAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    public void initView(View root, Bundle savedInstanceState) {
        backIcon.setOnClickListener(this);
        addText.setOnClickListener(this);
        titleText.setText(R.string.h9_alarm);
        addText.setText(R.string.h9_add);
        // getObject gives null when nothing is stored under this band's key yet, so a first visit
        // starts from an empty list.
        alarms = (ArrayList<AlarmModel>) PreferenceUtil2.getObject(this, storeKey());
        if (alarms == null) {
            alarms = new ArrayList<AlarmModel>();
        }
        // The boolean is read from the preferences under the band's id and passed to the adapter,
        // which uses it for how rows show their time.
        boolean use24Hour = PreferenceUtil.getBoolean(this, deviceId(), "target_hour");
        adapter = new AlarmAdapter(this, alarms, use24Hour);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Each notifyDataSetChanged in this class (add and delete) reaches this observer, so the
        // store and the resend follow every change without a separate call.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                saveAndSend();
            }
        });
    }

    private static String deviceId() {
        // With no bound band the id falls back to the empty string instead of null, so storeKey
        // and the preference lookup still get a String.
        return NumberUtil.textOrDefault(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "");
    }

    private static String storeKey() {
        return "param_alarm_" + deviceId();
    }

    private void saveAndSend() {
        PreferenceUtil2.saveObject(this, storeKey(), alarms);
        // Every alarm is resent, not just the changed one, so the band's slots match the stored
        // list after each change.
        for (AlarmModel alarm : alarms) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("alermId", alarm.getId());
            // The on/off state rides in bit 7 of the weekday bits: week 0x05 switched on is sent
            // as 0x85, switched off as 0x05.
            map.put("alerm_week_day", alarm.getWeek() | (alarm.isCheck() ? 0x80 : 0));
            map.put("ALERM_HOUR", alarm.getHour());
            map.put("ALERM_MINUE", alarm.getMinute());
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048583, map));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addText) {
            // With all eight slots used the tap does nothing, and no dialog opens.
            if (alarms.size() < SLOTS) {
                showAddDialog();
            }
        } else {
            // Any other click here comes from the back icon.
            finish();
        }
    }

    private void showAddDialog() {
        View view = View.inflate(this, R.layout.h9_alarm_edit, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        // The picker is put in 24-hour view, so getCurrentHour gives 0 to 23.
        timePicker.setIs24HourView(true);
        final ArrayList<AlarmModel> days = DayPickerAdapter.weekDays(this, 0);
        final DayPickerAdapter dayAdapter = new DayPickerAdapter(this, days);
        ListView dayList = (ListView) view.findViewById(R.id.dayListView);
        dayList.setAdapter(dayAdapter);
        dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // A day row toggles its model in place; addAlarm reads these same objects when
                // Save is pressed.
                days.get(position).setIsCheck(!days.get(position).isCheck());
                dayAdapter.notifyDataSetChanged();
            }
        });
        new AlertDialog.Builder(this).setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), days);
                    }
                }).show();
    }

    private void addAlarm(int hour, int minute, ArrayList<AlarmModel> days) {
        AlarmModel alarm = new AlarmModel();
        alarm.setId(freeSlot());
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setWeek(DayPickerAdapter.weekOf(days));
        // The label joins the names of the checked days with single spaces, and trim drops the
        // trailing one; with no day checked it is empty.
        StringBuilder label = new StringBuilder();
        for (AlarmModel day : days) {
            if (day.isCheck()) {
                label.append(day.getDay()).append(' ');
            }
        }
        alarm.setDay(label.toString().trim());
        // A new alarm starts switched on.
        alarm.setIsCheck(true);
        alarms.add(alarm);
        // This goes through the observer, which stores the list and sends every alarm, the new one
        // included.
        adapter.notifyDataSetChanged();
    }

    /** The lowest slot no alarm uses. */
    private int freeSlot() {
        // The loop always ends, because adding is only allowed below eight alarms. Among n alarms
        // at least one of slots 0 to n is free, so the result is at most 7. For ids {0, 2} it
        // returns 1.
        for (int slot = 0; ; slot++) {
            boolean used = false;
            for (AlarmModel alarm : alarms) {
                // Each alarm is checked against the slot without stopping early; a single match
                // marks the slot as used.
                used |= alarm.getId() == slot;
            }
            if (!used) {
                return slot;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The dialog shows the row's time text as its message.
        new AlertDialog.Builder(this).setMessage(((TextView) view.findViewById(R.id.tvTime)).getText())
                .setPositiveButton(R.string.h9_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The alarm is taken out of the shared list before the notify, so the
                        // resend that follows leaves it out.
                        AlarmModel alarm = alarms.remove(position);
                        // The band gets only the slot id to clear.
                        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048585, alarm.getId()));
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }

    @Override
    public String[] listNotificationInterests() {
        // This screen listens for no notifications.
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {
    }
}
