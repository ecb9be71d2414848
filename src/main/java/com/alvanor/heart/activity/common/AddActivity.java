/*
 * Builds one sport group in memory and writes it only on save. initView starts from defaults
 * (walking, the session's target steps, a reminder at minute 480) or from the group passed in.
 * After that, the type, number and time pickers each change one field and call showValues to
 * redraw every row. save turns the checked days into a bit mask and fills the model so that only
 * the number field matching the type's kind is non-zero. It then stores the group, sends the band
 * the group list of each affected weekday, and closes.
 */
package com.alvanor.heart.activity.common;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.SportTypeNumAct.SportNumType;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportNewType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Adds a sport group, or edits the one passed as "mGroupModel" with "flag" 1: its sport type
 * (SportTypeActivity), its daily number (SportTypeNumAct: steps for walking, times for the counted
 * exercises, minutes otherwise), its weekdays (a day takes at most five groups; day bit 6 is
 * Monday, 0 Sunday) and its reminder clock. Its kcal are the type's energy factor times the
 * number, per day. Saving stores it through SportGroupManager and sends the band, as
 * CMD_PROJECT_PUBLIC 1048629, the groups of every weekday it was or is on.
 */
@ELayout(Layout = R.layout.activity_add)
public class AddActivity extends PELMENEXBaseAct implements View.OnClickListener,
		TimePickerDialog.OnTimeSetListener {

	/**
	 * Request codes that onActivityResult uses to tell a returned sport type from a returned
	 * number.
	 */
	private static final int REQUEST_TYPE = 1;
	private static final int REQUEST_NUMBER = 2;
	/**
	 * Both arrays are indexed by day, so index i of a row, its check box and bit i of weekRepeat
	 * all name the same day.
	 */
	private static final int[] DAY_ROWS = { R.id.h10_day0, R.id.h10_day1, R.id.h10_day2,
			R.id.h10_day3, R.id.h10_day4, R.id.h10_day5, R.id.h10_day6 };
	private static final int[] DAY_CHECKS = { R.id.dayCheck0, R.id.dayCheck1, R.id.dayCheck2,
			R.id.dayCheck3, R.id.dayCheck4, R.id.dayCheck5, R.id.dayCheck6 };

	@EWidget(id = R.id.goBack)
	private ImageView backView;
	@EWidget(id = R.id.title)
	private TextView titleView;
	@EWidget(id = R.id.tvRight)
	private TextView saveView;
	@EWidget(id = R.id.h10_typeRow)
	private View typeRow;
	@EWidget(id = R.id.h10_typeIcon)
	private ImageView typeIcon;
	@EWidget(id = R.id.h10_typeName)
	private TextView typeText;
	@EWidget(id = R.id.h10_numRow)
	private View numberRow;
	@EWidget(id = R.id.h10_numLabel)
	private TextView numberLabel;
	@EWidget(id = R.id.h10_numValue)
	private TextView numberText;
	@EWidget(id = R.id.h10_clockCheck)
	private CheckBox clockCheck;
	@EWidget(id = R.id.h10_clockTime)
	private TextView clockText;
	@EWidget(id = R.id.dayCheck6)
	CheckBox dayCheck6;

	private final CheckBox[] dayChecks = new CheckBox[7];
	/** The group edited, or null when adding. */
	private TbV3SportGroupModel editedGroup;
	private SportNewType sportType = SportNewType.SPORT_TYPE_WALKING;
	/**
	 * Steps, times or minutes, as numberKind of sportType says; save stores it in only one of the
	 * model's three number fields.
	 */
	private int number;
	/** Minutes of the day. */
	private int clockTime = 8 * 60;

	@Override
	public void initView(View root, Bundle savedInstanceState) {
		titleView.setText(R.string.h10_add_group);
		saveView.setText(R.string.save);
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		typeRow.setOnClickListener(this);
		numberRow.setOnClickListener(this);
		clockText.setOnClickListener(this);
		for (int i = 0; i < 7; i++) {
			dayChecks[i] = (CheckBox) findViewById(DAY_CHECKS[i]);
			// Day 6's row goes to DayTargetCheckListener instead, which is why the day loop in
			// onClick stops at 5.
			findViewById(DAY_ROWS[i]).setOnClickListener(i == 6 ? new DayTargetCheckListener(this) : this);
		}
		number = ZeronerMyApplication.getInstance().getSession().getTargetSteps();
		if (getIntent().getIntExtra("flag", 0) == 1) {
			editedGroup = (TbV3SportGroupModel) getIntent().getSerializableExtra("mGroupModel");
		}
		if (editedGroup != null) {
			// A stored type that NumberUtil cannot map keeps the walking default, and the number
			// is then read from the field that default's kind uses.
			SportNewType type = NumberUtil.toSportNewType(editedGroup.getSportType());
			if (type != null) {
				sportType = type;
			}
			SportNumType kind = numberKind(sportType);
			number = kind == SportNumType.SPORT_NUM_STEPS ? editedGroup.getSportSteps()
					: kind == SportNumType.SPORT_NUM_COUNT ? editedGroup.getCount() : editedGroup.getDuration();
			// Each day index returned for the stored mask ticks its check box; the other days stay
			// unchecked.
			for (int day : NumberUtil.getWeekDays(editedGroup.getWeekRepeat())) {
				dayChecks[day].setChecked(true);
			}
			clockCheck.setChecked(editedGroup.getClockSwitch() == 1);
			clockTime = editedGroup.getClockTime();
		}
		showValues();
	}

	/** Steps for walking, times for the counted exercises, minutes for the rest. */
	static SportNumType numberKind(SportNewType type) {
		if (type == SportNewType.SPORT_TYPE_WALKING) {
			return SportNumType.SPORT_NUM_STEPS;
		}
		if (type == SportNewType.SPORT_TYPE_SITUP || type == SportNewType.SPORT_TYPE_PULLUP
				|| type == SportNewType.SPORT_TYPE_PUSHUP || type == SportNewType.SPORT_TYPE_JUMP) {
			return SportNumType.SPORT_NUM_COUNT;
		}
		return SportNumType.SPORT_NUM_TIME;
	}

	private void showValues() {
		typeIcon.setImageResource(sportType.getSportRes());
		typeText.setText(sportType.getSportName());
		SportNumType kind = numberKind(sportType);
		numberLabel.setText(kind == SportNumType.SPORT_NUM_STEPS ? R.string.tv_sport_step
				: kind == SportNumType.SPORT_NUM_COUNT ? R.string.tv_sport_count : R.string.tv_sport_time);
		numberText.setText(String.valueOf(number));
		// clockTime holds minutes since midnight: the default 480 splits into hour 480 / 60 = 8
		// and minute 480 % 60 = 0.
		clockText.setText(NumberUtil.formatNumber(clockTime / 60) + ":" + NumberUtil.formatNumber(clockTime % 60));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.goBack) {
			finish();
		} else if (id == R.id.tvRight) {
			save();
		} else if (id == R.id.h10_typeRow) {
			startActivityForResult(new Intent(this, SportTypeActivity.class), REQUEST_TYPE);
		} else if (id == R.id.h10_numRow) {
			startActivityForResult(new Intent(this, SportTypeNumAct.class).putExtra("key", numberKind(sportType)),
					REQUEST_NUMBER);
		} else if (id == R.id.h10_clockTime) {
			// Opens at the current reminder time in 24-hour mode; onTimeSet receives the choice.
			new TimePickerDialog(this, this, clockTime / 60, clockTime % 60, true).show();
		} else {
			for (int day = 0; day < 6; day++) {
				if (id == DAY_ROWS[day]) {
					toggleDay(day);
				}
			}
		}
	}

	/** Days 0 to 5 as DayTargetCheckListener does day 6: a full day is not checked. */
	private void toggleDay(int day) {
		// Unchecking is always allowed; only checking a day is refused when the manager reports
		// that day full.
		if (dayChecks[day].isChecked()) {
			dayChecks[day].setChecked(false);
		} else if (SportGroupManager.getInstance().isWeekDayFull(day)) {
			showToast(R.string.day_max_targets);
		} else {
			dayChecks[day].setChecked(true);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		clockTime = hourOfDay * 60 + minute;
		// Picking a time also switches the reminder on, so choosing a time is enough to get one.
		clockCheck.setChecked(true);
		showValues();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or one that returns no data, leaves every field as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_TYPE) {
			SportNewType type = (SportNewType) data.getSerializableExtra("key");
			// The number is reset only when the kind changes. Walking to sit-ups resets it to 10,
			// sit-ups to push-ups keeps it, and a change to walking takes the session's target
			// steps.
			if (numberKind(type) != numberKind(sportType)) {
				number = numberKind(type) == SportNumType.SPORT_NUM_STEPS
						? ZeronerMyApplication.getInstance().getSession().getTargetSteps() : 10;
			}
			sportType = type;
		} else if (requestCode == REQUEST_NUMBER) {
			// If the number screen returns no "key" extra, the current number is kept.
			number = data.getIntExtra("key", number);
		}
		showValues();
	}

	private void save() {
		int weekRepeat = 0;
		int days = 0;
		for (int day = 0; day < 7; day++) {
			if (dayChecks[day].isChecked()) {
				// Day d sets bit d: with days 0 and 6 checked, weekRepeat = 1 + 64 = 65 and days =
				// 2.
				weekRepeat |= 1 << day;
				days++;
			}
		}
		// A group on no day would divide the weekly kcal by zero.
		if (days == 0) {
			showToast(R.string.h10_pick_day);
			return;
		}
		Session session = ZeronerMyApplication.getInstance().getSession();
		String uid = String.valueOf(session.getUid());
		TbV3SportGroupModel group = editedGroup != null ? editedGroup : new TbV3SportGroupModel();
		// The old mask is read before the model is changed, so the days the group leaves are still
		// sent to the band.
		int oldWeekRepeat = editedGroup != null ? editedGroup.getWeekRepeat() : 0;
		SportNumType kind = numberKind(sportType);
		// The cast drops the fraction: a factor of 0.5 times 25 minutes gives 12.5, stored as 12.
		int dayCalorie = (int) (sportType.getEnergy() * number);
		group.setUid(uid);
		group.setBluetoothDeviceId(session.getBluetoothDeviceId());
		group.setSportType(sportType.getSportValue());
		// Only the field of the current kind keeps the number; the other two are zeroed so a
		// changed type leaves no stale value.
		group.setSportSteps(kind == SportNumType.SPORT_NUM_STEPS ? number : 0);
		group.setCount(kind == SportNumType.SPORT_NUM_COUNT ? number : 0);
		group.setDuration(kind == SportNumType.SPORT_NUM_TIME ? number : 0);
		group.setWeekRepeat(weekRepeat);
		group.setMonGoalCal(dayCalorie);
		group.setTueGoalCal(dayCalorie);
		group.setWedGoalCal(dayCalorie);
		group.setThurGoalCal(dayCalorie);
		group.setFriGoalCal(dayCalorie);
		group.setSatGoalCal(dayCalorie);
		group.setSunGoalCal(dayCalorie);
		// The weekly goal is the daily kcal times the checked days, so 12 kcal on 2 days gives 24.
		group.setGoalCalorie(dayCalorie * days);
		group.setClockSwitch(clockCheck.isChecked() ? 1 : 0);
		group.setClockTime(clockTime);
		if (editedGroup != null) {
			// When editing, group is the same object as editedGroup, so the update writes the
			// changed model back under its own id.
			SportGroupManager.getInstance().updateGroup(group.getId(), group);
		} else {
			SportGroupManager.getInstance().saveGroup(group);
		}
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// The union of the old and new masks is sent. Moving a group from days 0 and 1 to days 1
		// and 2 sends days 0, 1 and 2, so day 0's list, now without the group, also reaches the
		// band.
		for (int weekDay : NumberUtil.getWeekDays(oldWeekRepeat | weekRepeat)) {
			List<TbV3SportGroupModel> list = SportGroupManager.getInstance().getGroupsByWeekDay(uid,
					session.getBluetoothDeviceId(), weekDay);
			paramMap.put(String.valueOf(weekDay), list);
		}
		// Each key of paramMap is a weekday index as text, and each value is that day's groups as
		// read after the save.
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048629, paramMap));
		finish();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void handNotification(INotification note) {
	}
}
