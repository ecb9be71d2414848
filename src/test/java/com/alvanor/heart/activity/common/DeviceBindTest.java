/*
 * Drives MainAct through one bind and unbind with the FakeBand and the running BluetoothService
 * set up by the base class. Robolectric does not open activities that a screen starts, so next
 * takes the last intent MainAct started and checks its target. It then pauses MainAct and builds
 * that screen itself. Calling main.resume() afterwards brings MainAct back so it redraws its bind
 * labels. Beyond the labels, the test checks the "isbind" and "from_where" preferences, the device
 * store and the connection state.
 */
package com.alvanor.heart.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: bind a new band from the Settings tab, see it bound, unbind it from the bound list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest extends BandScreenTestBase {

    /**
     * Shared by text and next so both act on the one MainAct instance.
     */
    private ActivityController<MainAct> main;

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    /** Starts the screen MainAct opened, with MainAct paused behind it. */
    private <T extends PELMENEXBaseAct> T next(Class<T> screen) {
        // getNextStartedActivity hands over the newest started intent; a null intent here throws
        // NullPointerException.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void bindScanPickConnectThenUnbind() {
        main = Robolectric.buildActivity(MainAct.class).setup();
        main.get().findViewById(R.id.tabSetting).performClick();
        idle(0);
        assertEquals(app.getString(R.string.not_deivice_name), text(R.id.tvBind));

        main.get().findViewById(R.id.tvRight).performClick();
        // The confirm button is taken from the newest dialog; idle(0.2) then runs 200 ms of posted
        // tasks before the stored "from_where" value is checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle(0.2);
        assertEquals(284280, PreferenceUtil2.getInt(app, "from_where", 0));
        DeviceBindNewAct bindNew = next(DeviceBindNewAct.class);
        // The band advertises only once the bind screen is up, so its list holds exactly one
        // entry.
        band.advertise();
        idle(0);
        ListView found = (ListView) bindNew.findViewById(R.id.listView);
        assertEquals(1, found.getCount());
        // Picks the first entry with no row view; five seconds of looper time let the connect
        // finish before "isbind" is checked.
        found.performItemClick(null, 0, 0);
        idle(5);
        assertTrue(PreferenceUtil2.getBoolean(app, "isbind", false));
        assertTrue(bindNew.isFinishing());
        main.resume();
        assertEquals(band.name, text(R.id.tvBind));
        assertEquals(app.getString(R.string.already_bind_connect), text(R.id.tvBindName));

        main.get().findViewById(R.id.bindLayout).performClick();
        DeviceBindNameAct bound = next(DeviceBindNameAct.class);
        ListView devices = (ListView) bound.findViewById(R.id.listView);
        assertEquals(1, devices.getCount());
        // The row is built fresh from the adapter, not taken from the ListView, and its item_right
        // is clicked to unbind.
        devices.getAdapter().getView(0, null, devices).findViewById(R.id.item_right).performClick();
        idle(0);
        assertEquals(0, devices.getCount());
        assertTrue(BraceletDeviceStore.getInstance().findAllDevices().isEmpty());
        assertFalse(PreferenceUtil2.getBoolean(app, "isbind", true));
        assertFalse(ZeronerMyApplication.getInstance().getConnectState().isConnect());
        // Resuming MainAct again makes it redraw the labels for the unbound, disconnected state.
        main.resume();
        assertEquals(app.getString(R.string.not_deivice_name), text(R.id.tvBind));
        assertEquals(app.getString(R.string.already_bind_not_connect), text(R.id.tvBindName));
    }
}
