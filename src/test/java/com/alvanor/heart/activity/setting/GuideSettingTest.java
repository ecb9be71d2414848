/*
 * Walks the first-run guide screens (sex, weight, height, birth and target sleep) against a fake
 * band. It checks the profile frame, the saved session and the start of the main screen, then
 * opens each screen from the profile and checks the value it hands back. walk chains the screens
 * through StartApp.next, which gives the activity each press started. step turns one wheel and
 * waits until the session or the sleep label shows the turned value before it presses next. Both
 * walks in the first test share one band and service, so the second walk clears the received
 * frames and reads only its own.
 */
package com.alvanor.heart.activity.setting;

import static com.alvanor.heart.StartApp.next;
import static com.alvanor.heart.StartApp.turn;
import static com.alvanor.heart.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.StartApp;
import com.alvanor.heart.activity.common.MainAct;
import com.alvanor.heart.band.FakeBand;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.service.BluetoothService;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GuideSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current year, which turns the birth years into the ages the frame and the session must
     * hold.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Set by the first test before walk runs; walk clears its received frames and then searches
     * them.
     */
    private FakeBand band;

    private Session session() {
        return ZeronerMyApplication.getInstance().getSession();
    }

    /** Turns the wheel by rows (none for 0), waits for picked, then presses the next button. */
    private void step(Activity screen, View wheel, int rows, BooleanSupplier picked) throws Exception {
        if (rows > 0) {
            turn(wheel, rows);
        }
        waitFor(picked);
        screen.findViewById(R.id.nextButton).performClick();
    }

    /** A first run from the sex screen, each wheel turned by rows; answers the profile frame the band got. */
    private byte[] walk(int sex, int rows) throws Exception {
        band.received().clear();
        Activity sexScreen = Robolectric.buildActivity(GuideSexSettingAct.class).setup().get();
        sexScreen.findViewById(sex).performClick();
        Activity screen = next(app);
        // Weight starts at 50 and each row adds one, so three rows give 53; height follows the
        // same rule from 165.
        step(screen, screen.findViewById(R.id.weelView), rows, () -> session().getWeight().equals("" + (50 + rows)));
        screen = next(app);
        step(screen, screen.findViewById(R.id.weelView), rows, () -> session().getHeight().equals("" + (165 + rows)));
        screen = next(app);
        // The wheel turned for the year is the first child of the picker's second child.
        View years = ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.timePicker)).getChildAt(1)).getChildAt(0);
        step(screen, years, rows, () -> ((1990 + rows) + "-01-01").equals(session().getBirth()));
        Activity done = next(app);
        // Each row adds half an hour from 8 h: 8 + rows / 2 hours and rows % 2 * 30 minutes, so
        // three rows give 9 and 30 and zero rows give 8 and 0.
        String sleep = done.getString(R.string.h5_sleep_value, 8 + rows / 2, rows % 2 * 30);
        step(done, done.findViewById(R.id.weelView), rows, () -> ((TextView) done.findViewById(R.id.tvSleep)).getText().toString().equals(sleep));
        // Finishing the guide must also finish the sex screen and send at least one frame whose
        // byte 2 is 0x20.
        waitFor(() -> sexScreen.isFinishing() && band.received().stream().anyMatch(f -> f[2] == 0x20));
        assertEquals(MainAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // If several such frames came, reduce keeps the last one, and its first four bytes are
        // dropped before comparing.
        byte[] frame = band.received().stream().filter(f -> f[2] == 0x20).reduce((a, b) -> b).get();
        return Arrays.copyOfRange(frame, 4, frame.length);
    }

    @Test
    public void firstRunKeepsEachValueSendsTheProfileToTheBandAndOpensMain() throws Exception {
        band = StartApp.band(app);
        session().setBluetoothDeviceId(band.address);
        PreferenceUtil2.putBoolean(app, "isbind", true);
        // The service is created and started, then the main looper runs five seconds of virtual
        // time before the guide begins.
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        byte[] profile = walk(R.id.llayoutWomen, 3);
        // Three rows on the women screen give height 168, weight 53, sex 1 and an age counted from
        // 1993; 570 is 9 h 30 in minutes.
        assertArrayEquals(new byte[] { (byte) 168, 53, 1, (byte) (year - 1993), 0x10, 0x27 }, profile);
        Session saved = (Session) PreferenceUtil2.getObject(app, "PARAM_SESSION");
        assertEquals("1 " + (year - 1993) + " 570", saved.getSex() + " " + saved.getAge() + " " + saved.getTargetSleep());

        // A second user, who leaves every wheel where it starts.
        Session second = new Session(false, 0, null, null, null, "", "");
        second.setBluetoothDeviceId(band.address);
        ZeronerMyApplication.getInstance().setSession(second);
        // Zero rows leave weight 50, height 165, the 1990 birth year and 8 h, so the frame holds
        // 165, 50, sex 0, and 480 minutes are saved.
        profile = walk(R.id.llayoutMen, 0);
        assertArrayEquals(new byte[] { (byte) 165, 50, 0, (byte) (year - 1990), 0x10, 0x27 }, profile);
        assertEquals("0 1990-01-01 480", second.getSex() + " " + second.getBirth() + " " + second.getTargetSleep());
        service.destroy();
    }

    /** Opens c from the profile, turns its wheel by rows, presses button: the screen returns. */
    private Intent result(Class<? extends Activity> c, int rows, int button) throws Exception {
        // With from set to userInfo, each screen must finish with a result rather than start the
        // next screen, as the two asserts below check.
        Activity screen = Robolectric.buildActivity(c, new Intent(app, c).putExtra("from", "userInfo")).setup().get();
        if (rows > 0) {
            turn(screen.findViewById(R.id.weelView), rows);
            // Only the done screen is turned here; the wait holds until its sleep label shows the
            // new 8 h value.
            waitFor(() -> ((TextView) screen.findViewById(R.id.tvSleep)).getText().toString().contains("8 h"));
        }
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void openedFromTheProfileEachScreenReturnsItsValue() throws Exception {
        Session session = session();
        session.setSex("1");
        session.setWeight("60");
        session.setHeight("170");
        session.setBirth("1980-05-05");
        // 450 minutes is 7 h 30, and one row on the done screen moves it to 480.
        session.setTargetSleep(450);
        assertEquals(0, result(GuideSexSettingAct.class, 0, R.id.llayoutMen).getIntExtra("gender", -1));
        assertEquals("60", result(GuideWeightSettingAct.class, 0, R.id.preButton).getStringExtra("weight"));
        assertEquals("170", result(GuideHeightSettingAct.class, 0, R.id.preButton).getStringExtra("hight"));
        // The age screen answers, as a string, the whole years between the saved birth and today.
        assertEquals("" + Period.between(LocalDate.of(1980, 5, 5), LocalDate.now()).getYears(),
                result(GuideAgeSettingAct.class, 0, R.id.preButton).getStringExtra("age"));
        assertEquals(480, result(GuideDoneSettingAct.class, 1, R.id.preButton).getIntExtra("sleep", 0));
    }
}
