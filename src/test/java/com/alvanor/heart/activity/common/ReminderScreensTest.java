/*
 * Drives the sedentary, drink and message-forwarding screens with a bound band and checks what
 * each leaves behind. That means the bytes compared against last after a save, the stored
 * preferences or drink rows, and what another screen shows when opened later. Each test calls
 * bindBand from the shared base class before it builds its screen.
 */
package com.alvanor.heart.activity.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.sport.DrinkStore;
import com.alvanor.heart.util.PreferenceUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the sedentary reminder, drink reminders and message forwarding are saved and sent. */
@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest extends BandScreenTestBase {

    @Test
    public void sedentaryDaysAndHoursAreSavedWhereSettingsShowThemAndSent() {
        bindBand();
        SedentaryAct screen = Robolectric.buildActivity(SedentaryAct.class).setup().get();
        screen.findViewById(R.id.sedentaryCheckBox).performClick();
        ListView days = (ListView) screen.findViewById(R.id.listView);
        days.performItemClick(null, 0, 0);
        days.performItemClick(null, 2, 2);
        ((NumberPicker) screen.findViewById(R.id.startPicker)).setValue(9);
        ((NumberPicker) screen.findViewById(R.id.endPicker)).setValue(18);
        screen.findViewById(R.id.tvRight).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
        // The 9 and 18 in the expected bytes are the start and end hours set on the pickers above.
        assertArrayEquals(new byte[] {0, (byte) 0xD0, 9, 18, 12, (byte) 200, 0}, last(0x16));

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tabSetting).performClick();
        idle(0);
        // A fresh MainAct on its settings tab shows the reminder as open, so the save reached the
        // value that screen reads.
        assertEquals(app.getString(R.string.open), ((TextView) main.findViewById(R.id.jiuZuoValueTextView)).getText().toString());
        SedentaryAct again = Robolectric.buildActivity(SedentaryAct.class).setup().get();
        // Reopening the screen brings back the stored end hour, 18, instead of a picker default.
        assertEquals(18, ((NumberPicker) again.findViewById(R.id.endPicker)).getValue());
    }

    @Test
    public void aDrinkReminderIsStoredSentAndDeleted() {
        bindBand();
        DrinkListAct screen = Robolectric.buildActivity(DrinkListAct.class).setup().get();
        screen.findViewById(R.id.tvRight).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Calendar today = Calendar.getInstance();
        // Built from today's calendar: the year less 2000, the zero-based month and the day of the
        // month less one. It is followed by the 8 and 15 set on the dialog.
        assertArrayEquals(new byte[] {2, (byte) (today.get(Calendar.YEAR) - 2000), (byte) today.get(Calendar.MONTH),
                (byte) (today.get(Calendar.DAY_OF_MONTH) - 1), 8, 15}, last(0x1D));
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The new reminder is listed in two-digit form, so 8 and 15 show as 08:15.
        assertEquals("08:15", list.getItemAtPosition(0));
        assertEquals(1, DrinkStore.getInstance().findDrinks(1).size());

        list.performItemClick(null, 0, 0);
        // Tapping the row asks for confirmation; the positive button deletes it, which empties
        // both the list and the store.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, list.getCount());
        assertTrue(DrinkStore.getInstance().findDrinks(2).isEmpty());
    }

    @Test
    public void forwardingSwitchesAreStoredForTheBand() {
        bindBand();
        PushMessageAct screen = Robolectric.buildActivity(PushMessageAct.class).setup().get();
        screen.findViewById(R.id.facebookCheckBox).performClick();
        screen.findViewById(R.id.closeAllCheckBox).performClick();
        // Each default passed is the opposite of the expected value, so the check fails unless a
        // value was really stored for ADDRESS.
        assertFalse(PreferenceUtil.getDeviceBoolean(app, ADDRESS, "FACEBOOK", true));
        assertTrue(PreferenceUtil.getDeviceBoolean(app, ADDRESS, "CLOSE_ALL", false));
        // Besides storing the value, the tapped switch now draws the off image.
        assertEquals(R.drawable.ic_switch_off, shadowOf(screen.findViewById(R.id.facebookCheckBox).getBackground()).getCreatedFromResId());
    }
}
