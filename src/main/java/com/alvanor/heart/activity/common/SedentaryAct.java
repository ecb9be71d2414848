/*
 * Edits the band's sedentary settings in memory and stores them only on Save; back discards the
 * edits. Loading parses twice: first the whole preference object, then this band's entry, which is
 * a JSON text. The week mask is split into the on/off flag (bit 7) and the per-day rows built by
 * DayPickerAdapter. Save rejoins them with weekOf and 0x80 and writes the entry back into the
 * whole object, so other bands' entries are kept. It then sends the same map to the band.
 */
package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.adapter.DayPickerAdapter;
import com.alvanor.heart.model.AlarmModel;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sedentary reminder of the bound band: on or off, its days and its hours. Save stores it in
 * param_jiuzuo_json (a JSON object of a JSON text per band id, holding alerm_week_day with bit 7
 * for on, START_HOUR and END_HOUR), where SettingFragment reads it, and sends it to the band
 * (1048582).
 */
@ELayout(Layout = R.layout.activity_sedentary)
public class SedentaryAct extends PELMENEXBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

	@EWidget(id = R.id.goBack)
	private ImageView backIcon;
	@EWidget(id = R.id.title)
	private TextView titleText;
	@EWidget(id = R.id.tvRight)
	private TextView saveText;
	@EWidget(id = R.id.sedentaryCheckBox)
	private TextView openCheckBox;
	@EWidget(id = R.id.listView)
	private ListView dayList;
	@EWidget(id = R.id.startPicker)
	private NumberPicker startPicker;
	@EWidget(id = R.id.endPicker)
	private NumberPicker endPicker;

	/**
	 * One AlarmModel per day, toggled in place by taps and read back by weekOf when saving.
	 */
	private ArrayList<AlarmModel> days;
	private DayPickerAdapter adapter;
	/**
	 * The on/off flag is kept apart from the days and joined back as bit 7 on save.
	 */
	private boolean open;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backIcon.setOnClickListener(this);
		saveText.setOnClickListener(this);
		openCheckBox.setOnClickListener(this);
		titleText.setText(R.string.h9_sedentary);
		saveText.setText(R.string.save);
		JSONObject stored = storedSettings();
		// optInt gives 0 when the key is absent, so a band with nothing stored starts with the
		// reminder off.
		int week = stored.optInt("alerm_week_day");
		open = NumberUtil.isBitSet(7, week);
		showOpen();
		days = DayPickerAdapter.weekDays(this, week);
		adapter = new DayPickerAdapter(this, days);
		dayList.setAdapter(adapter);
		dayList.setOnItemClickListener(this);
		startPicker.setMinValue(0);
		startPicker.setMaxValue(23);
		// Hours fall back to 8 and 23 when nothing is stored; both pickers allow 0 to 23.
		startPicker.setValue(stored.optInt("START_HOUR", 8));
		endPicker.setMinValue(0);
		endPicker.setMaxValue(23);
		endPicker.setValue(stored.optInt("END_HOUR", 23));
	}

	/** The whole stored object, or an empty one. */
	private JSONObject allSettings() {
		try {
			// A preference that cannot be parsed becomes an empty object, so the screen still
			// opens and Save replaces it.
			return new JSONObject(PreferenceUtil2.readString(this, "param_jiuzuo_json", "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/** This band's stored settings, or an empty object. */
	private JSONObject storedSettings() {
		try {
			// The band's entry is stored as a string, so it is parsed a second time; a missing
			// entry falls back to "{}".
			return new JSONObject(allSettings().optString(deviceId(), "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static String deviceId() {
		return NumberUtil.textOrDefault(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "");
	}

	private void showOpen() {
		openCheckBox.setBackgroundResource(open ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlarmModel day = days.get(position);
		// Only the in-memory model changes; nothing is stored until Save.
		day.setIsCheck(!day.isCheck());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == openCheckBox) {
			open = !open;
			showOpen();
		} else if (v == saveText) {
			// Save runs before finish; the back button reaches the last branch and skips it.
			save();
			finish();
		} else {
			finish();
		}
	}

	private void save() {
		// If weekOf gives 5 and the switch is on, the result is 5 | 0x80 = 133; with the switch
		// off it stays 5.
		int week = DayPickerAdapter.weekOf(days) | (open ? 0x80 : 0);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("alerm_week_day", week);
		map.put("START_HOUR", startPicker.getValue());
		map.put("END_HOUR", endPicker.getValue());
		try {
			JSONObject all = allSettings();
			// The map is stored as JSON text inside the whole object, matching the double parse in
			// storedSettings; the whole object is reread here so other bands' entries are kept.
			all.put(deviceId(), new JSONObject(map).toString());
			PreferenceUtil2.saveString(this, "param_jiuzuo_json", all.toString());
		} catch (JSONException e) {
			// If building the JSON fails, nothing is stored, but the map is still sent to the band
			// below.
			e.printStackTrace();
		}
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048582, map));
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {
	}
}
