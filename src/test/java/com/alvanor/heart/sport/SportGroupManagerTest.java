/*
 * Exercises SportGroupManager on the app database for a signed-in session. Saving, editing and
 * deleting weekly sport groups decides whether a weekday is full and what the weekly calorie goal
 * adds up to. findByTypeAndDate matches a yyyyMMdd date to the group whose weekday bit covers it.
 */
package com.alvanor.heart.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SportGroupManagerTest {
    private final SportGroupManager groups = SportGroupManager.getInstance();

    @Before
    public void signIn() {
        // The session's 7 and AA:BB match the uid and device the helper gives each group.
        Session session = new Session(false, 7, "Ann", "1", "1990-01-01", "170", "60");
        session.setBluetoothDeviceId("AA:BB");
        ZeronerMyApplication.getInstance().setSession(session);
    }

    /** Weekday bits as SportGroupAdapter shows them: 6 Monday ... 1 Saturday, 0 Sunday. */
    private TbV3SportGroupModel group(int sportType, int weekRepeat, int goalCalorie) {
        TbV3SportGroupModel g = new TbV3SportGroupModel();
        g.setUid("7");
        g.setBluetoothDeviceId("AA:BB");
        g.setSportType(sportType);
        g.setWeekRepeat(weekRepeat);
        g.setGoalCalorie(goalCalorie);
        return g;
    }

    @Test
    public void savedEditedAndDeletedGroupsDecideWhetherAWeekdayIsFull() {
        assertFalse(groups.isWeekDayFull(6));
        assertEquals(0, groups.getWeeklyGoalCalorie("7", "AA:BB"), 0);

        // Monday only, 700 calories; the four groups after it cover both Monday and Sunday at 200
        // each.
        TbV3SportGroupModel first = group(1, 1 << 6, 700);
        groups.saveGroup(first);
        for (int type = 2; type <= 5; type++) {
            groups.saveGroup(group(type, (1 << 6) | 1, 200));
        }
        // Monday holds five groups and counts as full; Sunday's four do not.
        assertTrue(groups.isWeekDayFull(6));
        assertFalse(groups.isWeekDayFull(0));
        // 1100 expected: the first group's 700 plus 100 for each of the four two-day groups.
        assertEquals(700 + 4 * 100, groups.getWeeklyGoalCalorie("7", "AA:BB"), 0);

        first.setWeekRepeat(1 << 5);
        // Moving the first group to bit 5, Tuesday, leaves Monday with four, below full.
        groups.updateGroup(first.getId(), first);
        assertFalse(groups.isWeekDayFull(6));

        groups.deleteGroup(first.getId());
        // Deleting by id leaves the other four, none of which covers Tuesday.
        assertEquals(4, groups.getAllGroups("7", "AA:BB").size());
        assertEquals(0, groups.getGroupsByWeekDay("7", "AA:BB", 5).size());
    }

    @Test
    public void groupOfADateIsFoundByItsWeekdayBit() {
        groups.saveGroup(group(1, 1 << 1, 700));
        assertEquals(1 << 1, groups.findByTypeAndDate(1, 20240106L).getWeekRepeat()); // a Saturday
        assertNull(groups.findByTypeAndDate(1, 20240107L)); // a Sunday
        // A second type-1 group on Monday; the lookup goes by the date's weekday, not by save
        // order.
        groups.saveGroup(group(1, 1 << 6, 700));
        assertEquals(1 << 6, groups.findByTypeAndDate(1, 20240108L).getWeekRepeat()); // a Monday
    }
}
