/*
 * Robolectric tests that open MainAct, switch to the Settings tab and click its rows. They check
 * what each click stores in preferences, shows on screen and sends to the simulated band from the
 * base class. click() and pick() run idle(0) after each click, so work it posts has run before the
 * checks. The first two tests bind the band first; the third leaves it unbound.
 */
package com.alvanor.heart.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.BandScreenTestBase;
import com.alvanor.heart.activity.common.DeviceBindNewAct;
import com.alvanor.heart.activity.common.DeviceInfoAct;
import com.alvanor.heart.activity.common.MainAct;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 5: the Settings tab's switches and options, time sync, band information, no band. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends BandScreenTestBase {

    /**
     * Built by openSettings(), which every test calls before clicking.
     */
    private ActivityController<MainAct> main;

    private void openSettings() {
        main = Robolectric.buildActivity(MainAct.class).setup();
        click(R.id.tabSetting);
    }

    private void click(int id) {
        main.get().findViewById(id).performClick();
        idle(0);
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /** Opens a row's option dialog and picks the option with this id. */
    private void pick(int row, int option) {
        click(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchesAndOptionsShowPersistAndReachTheBand() {
        bindBand();
        openSettings();
        // switches, keys, after and index are parallel arrays: entry i gives a switch, its
        // preference key, its value after one click, and the byte of the latest 0x18 frame that
        // carries it.
        int[] switches = {R.id.lightCheckBox, R.id.fanzhuanCheckBox, R.id.checkSportCheckBox, R.id.sleepCheckBox, R.id.hourCheckBox};
        String[] keys = {"target_light", "target_gesture", "target_check_sport", "target_sleep", "target_hour"};
        boolean[] after = {true, true, false, false, true};
        int[] index = {0, 1, 15, 4, 3};
        // For example, the light switch (i = 0) stores true and sends 1 at byte 0, while the hour
        // switch (i = 4) stores true and sends 0 at byte 3.
        for (int i = 0; i < switches.length; i++) {
            click(switches[i]);
            // The default passed is the opposite of the expected value, so a missing key cannot
            // pass the check.
            assertEquals(after[i], PreferenceUtil.getDeviceBoolean(app, ADDRESS, keys[i], !after[i]));
            assertEquals(after[i] ? R.drawable.ic_switch_on : R.drawable.ic_switch_off,
                    shadowOf(main.get().findViewById(switches[i]).getBackground()).getCreatedFromResId());
            // the hour switch goes out inverted
            assertEquals(after[i] != (i == 4) ? 1 : 0, last(0x18)[index[i]]);
        }

        // Each option dialog reuses the chosen_photo and make_photo view ids for its two choices;
        // here chosen_photo sets byte 2 to 1.
        pick(R.id.yingzhiLayout, R.id.chosen_photo);
        assertEquals(1, last(0x18)[2]);
        pick(R.id.heibaiqiehuanLayout, R.id.chosen_photo);
        assertEquals(1, last(0x18)[8]);
        pick(R.id.zhongyingqiehuanlayout, R.id.chosen_photo);
        // The language choice is also saved under target_language through PreferenceUtil2, which
        // takes no device id.
        assertEquals(1, PreferenceUtil2.getInt(app, "target_language", 0));
        assertEquals(1, last(0x18)[9]);
        pick(R.id.dateFormatLayout, R.id.make_photo);
        // make_photo on the date format row sends 0 at byte 11, and the row then reads MM_DD.
        assertEquals(0, last(0x18)[11]);

        // Pausing and resuming makes the tab reload its texts from the stored preferences.
        main.pause().resume();
        assertEquals(app.getString(R.string.english_unit), text(R.id.unitValueTextView));
        assertEquals(app.getString(R.string.white_screen), text(R.id.changeColorTextView));
        assertEquals(app.getString(R.string.Language_english), text(R.id.changeLanguageTextView));
        assertEquals(app.getString(R.string.MM_DD), text(R.id.dateFormatTextView));
        // The hour switch keeps its state in its view tag.
        assertEquals(true, main.get().findViewById(R.id.hourCheckBox).getTag());
    }

    @Test
    public void timeSyncAfterConfirmBandInformationAndRebind() throws Exception {
        band.setDeviceInfo("I6HR", 2, 7);
        band.setBattery(64);
        bindBand();
        openSettings();
        // Frame count before the time row, to show the click alone sends nothing until the dialog
        // is confirmed.
        int frames = band.received().size();
        click(R.id.bluetoothTimeLayout);
        assertEquals(frames, band.received().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertEquals(0x10, band.received().get(band.received().size() - 1)[2]);

        click(R.id.versionInfoLayout);
        Intent info = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DeviceInfoAct.class.getName(), info.getComponent().getClassName());
        DeviceInfoAct screen = Robolectric.buildActivity(DeviceInfoAct.class, info).setup().get();
        TextView battery = (TextView) screen.findViewById(R.id.tvBattery);
        // Polls up to 150 times, 20 ms apart (about 3 s), for the battery reply to reach the
        // information screen.
        for (int i = 0; i < 150 && !"64%".equals(battery.getText().toString()); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertEquals("64%", battery.getText().toString());
        assertEquals("I6HR", ((TextView) screen.findViewById(R.id.tvModel)).getText().toString());
        // The firmware text joins the two numbers given to setDeviceInfo with a dot: 2 and 7 make
        // 2.7.
        assertEquals("2.7", ((TextView) screen.findViewById(R.id.tvFirmware)).getText().toString());

        click(R.id.tvRight);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // idle(0.2) lets the disconnect run before the connection state is read.
        idle(0.2);
        assertFalse(ZeronerMyApplication.getInstance().getConnectState().isConnect());
        assertEquals(DeviceBindNewAct.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoBandTheRowsThatNeedOneOnlyToast() {
        openSettings();
        // The 13 rows that need a band; each click must show exactly one toast, so the count
        // equals rows.length.
        int[] rows = {R.id.bindLayout, R.id.alarmLayout, R.id.jiuZuoLayout, R.id.bluetoothTimeLayout, R.id.customPushMsgLayout,
                R.id.lightCheckBox, R.id.fanzhuanCheckBox, R.id.checkSportCheckBox, R.id.sleepCheckBox, R.id.hourCheckBox,
                R.id.yingzhiLayout, R.id.heibaiqiehuanLayout, R.id.zhongyingqiehuanlayout};
        for (int row : rows) {
            click(row);
        }
        assertEquals(rows.length, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.try_aglin_connect_device), ShadowToast.getTextOfLatestToast());
        // No screen starts, no dialog opens and no frame reaches the band.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(band.received().isEmpty());
    }
}
