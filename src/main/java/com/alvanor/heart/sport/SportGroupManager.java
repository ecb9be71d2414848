/*
 * Manages weekly sport groups (rows of TbV3SportGroupModel) for a user and Bluetooth device
 * through the application's FinalDb, reached via the ZeronerMyApplication singleton. Each group's
 * weekRepeat holds one flag per weekday, tested with NumberUtil.isBitSet at positions 0 to 6. The
 * query methods select rows by uid and bluetoothDeviceId, mostly taken from the session, and then
 * filter them in memory by those flags. createDefaultGroupAndNotify ties the pieces together: it
 * fills a new group with setDefaultValues, saves it, re-reads the groups for each repeat day and
 * broadcasts them through Facede. Each method apart from getInstance catches exceptions, prints
 * the stack trace and returns null, false, 0, an empty list or nothing instead of throwing.
 */
package com.alvanor.heart.sport;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.util.SportNewType;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.model.SportItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;
import org.aiven.framework.model.controlMode.imp.Notification;

public class SportGroupManager {
    /**
     * Single shared instance, created lazily by getInstance on its first call. The class keeps no
     * other state, so each call reads the session and database afresh.
     */
    private static SportGroupManager instance;

    private SportGroupManager() {
    }

    public static SportGroupManager getInstance() {
        if (instance == null)
            instance = new SportGroupManager();
        return instance;
    }

    /**
     * Counts the weekdays a group repeats on by testing weekRepeat positions 6 down to 0 one at a
     * time, so the result is 0 to 7 and any higher position is ignored. With the default
     * weekRepeat of 127 every position is set and the count is 7. A weekRepeat of 5 sets positions
     * 0 and 2 and gives 2. getWeeklyGoalCalorie divides by this count, and an exception returns
     * whatever was counted so far.
     */
    private int countWeekRepeatDays(TbV3SportGroupModel group) {
        int count = 0;
        try {
            int i = group.getWeekRepeat();//每周重复的日子（位标记）
            if (NumberUtil.isBitSet(6, i))
                count++;

            if (NumberUtil.isBitSet(5, i))
                count++;

            if (NumberUtil.isBitSet(4, i))
                count++;

            if (NumberUtil.isBitSet(3, i))
                count++;

            if (NumberUtil.isBitSet(2, i))
                count++;

            if (NumberUtil.isBitSet(1, i))
                count++;

            if (NumberUtil.isBitSet(0, i))
                count++;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Fills a freshly constructed group with defaults for the current session's user and device:
     * clock switch and time 0, default sport 1, repeating every day, zero duration and count, and
     * the session's target steps. It mutates and returns the same object, so if any step throws,
     * the group comes back only partly filled.
     */
    private TbV3SportGroupModel setDefaultValues(TbV3SportGroupModel sportGroup) {
        try {
            SportNewType sportTypeVo =
                    NumberUtil.toSportNewType(sportGroup.getSportType());
            // An unknown sport type falls back to walking. setSportType below writes that type back,
            // so the stored sportType is always one that toSportNewType resolved or walking.
            if (sportTypeVo == null)
                sportTypeVo = SportNewType.SPORT_TYPE_WALKING;
            Session appSession = ZeronerMyApplication.getInstance().getSession();

            sportGroup.setClockSwitch(0);
            sportGroup.setClockTime(0);
            sportGroup.setDefaultSport(1);

            // The daily goal is the type's energy factor times the session target steps, truncated
            // to int. For example, 0.04 × 10000 gives 400 per day, and the weekly goal set below
            // becomes 2800.
            int dailyGoal = (int) (sportTypeVo.getEnergy() * appSession.getTargetSteps());
            sportGroup.setMonGoalCal(dailyGoal);
            sportGroup.setTueGoalCal(dailyGoal);
            sportGroup.setWedGoalCal(dailyGoal);
            sportGroup.setThurGoalCal(dailyGoal);
            sportGroup.setFriGoalCal(dailyGoal);
            sportGroup.setSatGoalCal(dailyGoal);
            sportGroup.setSunGoalCal(dailyGoal);
            sportGroup.setGoalCalorie(7 * dailyGoal);
            sportGroup.setUid(String.valueOf(appSession.getUid()));
            sportGroup.setBluetoothDeviceId(appSession.getBluetoothDeviceId());
            sportGroup.setSportType(sportTypeVo.getSportValue());
            // 127 sets positions 0 through 6, so countWeekRepeatDays returns 7 and the weekly goal
            // above is spread back out as the daily goal.
            sportGroup.setWeekRepeat(127);
            sportGroup.setDuration(0);
            sportGroup.setCount(0);
            sportGroup.setSportSteps(appSession.getTargetSteps());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sportGroup;
    }

    /**
     * Looked up on every call rather than cached, so each caller's own null check sees the current
     * database.
     */
    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getDb();
    }

    /**
     * 按运动类型和日期查询当天重复的运动组
     */
    public TbV3SportGroupModel findByTypeAndDate(int sportType, long date) {
        try {
            Session appSession = ZeronerMyApplication.getInstance().getSession();
            // Selects only the current session's rows of the given sport type, and the weekday
            // test below picks among them. If a type has several groups, the first one the
            // database lists that repeats on that day wins.
            List<TbV3SportGroupModel> ls = getDb().findAllByWhere(TbV3SportGroupModel.class,
                    " sportType=" + sportType + " and uid='" + appSession.getUid() + "' and bluetoothDeviceId='" + appSession.getBluetoothDeviceId() + "'");
            // The date is read as yyyyMMdd text, for example 20240305.
            int dayOfWeek = DateUtil2.getField(DateUtil2.parseTime(String.valueOf(date), "yyyyMMdd"), Calendar.DAY_OF_WEEK);

            for (int i = 0; ls != null && i < ls.size(); i++) {
                TbV3SportGroupModel g = ls.get(i);
                int weekRepeatDay = g.getWeekRepeat();

                // The weekday is mapped to position (7 - dayOfWeek) % 7, as in getTodaySportItems. The
                // first group whose bit is set is returned, and null is returned when none matches or on error.
                if (NumberUtil.isBitSet((7 - dayOfWeek) % 7, weekRepeatDay)) {
                    return g;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every group for the given uid and device, unfiltered by weekday, or null when the
     * database is missing or the query throws.
     */
    public List<TbV3SportGroupModel> getAllGroups(String uid, String bluetoothDeviceId) {
        try {
            if (getDb() == null) return null;
            List<TbV3SportGroupModel> ls;
            ls = getDb().findAllByWhere(TbV3SportGroupModel.class,
                    " uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "'");
            return ls;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the groups of the given uid and device that repeat on weekDay, sorted by sportType
     * ascending because the query orders them and the filter keeps that order. weekDay is a bit
     * position 0 to 6 as passed to isBitSet. The result may be empty; null means there is no
     * database or something failed, including a null list from the query.
     */
    public List<TbV3SportGroupModel> getGroupsByWeekDay(String uid, String bluetoothDeviceId, int weekDay) {
        try {
            if (getDb() == null) return null;
            List<TbV3SportGroupModel> ls =
                    getDb().findAllByWhere(TbV3SportGroupModel.class,
                            " uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "' order by sportType asc");
            List<TbV3SportGroupModel> ls2 = new ArrayList<TbV3SportGroupModel>();

            for (int i = 0; i < ls.size(); i++) {
                TbV3SportGroupModel g = ls.get(i);
                int weekRepeatDay = g.getWeekRepeat();
                if (NumberUtil.isBitSet(weekDay, weekRepeatDay)) {
                    ls2.add(g);
                }
            }

            return ls2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Deletes by primary key and returns nothing, whether or not a row was removed or the delete
     * failed.
     */
    public void deleteGroup(int id) {
        try {
            if (getDb() == null) return;
            getDb().deleteById(TbV3SportGroupModel.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the row whose id equals the id argument with sportGroup's fields; the argument,
     * not sportGroup's own id, picks the row.
     */
    public void updateGroup(int id, TbV3SportGroupModel sportGroup) {
        try {
            if (getDb() == null) return;
            getDb().update(sportGroup, " id=" + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts sportGroup as a new row. createDefaultGroupAndNotify relies on this running before
     * it re-reads the groups.
     */
    public void saveGroup(TbV3SportGroupModel sportGroup) {
        try {
            if (getDb() == null) return;
            getDb().save(sportGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     查询当前用户的所有运动组
  */
    public List<TbV3SportGroupModel> getCurrentUserGroups() {
        try {
            // Runs the same query as getAllGroups, but the uid and device come from the current
            // session.
            Session appSession = ZeronerMyApplication.getInstance().getSession();
            if (getDb() == null) return null;
            List<TbV3SportGroupModel> ls = getDb().findAllByWhere(TbV3SportGroupModel.class,
                    " uid='" + appSession.getUid() + "' and bluetoothDeviceId='" + appSession.getBluetoothDeviceId() + "'");

            return ls;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Returns the groups of uid and device sorted by sportType ascending, or null when the
     * database is missing or the query throws.
     */
    public List<TbV3SportGroupModel> getGroupsOrderedByType(String uid, String bluetoothDeviceId) {
        try {
            if (getDb() == null) return null;
            List<TbV3SportGroupModel> ls = getDb().findAllByWhere(TbV3SportGroupModel.class, " uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "'AND sportType order by sportType asc");

            return ls;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Reports whether five or more of the current session's groups repeat on the weekDay bit
     * position. For example, three groups on that day give false and five give true. A null query
     * result makes the for-each throw, which is caught and gives false, as does a missing
     * database.
     */
    public boolean isWeekDayFull(int weekDay) {
        try {
            if (getDb() == null) return false;
            Session appSession = ZeronerMyApplication.getInstance().getSession();
            List<TbV3SportGroupModel> ls = getDb().findAllByWhere(TbV3SportGroupModel.class, " uid='" + appSession.getUid() + "' and bluetoothDeviceId='" + appSession.getBluetoothDeviceId() + "'");

            int count = 0;

            for (TbV3SportGroupModel g : ls) {
                int weekRepeatDay = g.getWeekRepeat();

                if (NumberUtil.isBitSet(weekDay, weekRepeatDay))
                    count++;

            }

            if (count >= 5)
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Each group adds its weekly goal divided by its number of repeat days, which is its per-day
     * share. For example, a goal of 2800 over 7 days adds 400; a group with no repeat day adds 0.
     */
    public double getWeeklyGoalCalorie(String uid, String bluetoothDeviceId) {
        try {
            if (getDb() == null) return 0;

            List<TbV3SportGroupModel> ls = getDb().findAllByWhere(TbV3SportGroupModel.class,
                    " uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "'");
            double kcal = 0;

            for (TbV3SportGroupModel g : ls) {
                // All groups of uid and device are summed regardless of weekday, so the result is
                // their combined per-day goal.
                kcal += SportDataManager.safeDivide(g.getGoalCalorie(), countWeekRepeatDays(g));
            }

            return kcal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 查询当前用户今天的运动项目
     */
    public ArrayList<SportItem> getTodaySportItems() {
        // The list is created before the try, so a missing database or any failure still returns
        // it, possibly empty, never null.
        ArrayList<SportItem> ls2 = new ArrayList<SportItem>();

        try {
            Session appSession = ZeronerMyApplication.getInstance().getSession();
            if (getDb() == null) return ls2;
            List<TbV3SportGroupModel> ls = getDb().findAllByWhere(TbV3SportGroupModel.class,
                    " uid='" + appSession.getUid() + "' and bluetoothDeviceId='" + appSession.getBluetoothDeviceId() + "'");
            // The result is mapped so that 0 stays 0 and
            // any other d becomes 7 - d. For example, 2 becomes position 5.
            int dayOfWeek = DateUtil2.getField(System.currentTimeMillis(), Calendar.DAY_OF_WEEK);

            if (dayOfWeek == 0)
                dayOfWeek = 0;
            else
                dayOfWeek = 7 - dayOfWeek;

            for (TbV3SportGroupModel g : ls) {
                int weekRepeatDay = g.getWeekRepeat();

                if (NumberUtil.isBitSet(dayOfWeek, weekRepeatDay)) {
                    // The type is used as toSportNewType returns it, without the walking fallback
                    // that setDefaultValues applies.
                    SportNewType vo =
                            NumberUtil.toSportNewType(g.getSportType());
                    ls2.add(new SportItem(vo, false));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ls2;
    }

    /**
     * Asks the database directly for any row with this sport type for the session's user and
     * device; a non-null row means true. A missing database throws inside the try and yields
     * false.
     */
    public boolean existsSportType(int sportType) {
        try {
            Session appSession = ZeronerMyApplication.getInstance().getSession();
            DbModel model = getDb()
                    .findDbModelBySQL("select * from tb_v3_sport_group where uid='" + appSession.getUid() + "' and bluetoothDeviceId='" + appSession.getBluetoothDeviceId() + "' and sportType=" + sportType);
            if (model != null)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Order matters: the default group is saved first, so the per-day queries that follow include
     * it. For each weekday position that NumberUtil.getWeekDays returns for its weekRepeat, the
     * groups repeating that day are stored under the weekday as a string key. The whole map is
     * then sent as one Notification through Facede. A day whose query fails maps to null.
     */
    public void createDefaultGroupAndNotify() {
        try {
            TbV3SportGroupModel rm = setDefaultValues(new TbV3SportGroupModel());
            SportGroupManager.getInstance().saveGroup(rm);

            Session appSession = ZeronerMyApplication.getInstance().getSession();
            HashMap<String, List<TbV3SportGroupModel>> hm = new HashMap<>();
            ArrayList<Integer> wrd = NumberUtil.getWeekDays(rm.getWeekRepeat());
            for (int i = 0; wrd != null && i < wrd.size(); i++) {
                int weekDay = wrd.get(i);
                List<TbV3SportGroupModel> sportJobList =
                        SportGroupManager.getInstance().getGroupsByWeekDay(String.valueOf(appSession.getUid()),
                                appSession.getBluetoothDeviceId(),
                                weekDay);
                hm.put(String.valueOf(weekDay), sportJobList);
            }
            Facede.getInstance()
                    .sendNotification(new Notification("CMD_PROJECT_PUBLIC",
                            "",
                            1048629,
                            hm)
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
