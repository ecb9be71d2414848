/*
 * Keeps the drinks list and the adapter's rows in the same order, both rebuilt from DrinkStore by
 * loadDrinks. Every change goes through the store first and then reloads, so the screen never
 * edits its own list. The add button opens a 24-hour time picker. onTimeSet builds a reminder from
 * the session's user and band and today's date, saves it, sends it to the band and reloads.
 * Tapping a row opens a dialog whose delete button removes that reminder from the store and
 * reloads.
 */
package com.alvanor.heart.activity.common;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3DrinkModel;
import com.alvanor.heart.sport.DrinkStore;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The drink reminders of the bound band (DrinkStore). Add picks a time of today; the reminder is
 * stored and sent to the band (10000). Tapping a reminder offers to delete it.
 */
@ELayout(Layout = R.layout.activity_drink_list)
public class DrinkListAct extends PELMENEXBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener,
		TimePickerDialog.OnTimeSetListener {

	@EWidget(id = R.id.goBack)
	private ImageView backIcon;
	@EWidget(id = R.id.title)
	private TextView titleText;
	@EWidget(id = R.id.tvRight)
	private TextView addText;
	@EWidget(id = R.id.listView)
	private ListView listView;

	/**
	 * Index-matched to the adapter's rows; replaced by a new list on every load.
	 */
	private List<TbV3DrinkModel> drinks = new ArrayList<TbV3DrinkModel>();
	private ArrayAdapter<String> adapter;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		backIcon.setOnClickListener(this);
		addText.setOnClickListener(this);
		titleText.setText(R.string.h9_drink);
		addText.setText(R.string.h9_add);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadDrinks();
	}

	private void loadDrinks() {
		// A null result becomes an empty list, so the loop below and onItemClick's lookup still
		// work.
		List<TbV3DrinkModel> found = DrinkStore.getInstance().findDrinks(2);
		drinks = found == null ? new ArrayList<TbV3DrinkModel>() : found;
		// Cleared before refilling, otherwise each reload would append a second copy of every row.
		adapter.clear();
		for (TbV3DrinkModel drink : drinks) {
			adapter.add(NumberUtil.formatNumber(drink.getHour()) + ":" + NumberUtil.formatNumber(drink.getMinute()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addText) {
			// The picker starts at the current hour and minute; the final true selects 24-hour
			// mode.
			Calendar now = Calendar.getInstance();
			new TimePickerDialog(this, this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
		} else {
			finish();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Session session = ZeronerMyApplication.getInstance().getSession();
		Calendar today = Calendar.getInstance();
		TbV3DrinkModel drink = new TbV3DrinkModel();
		// Ties the reminder to the current user (uid as a string) and band.
		drink.setUid(String.valueOf(session.getUid()));
		drink.setBluetoothDeviceId(session.getBluetoothDeviceId());
		drink.setEnable(1);
		drink.setYear(today.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so +1 stores 1 to 12; for March, get returns 2 and 3 is
		// stored.
		drink.setMonth(today.get(Calendar.MONTH) + 1);
		drink.setDay(today.get(Calendar.DAY_OF_MONTH));
		drink.setHour(hourOfDay);
		drink.setMinute(minute);
		// Saved before the reload so the new reminder appears in the rebuilt list.
		DrinkStore.getInstance().saveDrink(drink);
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 10000, drink));
		loadDrinks();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Final so the dialog's listener deletes this exact model even if drinks has been replaced
		// by then.
		final TbV3DrinkModel drink = drinks.get(position);
		new AlertDialog.Builder(this).setMessage(adapter.getItem(position))
				.setPositiveButton(R.string.h9_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the reminder from the store only, then rebuilds the list and
						// rows from it.
						DrinkStore.getInstance().deleteDrink(drink);
						loadDrinks();
					}
				}).show();
	}

	@Override
	public String[] listNotificationInterests() {
		// No interests, so handNotification never receives anything.
		return new String[0];
	}

	@Override
	public void handNotification(INotification notification) {
	}
}
