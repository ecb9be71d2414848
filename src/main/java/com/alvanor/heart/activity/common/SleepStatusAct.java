/*
 * Shows weekly or monthly sleep status in a hosted fragment, with previous and next buttons that
 * step through periods. initView sets the period to the current one and sends a date-type
 * notification. handNotification passes the matching reply to handleDateResponse, which picks the
 * fragment, resets the period, and calls refreshDateDisplay. refreshDateDisplay sets the title and
 * sends a data request for that period. All navigation reads and writes the shared fields
 * dateType, tempWeek, tempMonth, tempYear and dateValue. Leaving through back or the left icon
 * first forwards the "datevalue" extra the activity was started with.
 */
package com.alvanor.heart.activity.common;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.fragment.main.home.HomeTopSleepMonthFragment;
import com.alvanor.heart.fragment.main.home.WeeklySleepStatusFragment;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_detailsleep)
public class SleepStatusAct extends PELMENEXBaseAct implements View.OnClickListener {
	/**
	 * Each of these two keys is used as a fragment-manager tag, a saved-state key and the "key"
	 * argument given to its fragment.
	 */
	public static String weekTagKey = "TAG_TOP_WEEK_DATA";
	public static String monthTagKey = "TAG_TOP_MONTH_DATA";
	private WeeklySleepStatusFragment weekFm;
	private HomeTopSleepMonthFragment monthFm;

	private int startWeekNumber = 0;
	/**
	 * The shown period: tempWeek is a day string from DateUtil2 that picks the week, and tempMonth
	 * with tempYear pick the month; navigation edits them and refreshDateDisplay renders them.
	 */
	private String tempWeek = "";
	private int tempMonth = 0;
	public int tempYear = 0;
	/**
	 * Holds "TAG_DATE_WEEK" or "TAG_DATE_MONTH"; every branch compares against these two literals,
	 * so any other value makes navigation and refreshDateDisplay do nothing.
	 */
	private String dateType = "TAG_DATE_WEEK";
	/**
	 * Last period value passed to sendDateRequest; kept across recreation by onSaveInstanceState.
	 */
	private String dateValue = "";

	private String key = weekTagKey;

	@EWidget(id = R.id.title)
	private TextView titleView;

	@EWidget(id = R.id.nextButton)
	private ImageView nextButton;

	@EWidget(id = R.id.preButton)
	private ImageView preButton;
	@EWidget(id = R.id.ivLeft)
	private ImageView leftView;

	/**
	 * Time of the last accepted step, used to let at most one previous or next step through per
	 * second.
	 */
	long lasttime = 0;

	private void sendDateValue() {

		HashMap<String, Object> parameter = new HashMap<String, Object>();
		// The local variable shadows the dateValue field, so this forwards the launch extra rather
		// than the currently shown period; nothing is sent when the extra is empty.
		String dateValue = getIntent().getStringExtra("datevalue");
		if (!NumberUtil.isEmpty(dateValue)) {
			parameter.put("data_value", dateValue);
			Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "",
					1048637, parameter));
		}

	}

	/**
	 * Each fragment is created and added under its tag only the first time it is requested. The
	 * Bundle is built on every call but attached only on creation, so later calls leave an
	 * existing fragment's arguments unchanged.
	 */
	private void switchFragment(String key) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Bundle b = new Bundle();
		b.putSerializable("dateType", dateType);
		b.putString("tempWeek", tempWeek + "");
		b.putString("tempMonth", tempMonth + "");
		if (weekTagKey.equals(key)) {
			if (weekFm == null) {
				weekFm = new WeeklySleepStatusFragment();
				b.putString("key", weekTagKey);
				weekFm.setArguments(b);
				transaction.add(R.id.topMiddleView, weekFm, weekTagKey);
			}
			transaction.show(weekFm);
			// The other fragment is hidden only if it was added; on the first switch it is still
			// null.
			if (monthFm != null && monthFm.isAdded()) {
				transaction.hide(monthFm);
			}

		} else {
			if (monthFm == null) {
				monthFm = new HomeTopSleepMonthFragment();
				b.putString("key", monthTagKey);
				monthFm.setArguments(b);
				transaction.add(R.id.topMiddleView, monthFm, monthTagKey);
			}
			transaction.show(monthFm);
			if (weekFm != null && weekFm.isAdded())
				transaction.hide(weekFm);
		}

		transaction.commit();
	}

	/**
	 * A null notification is ignored; otherwise the object's string form becomes the new date
	 * type, and anything other than the week literal selects the month fragment.
	 */
	private void handleDateResponse(INotification notification) {
		if (notification != null) {
			dateType = notification.getObj().toString();
			if (dateType.equals("TAG_DATE_WEEK")) {
				switchFragment(weekTagKey);
				tempWeek = DateUtil2.getTodayString();
				tempYear = DateUtil2.getField(
						System.currentTimeMillis(), Calendar.YEAR);

			} else {

				switchFragment(monthTagKey);
				// Month mode restarts at the current month, so there is no later month to step to
				// and next is hidden.
				nextButton.setVisibility(View.GONE);
				tempMonth = DateUtil2.getField(
						System.currentTimeMillis(), Calendar.MONTH);
				tempYear = DateUtil2.getField(
						System.currentTimeMillis(), Calendar.YEAR);

			}
			refreshDateDisplay(dateType);
		}

	}

	/**
	 * In month mode the year is advanced on the December to January rollover. The next button is
	 * hidden once the month reaches the current calendar month, counted 1 to 12.
	 */
	private void moveToNextDate() {
		if (dateType.equals("TAG_DATE_MONTH")) {
			tempMonth = DateUtil2.nextMonth(tempMonth, tempYear);
			if (tempMonth == 1) {
				tempYear++;
			}
			if (tempMonth == Calendar.getInstance().get(Calendar.MONTH) + 1
					&& tempYear == Calendar.getInstance().get(Calendar.YEAR)) {
				nextButton.setEnabled(false);
				nextButton.setVisibility(View.GONE);
			}
		} else if (dateType.equals("TAG_DATE_WEEK")) {
			// The next week is computed from the current week's end, and toDateValue turns that
			// back into the same string form tempWeek uses.
			tempWeek = DateUtil2.toDateValue(DateUtil2.getNextWeek(DateUtil2.getWeekEnd(tempWeek)));
		}
		refreshDateDisplay(dateType);

	}

	/**
	 * Renders the title for the current period and sends one data request for it, so every
	 * navigation step triggers exactly one request.
	 */
	private void refreshDateDisplay(String dateType) {
		if (dateType.equals("TAG_DATE_WEEK")) {
			// Next is hidden only while tempWeek equals today's string and is shown again for any
			// other week.
			if (tempWeek.equals(DateUtil2.getTodayString())) {
				nextButton.setVisibility(View.GONE);
			} else {
				nextButton.setVisibility(View.VISIBLE);
			}
			// The title joins the display dates of the week's first and last day with " - ".
			titleView.setText(DateUtil2
					.formatDisplayDate(DateUtil2.getWeekStart(tempWeek))
					+ " - "
					+ DateUtil2.formatDisplayDate(DateUtil2.getWeekEnd(tempWeek)));
			dateValue = tempWeek + "";
			sendDateRequest(dateType, dateValue);
		} else if (dateType.equals("TAG_DATE_MONTH")) {
			int monthvalue = DateUtil2.getField(
					System.currentTimeMillis(), Calendar.MONTH);
			// A zero month falls back to the current month field before it is displayed.
			if (tempMonth == 0) {
				tempMonth = monthvalue;
			}
			monthvalue = tempMonth;
			// Months below 10 get a leading zero: tempMonth 3 gives "03." followed by tempYear,
			// and tempMonth 11 gives "11.".
			titleView.setText((monthvalue > 9 ? monthvalue : "0" + monthvalue)
					+ "." + tempYear);
			// Month mode sends only the month number, without the year.
			dateValue = monthvalue + "";
			sendDateRequest(dateType, dateValue);
		}
	}

	/**
	 * Steps back one week or month and always re-enables next, because the period before can never
	 * be the last one. The refresh has its own one-second guard; when called from onClick,
	 * lasttime still holds the previous accepted tap, so the guard passes whenever the click guard
	 * did.
	 */
	private void moveToPreviousDate() {
		if (dateType.equals("TAG_DATE_MONTH")) {
			tempMonth = DateUtil2.previousMonth(tempMonth, tempYear);
			// A result of 12 means the step wrapped back from January, so the year goes down by
			// one.
			if (tempMonth == 12) {
				tempYear--;
			}
		} else if (dateType.equals("TAG_DATE_WEEK")) {
			tempWeek = DateUtil2.toDateValue(DateUtil2.getPreviousWeek(tempWeek));

		}
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setEnabled(true);
		if (Math.abs(lasttime - System.currentTimeMillis()) > 1000) {
			refreshDateDisplay(dateType);
			lasttime = System.currentTimeMillis();
		}
	}

	/**
	 * initView calls this first, so the period fields and button listeners are set before any
	 * notification or fragment reads them.
	 */
	private void initDateState() {
		startWeekNumber = DateUtil2.getWeekNumber();
		tempMonth = DateUtil2.getField(System.currentTimeMillis(),
				Calendar.MONTH);
		tempWeek = DateUtil2.getTodayString();
		tempYear = DateUtil2.getField(System.currentTimeMillis(),
				Calendar.YEAR);

		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		leftView.setOnClickListener(this);
	}

	public void sendDateRequest(String type, String dateValue) {
		HashMap<String, Object> parameter = new HashMap<String, Object>();
		// The date type goes under "key" and the period value under "data_value", sent with this
		// mediator's name.
		parameter.put("key", type);
		parameter.put("data_value", dateValue);
		sendNotification(new Notification("CMD_PROJECT_PUBLIC",
				mediatorName, 1048648,
				parameter));
	}

	@Override
	public void handNotification(INotification note) {

		// Only type 1048634 is acted on; initView and the week and month buttons send that same
		// type code with CMD_PROJECT_PUBLIC.
		if ("RES_PROJECT_PUBLIC".equals(note.getName())) {
			switch (note.getType()) {

			case 1048634:// 设置 日期类型
				handleDateResponse(note);
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		initDateState();
		FragmentManager fm = getSupportFragmentManager();
		// On a fresh start the week view is the default. On restore the fragments are fetched
		// again by the keys onSaveInstanceState put them under, so switchFragment shows them
		// instead of adding duplicates.
		if (savedInstanceState == null) {
			dateType = "TAG_DATE_WEEK";
			dateValue = tempWeek + "";
		} else {
			key = savedInstanceState.getString("key");
			monthFm = (HomeTopSleepMonthFragment) fm.getFragment(
					savedInstanceState, monthTagKey);
			weekFm = (WeeklySleepStatusFragment) fm.getFragment(savedInstanceState,
					weekTagKey);
			dateType = savedInstanceState.getString("dateType");
			dateValue = savedInstanceState.getString("dateValue");
		}
		// Both the fresh and the restored path send the current dateType as the notification
		// object; handleDateResponse reads it back through toString.
		sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048634, dateType));
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "RES_PROJECT_PUBLIC" };
	}

	@Override
	public void onBackPressed() {
		// The launch value is forwarded before the activity closes, as with the left icon.
		sendDateValue();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			sendDateValue();
			finish();
			break;
		case R.id.preButton:
			// Taps less than a second after the last accepted one are dropped; Math.abs also
			// accepts a step if the clock moved backwards.
			if (Math.abs(lasttime - System.currentTimeMillis()) > 1000) {
				moveToPreviousDate();
				lasttime = System.currentTimeMillis();
			}
			break;
		case R.id.nextButton:
			if (Math.abs(lasttime - System.currentTimeMillis()) > 1000) {
				moveToNextDate();
				lasttime = System.currentTimeMillis();
			}
			break;
		default:
			// The week and month buttons of the layout carry their date type as tag.
			sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048634, v.getTag()));
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The date type, last value and whichever fragments exist are saved under the names
		// initView reads back on restore.
		outState.putString("dateType", dateType);
		outState.putString("dateValue", dateValue);
		if (weekFm != null) {
			getSupportFragmentManager().putFragment(outState, weekTagKey, weekFm);
		}
		if (monthFm != null) {
			getSupportFragmentManager().putFragment(outState, monthTagKey, monthFm);
		}
	}
}
