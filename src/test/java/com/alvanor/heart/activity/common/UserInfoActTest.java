/*
 * Runs the profile screen against a FakeServer, with a saved session for user 7, and checks edits
 * end to end. Each row opens an editor, which edit drives before handing the result back. The
 * labels then show the change, the save sends it to the server, and the profile survives an app
 * restart. The other tests check that leaving editors with back, or picking a photo with no path,
 * changes nothing. They also check that a refused or failed save keeps the screen open and shows a
 * toast.
 */
package com.alvanor.heart.activity.common;

import static com.alvanor.heart.StartApp.pickPhotoWithoutPath;
import static com.alvanor.heart.StartApp.turn;
import static com.alvanor.heart.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.server.FakeServer;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActTest {

    private final ZeronerMyApplication app = (ZeronerMyApplication) RuntimeEnvironment.getApplication();
    private FakeServer server;

    @Before
    public void setUp() throws Exception {
        server = new FakeServer();
        server.pointAppHere(app);
        Session session = new Session(false, 7, "Ann", "1", "1990-05-20", "168", "60");
        session.setAge("35");
        session.setTargetSleep(480);
        // These values give the first labels; for example, 480 minutes of target sleep shows as 8H
        // 0Min.
        app.saveSession(session);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the test does on an editor screen. */
    private interface Editing {
        void on(Activity editor) throws Exception;
    }

    /** Taps the row, runs the editor it opens through edit, and hands its result back to the profile. */
    private static void edit(UserInfoAct profile, int row, Editing edit) throws Exception {
        profile.findViewById(row).performClick();
        // The editor is started for a result, so it is taken from the for-result queue along with
        // its request intent.
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The editor's class comes from the request's component name, so one helper serves every
        // row.
        Activity editor = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName())
                .asSubclass(Activity.class), request).setup().get();
        edit.on(editor);
        // The editor finishes on its own first; its result code and intent are then handed back
        // under the same request.
        waitFor(editor::isFinishing);
        ShadowActivity shadow = shadowOf(editor);
        shadowOf(profile).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Turns the wheel by rows, waits until the session holds what it should, then presses done. */
    private static void pick(Activity editor, View wheel, int rows, BooleanSupplier picked) throws Exception {
        turn(wheel, rows);
        // Waiting on the session, or on a label, makes sure the wheel's value has landed before
        // done is pressed.
        waitFor(picked);
        editor.findViewById(R.id.preButton).performClick();
    }

    private static String labels(Activity profile) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] { R.id.tvNickName, R.id.tvSexName, R.id.tvBirthdayName, R.id.tvHeightName,
                R.id.tvWeightName, R.id.tvSleepName }) {
            // A '|' follows each of the six labels, so the string also ends in '|'.
            text.append(((TextView) profile.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void editsShowOnReturnReachTheServerAndSurviveARestart() throws Exception {
        UserInfoAct profile = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        assertEquals("Ann|Female|35|168 cm|60 kg|8H 0Min|", labels(profile));

        edit(profile, R.id.ivName, e -> {
            ((EditText) e.findViewById(R.id.etName)).setText("Bob");
            e.findViewById(R.id.tvRight).performClick();
        });
        edit(profile, R.id.ivGender, e -> e.findViewById(R.id.llayoutMen).performClick());
        edit(profile, R.id.ivAge, e -> {
            View years = ((ViewGroup) ((ViewGroup) e.findViewById(R.id.timePicker)).getChildAt(1)).getChildAt(0);
            // Two rows on the year wheel move the birth date from 1990 to 1992.
            pick(e, years, 2, () -> "1992-05-20".equals(app.getSession().getBirth()));
        });
        // Two rows move the height from 168 to 170.
        edit(profile, R.id.ivHeight, e -> pick(e, e.findViewById(R.id.weelView), 2, () -> "170".equals(app.getSession().getHeight())));
        // Three rows move the weight from 60 to 63.
        edit(profile, R.id.ivWeight, e -> pick(e, e.findViewById(R.id.weelView), 3, () -> "63".equals(app.getSession().getWeight())));
        edit(profile, R.id.ivSleepTerget, e -> {
            TextView sleep = e.findViewById(R.id.tvSleep);
            String before = sleep.getText().toString();
            // One row of the sleep wheel adds 30 minutes, so 480 becomes 510, shown as 8H 30Min.
            pick(e, e.findViewById(R.id.weelView), 1, () -> !sleep.getText().toString().equals(before));
        });
        // The age follows from the new birth date and today, so it is read from the session rather
        // than fixed.
        String age = app.getSession().getAge();
        String edited = "Bob|Male|" + age + "|170 cm|63 kg|8H 30Min|";
        assertEquals(edited, labels(profile));

        profile.findViewById(R.id.tvRight).performClick();
        waitFor(profile::isFinishing);
        assertEquals("1992-05-20", app.getSession().getBirth());
        JSONObject sent = server.user(7);
        // The server receives the edits as sent: Male as sex 0, and a target sleep of 510 minutes.
        assertEquals("Bob 0 " + age + " 170 63 510", sent.getString("nick_name") + " " + sent.getString("sex") + " "
                + sent.getString("age") + " " + sent.getString("height") + " " + sent.getString("weight") + " "
                + sent.getInt("target_sleep"));

        app.setSession(null);
        // Clearing the session and running onCreate again makes the labels come from what was
        // stored.
        app.onCreate();
        assertEquals(edited, labels(Robolectric.buildActivity(UserInfoAct.class).setup().get()));
    }

    @Test
    public void editorsLeftWithBackAndAPickWithoutAPathChangeNothingAlsoInImperial() throws Exception {
        app.getSession().setBluetoothDeviceId("AA:BB");
        // Sets target_yingzhi for AA:BB, the case the test's name calls imperial, so the no-change
        // checks also run under it.
        PreferenceUtil.putBoolean(app, "AA:BB", "target_yingzhi", true);
        UserInfoAct profile = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        String shown = labels(profile);
        edit(profile, R.id.ivAge, Activity::onBackPressed);
        edit(profile, R.id.ivSleepTerget, Activity::onBackPressed);

        MatrixCursor row = pickPhotoWithoutPath(profile, R.id.ivIcon);
        // The cursor given to the screen has been closed, and no screen is started.
        assertTrue(row.isClosed());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(shown, labels(profile));

        profile.findViewById(R.id.goBack).performClick();
        Session session = app.getSession();
        // Leaving with goBack keeps the session's height, weight and sleep as they were set up.
        assertEquals("168 60 480", session.getHeight() + " " + session.getWeight() + " " + session.getTargetSleep());
    }

    @Test
    public void aRefusedOrUnansweredSaveKeepsTheScreenAndSaysWhy() throws Exception {
        // Every update_user_info request is answered with code 1 and reason "busy", and the screen
        // shows that reason as a toast.
        server.on("update_user_info", request -> new JSONObject().put("code", 1).put("reason", "busy"));
        UserInfoAct profile = Robolectric.buildActivity(UserInfoAct.class).setup().get();
        profile.findViewById(R.id.tvRight).performClick();
        waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());

        // With the server stopped, the request goes unanswered and the screen shows h8_save_failed
        // instead.
        server.stop();
        profile.findViewById(R.id.tvRight).performClick();
        waitFor(() -> app.getString(R.string.h8_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(profile.isFinishing());
    }
}
