/*
 * Builds, per weekday, the list of sport reminders from the current user's sport groups and shows
 * a notification when the clock reaches one of them. loadReminders fills the shared reminders map
 * from SportGroupManager, getReminders reloads it whenever it is empty, and checkReminders, meant
 * to be called repeatedly, looks up today's list and fires each reminder whose time matches the
 * current minute. The single instance keeps the map, a reused Calendar and the key of the last
 * reminder fired between calls.
 */
package com.alvanor.heart.reminder;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alvanor.heart.R;
import com.alvanor.heart.model.ClockAlarmItem;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.receiver.ReminderNotifier;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportNewType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ClockReminderManager {
    private static ClockReminderManager instance = null;
    /**
     * Maps a weekday index from NumberUtil.getWeekDays to the reminders for that day; it stays
     * null until first loaded.
     */
    private HashMap<Integer, ArrayList<ClockAlarmItem>> reminders = null;
    /**
     * Created on the first check and reused for every later time lookup.
     */
    private Calendar calendar = null;
    /**
     * Half-width of the match window in minutes; both bounds are strict, so with 1 only the exact
     * minute matches.
     */
    private int toleranceMinutes = 1;
    /**
     * Date, title and time of the last reminder shown, so repeated checks within the same window
     * do not show it twice.
     */
    private String lastFiredKey = "";

    private ClockReminderManager() {
    }

    /**
     * Creates the shared instance on first call, so all callers see the same reminders map and
     * last-fired key.
     */
    public static ClockReminderManager getInstance() {
        if (instance == null) {
            instance = new ClockReminderManager();
        }
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    public void loadReminders(Context context) {
        try {
            if (reminders == null) {
                reminders = new HashMap<>();
            }
            reminders.clear();

            Session session = ZeronerMyApplication.getInstance().getSession();
            List<TbV3SportGroupModel> groups = SportGroupManager.getInstance().getGroupsOrderedByType(
                    String.valueOf(session.getUid()), session.getBluetoothDeviceId());

            for (final TbV3SportGroupModel group : groups) {
                if (group.getClockSwitch() == 1) {
                    ArrayList<Integer> weekDays = NumberUtil.getWeekDays(group.getWeekRepeat());

                    for (int i = 0; weekDays != null && i < weekDays.size(); i++) {
                        // The first reminder for a day creates its list and later groups append to
                        // it, so a day's order follows the order of the groups returned.
                        if (!reminders.containsKey(weekDays.get(i))) {
                            SportNewType sport = NumberUtil.toSportNewType(group.getSportType());
                            if (sport != null) {
                                ArrayList<ClockAlarmItem> dayList = new ArrayList<>();
                                dayList.add(new ClockAlarmItem(
                                        context.getString(R.string.clock_time_title, context.getString(sport.getSportName())),
                                        group.getClockTime(), group.getId(), group.getDefaultSport() == 1));
                                reminders.put(weekDays.get(i), dayList);
                            }
                        } else {
                            ArrayList<ClockAlarmItem> dayList = reminders.get(weekDays.get(i));
                            if (dayList == null) {
                                dayList = new ArrayList<>();
                            }
                            SportNewType sport = NumberUtil.toSportNewType(group.getSportType());
                            if (sport != null) {
                                dayList.add(new ClockAlarmItem(
                                        context.getString(R.string.clock_time_title, context.getString(sport.getSportName())),
                                        group.getClockTime(), group.getId(), group.getDefaultSport() == 1));
                                reminders.put(weekDays.get(i), dayList);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads on demand; when no group produces a reminder the map stays empty and each call loads
     * again.
     */
    public HashMap<Integer, ArrayList<ClockAlarmItem>> getReminders() {
        if (reminders == null) {
            reminders = new HashMap<>();
        }
        if (reminders.isEmpty()) {
            loadReminders(ZeronerMyApplication.getInstance());
        }
        return reminders;
    }

    public void checkReminders(final Context context) {
        // The value from getField becomes 7 minus itself unless it is 0, so 2 becomes 5; the
        // result must match the keys loadReminders stored from NumberUtil.getWeekDays.
        int currentDay = DateUtil2.getField(System.currentTimeMillis(), Calendar.DAY_OF_WEEK);
        if (currentDay != 0) {
            currentDay = 7 - currentDay;
        }

        if (getReminders().containsKey(currentDay)) {
            ArrayList<ClockAlarmItem> dayList = getReminders().get(currentDay);

            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            // Minutes since midnight, the same unit as ClockAlarmItem.getTime.
            int nowMinutes = DateUtil2.getField(calendar, System.currentTimeMillis(), Calendar.HOUR_OF_DAY) * 60
                    + DateUtil2.getField(calendar, System.currentTimeMillis(), Calendar.MINUTE);

            for (int i = 0; dayList != null && i < dayList.size(); i++) {
                // With tolerance 1 a reminder at 450 matches only when nowMinutes is 450, since
                // 449 and 451 fail the strict comparisons.
                if (nowMinutes > dayList.get(i).getTime() - toleranceMinutes
                        && nowMinutes < dayList.get(i).getTime() + toleranceMinutes) {
                    // Two reminders with the same title and time share one key and are shown only
                    // once a day.
                    String currentKey = DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd")
                            + dayList.get(i).getTitle() + dayList.get(i).getTime();
                    // Only the most recent key is kept, so checks repeated within the same minute
                    // do not show that reminder again.
                    if (!currentKey.equals(lastFiredKey)) {
                        ReminderNotifier.show(dayList.get(i).getTitle(), context);
                        lastFiredKey = currentKey;
                    }
                }
            }
        }
    }
}
