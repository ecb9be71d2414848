/*
 * Drives the alarm and vibration screens under Robolectric, then checks the frames read back
 * through the base class's last helper and the values saved in preferences. The alarm test runs
 * add, uncheck and delete on one stored list, so each step starts from the state the previous step
 * saved. The vibration test sets the picker and presses save once.
 */
package com.alvanor.heart.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.BandScreenTestBase;
import com.alvanor.heart.model.AlarmModel;
import com.alvanor.heart.util.PreferenceUtil2;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: alarms are added, toggled and deleted, and the vibration count is set, each saved and sent. */
@RunWith(RobolectricTestRunner.class)
public class AlarmAndShockTest extends BandScreenTestBase {

    /**
     * Reads the alarm list saved under a key built from ADDRESS; after each step the tests check
     * its size and the check flag of its first entry.
     */
    @SuppressWarnings("unchecked")
    private List<AlarmModel> stored() {
        return (List<AlarmModel>) PreferenceUtil2.getObject(app, "param_alarm_" + ADDRESS);
    }

    @Test
    public void anAlarmIsAddedToggledAndDeleted() {
        bindBand();
        AlarmSettingAct screen = Robolectric.buildActivity(AlarmSettingAct.class).setup().get();
        screen.findViewById(R.id.tvRight).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = (TimePicker) add.findViewById(R.id.timePicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        ListView days = (ListView) add.findViewById(R.id.dayListView);
        // Positions 0 and 6 pick the first and seventh rows of the dialog's day list before the
        // positive button saves the alarm.
        days.performItemClick(null, 0, 0);
        days.performItemClick(null, 6, 6);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The frame carries the hour 7 and minute 30 set on the time picker, and exactly one alarm
        // is stored.
        assertArrayEquals(new byte[] {0, 0, (byte) 0xC1, 7, 30, 2, ' ', ' '}, last(0x14));
        assertEquals(1, stored().size());

        ListView alarms = (ListView) screen.findViewById(R.id.listView);
        // The first row is built fresh from the adapter and its check box is clicked; only byte 2
        // of the resent frame is compared, which must drop from 0xC1 to 0x41, and the stored alarm
        // must be unchecked.
        alarms.getAdapter().getView(0, null, alarms).findViewById(R.id.checkBox).performClick();
        idle(0);
        assertEquals(0x41, last(0x14)[2]);
        assertFalse(stored().get(0).isCheck());

        // Clicking the row opens a confirm dialog, and its positive button deletes the alarm;
        // after that, the first five bytes sent are all zero and the stored list is empty.
        alarms.performItemClick(alarms.getAdapter().getView(0, null, alarms), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0}, Arrays.copyOf(last(0x14), 5));
        assertEquals(0, stored().size());
    }

    @Test
    public void theVibrationCountIsSavedAndSent() {
        bindBand();
        ShockAct screen = Robolectric.buildActivity(ShockAct.class).setup().get();
        ((NumberPicker) screen.findViewById(R.id.shockPicker)).setValue(5);
        // The picker holds 5 before save is pressed, so the stored count and both frames must
        // carry 5.
        screen.findViewById(R.id.tvRight).performClick();
        idle(0);
        assertEquals(5, PreferenceUtil2.getInt(app, "param_shock_number", 0));
        assertArrayEquals(new byte[] {3, 0, 5, 1, 1, 5, 1, 2, 5, 1}, last(0x41, 1));
        assertArrayEquals(new byte[] {2, 5, 6}, last(0x41));
    }
}
