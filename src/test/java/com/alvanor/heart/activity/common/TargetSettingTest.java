/*
 * Covers the clock reminder and the sport target screens. A reminder set for the current minute
 * shows a dialog that opens TargetSetting. Groups added, edited or deleted through AddActivity and
 * the swipe list are saved and relayed to the band. Before each test, a user 7 session with a
 * connected I6HR band is set up and the band mediator is registered with Facede. Each relayed
 * request is then collected in sent as a map from day key to that day's groups. group saves groups
 * straight through SportGroupManager, and pick and addScreen build screens from the intents those
 * screens start.
 */
package com.alvanor.heart.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.reminder.ClockReminderManager;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.ui.SwipeListView;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the clock reminder, the target list, adding, editing and deleting groups. */
@RunWith(RobolectricTestRunner.class)
public class TargetSettingTest {
	private final ZeronerMyApplication app = ZeronerMyApplication.getInstance();
	/** The 1048629 requests on their way to the band (CMD_PROJECT_PUBLIC, relayed). */
	private final List<Map<String, List<TbV3SportGroupModel>>> sent = new ArrayList<>();
	/**
	 * handNotification appends in arrival order, so sent.get(sent.size() - 1) in the tests is
	 * always the newest map sent.
	 */
	private final IMediator band = new IMediator() {
		public String getMediatorName() {
			return "band";
		}

		public String[] listNotificationInterests() {
			return new String[] { "RES_PROJECT_PUBLIC" };
		}

		@SuppressWarnings("unchecked")
		public void handNotification(INotification n) {
			if (n.getType() == 1048629) {
				sent.add((Map<String, List<TbV3SportGroupModel>>) n.getObj());
			}
		}

		public void handleException(SoftException e) {
		}
	};

	@Before
	public void signIn() {
		// Uid 7 and this device id match what group writes and what the delete check queries with
		// getAllGroups.
		Session session = new Session(false, 7, "Ann", "1", "1990-01-01", "170", "60");
		session.setBluetoothDeviceId("C0:FF:EE:00:00:01");
		app.setSession(session);
		TbV3BraceletDeviceModel device = new TbV3BraceletDeviceModel("Bracel13-H9", "C0:FF:EE:00:00:01", "1.0", "", "2024-01-01", "7", "1");
		device.setBluetoothDeviceModel("I6HR");
		BraceletDeviceStore.getInstance().saveDevice(device);
		app.getConnectState().setConnect(true);
		Facede.getInstance().registerMediator(band);
	}

	@After
	public void signOut() {
		// Facede is reached through getInstance, so the mediator is removed here rather than left
		// registered into the next test.
		Facede.getInstance().removeMediator(band);
	}

	/**
	 * Saves a group for user 7 on this band with a goal of 70 calories. With weekRepeat 127, the
	 * five groups of the last test fill both day 6 and day 2, so both taps there are refused.
	 */
	private TbV3SportGroupModel group(int sportType, int weekRepeat) {
		TbV3SportGroupModel g = new TbV3SportGroupModel();
		g.setUid("7");
		g.setBluetoothDeviceId("C0:FF:EE:00:00:01");
		g.setSportType(sportType);
		g.setWeekRepeat(weekRepeat);
		g.setGoalCalorie(70);
		SportGroupManager.getInstance().saveGroup(g);
		return g;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theClockReminderOpensTheTargets() throws InterruptedException {
		// The reminder fires only in its minute: keep clear of the minute's end.
		while (Calendar.getInstance().get(Calendar.SECOND) > 57) {
			Thread.sleep(100);
		}
		Calendar now = Calendar.getInstance();
		TbV3SportGroupModel situps = group(2, 127);
		situps.setClockSwitch(1);
		// The time is stored as minutes since midnight, so at 14:05 it is 14 * 60 + 5 = 845.
		situps.setClockTime(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
		// Stored through updateGroup under the saved id, so loadReminders below sees the
		// switched-on reminder.
		SportGroupManager.getInstance().updateGroup(situps.getId(), situps);

		ClockReminderManager.getInstance().loadReminders(app);
		ClockReminderManager.getInstance().checkReminders(app);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog reminder = ShadowDialog.getLatestDialog();
		assertTrue(reminder.isShowing());
		// The expected title formats the sit-up name into clock_time_title, so sport type 2 is
		// titled as sit-ups.
		assertEquals(app.getString(R.string.clock_time_title, app.getString(R.string.sport_situp)),
				((TextView) reminder.findViewById(R.id.h10_alertTitle)).getText().toString());

		// The alert's button both closes the dialog and starts TargetSetting.
		reminder.findViewById(R.id.h10_alertButton).performClick();
		assertFalse(reminder.isShowing());
		assertEquals(TargetSetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the picker the row starts for a result, taps a position there and hands back its answer. */
	private static void pick(AddActivity add, int row, Class<? extends Activity> picker, int position) {
		add.findViewById(row).performClick();
		Intent request = shadowOf(add).getNextStartedActivity();
		// The picker is built with the very intent the add screen started, so it sees the same
		// extras.
		Activity screen = Robolectric.buildActivity(picker, request).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		list.performItemClick(null, position, position);
		// The picker's result code and intent go back to the add screen under the request it was
		// started with.
		shadowOf(add).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static AddActivity addScreen(Intent intent) {
		return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
	}

	@Test
	public void groupsAreAddedEditedAndDeletedAndReachTheBand() {
		// Starts from the default group set, which the screen totals to 400.0 kcal.
		SportGroupManager.getInstance().createDefaultGroupAndNotify();
		ActivityController<TargetSetting> controller = Robolectric.buildActivity(TargetSetting.class).setup();
		TargetSetting targets = controller.get();
		SwipeListView list = targets.findViewById(R.id.listView);
		TextView kcal = targets.findViewById(R.id.tvSportEntroy);
		assertEquals("400.0 kcal", kcal.getText().toString());

		targets.findViewById(R.id.tvRight).performClick();
		AddActivity add = addScreen(shadowOf(targets).getNextStartedActivity());
		pick(add, R.id.h10_typeRow, SportTypeActivity.class, 1);
		// Position 9 of the count list is the pick that gives day 4's second group its count of
		// 100, checked below.
		pick(add, R.id.h10_numRow, SportTypeNumAct.class, 9);
		add.findViewById(R.id.h10_day6).performClick();
		add.findViewById(R.id.h10_day4).performClick();
		add.findViewById(R.id.tvRight).performClick();
		assertTrue(add.isFinishing());
		idle();
		Map<String, List<TbV3SportGroupModel>> days = sent.get(sent.size() - 1);
		assertEquals(2, days.size());
		assertEquals(2, days.get("6").size());
		assertEquals(100, days.get("4").get(1).getCount());
		// The total is read again after a pause and resume, and it has risen by 5 to 405.0 kcal.
		controller.pause().resume();
		assertEquals("405.0 kcal", kcal.getText().toString());

		list.performItemClick(null, 0, 0);
		// Tapping row 0 opens nothing, while tapping row 2 opens the add screen to edit that
		// group.
		assertNull(shadowOf(targets).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		add = addScreen(shadowOf(targets).getNextStartedActivity());
		add.findViewById(R.id.h10_day4).performClick();
		// Unticking day 4 and ticking day 0 moves the group. Day 4 drops to one group and day 0
		// gains it, so the map has three day keys.
		add.findViewById(R.id.h10_day0).performClick();
		add.findViewById(R.id.tvRight).performClick();
		idle();
		days = sent.get(sent.size() - 1);
		assertEquals(3, days.size());
		assertEquals(1, days.get("4").size());
		assertEquals(2, days.get("0").size());

		controller.pause().resume();
		idle();
		list.getChildAt(1).findViewById(R.id.item_right).performClick();
		// Row 1's delete button only brings up the activity_last_step_not_delete toast.
		assertEquals(app.getString(R.string.activity_last_step_not_delete), ShadowToast.getTextOfLatestToast());
		View row = list.getChildAt(2);
		swipeLeft(list, row);
		// A touch on another row while this one still slides: the slide runs on alone.
		View other = list.getChildAt(1);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, other.getTop() + other.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The row is scrolled by exactly the right part's width, so it is fully open and its
		// delete button can be tapped.
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.item_right).performClick();
		idle();
		// One group is left for user 7 on this band. The newest map has two day keys with one
		// group on day 0, and the total is back to 400.0 kcal.
		assertEquals(1, SportGroupManager.getInstance().getAllGroups("7", "C0:FF:EE:00:00:01").size());
		days = sent.get(sent.size() - 1);
		assertEquals(2, days.size());
		assertEquals(1, days.get("0").size());
		assertEquals("400.0 kcal", kcal.getText().toString());
	}

	/**
	 * Sends one gesture at the row's vertical middle, with events 10 ms apart: down at x 300,
	 * moves to 280 and 250, and up at 250. That is a 50 pixel pull to the left.
	 */
	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Let go past half the right part, which then slides fully open.
		float[] xs = { 300, 280, 250, 250 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0));
		}
	}

	@Test
	public void aSixthGroupOnAFullDayIsRefused() {
		// Five groups, types 1 to 5, all with weekRepeat 127, leave days 6 and 2 at the limit.
		for (int type = 1; type <= 5; type++) {
			group(type, 127);
		}
		AddActivity add = addScreen(new Intent(app, AddActivity.class));
		add.findViewById(R.id.h10_day6).performClick();
		assertEquals(app.getString(R.string.day_max_targets), ShadowToast.getTextOfLatestToast());
		// The refused day is left unchecked after the toast.
		assertFalse(add.dayCheck6.isChecked());
		add.findViewById(R.id.h10_day2).performClick();
		assertFalse(((CheckBox) add.findViewById(R.id.dayCheck2)).isChecked());
		// Each refused tap shows its own toast, so there are two in all.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
