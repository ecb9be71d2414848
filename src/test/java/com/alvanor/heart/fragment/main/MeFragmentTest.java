/*
 * Robolectric tests of MainAct's Me tab with native graphics, so bitmaps have real pixels to read.
 * Each test starts from the session saved in signIn(), may write daily step totals to the database
 * through total(), and opens the tab with openMe(), which waits until the figures are filled. The
 * tests check those figures and the default head picture, the shared screenshot, the pick-and-crop
 * flow for the head image, and a picked image that has no file path.
 */
package com.alvanor.heart.fragment.main;

import static com.alvanor.heart.StartApp.next;
import static com.alvanor.heart.StartApp.pickPhotoWithoutPath;
import static com.alvanor.heart.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.MainAct;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.util.IosActionDialog;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeFragmentTest {

    /**
     * The application the runner creates; MainAct reads its session and database.
     */
    private final ZeronerMyApplication app = (ZeronerMyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // The uid 7 and the device id set below must match what total() stores, or the Me tab
        // finds no totals.
        Session session = new Session(false, 7, "Ann", "1", "1990-05-20", "168", "60");
        session.setBluetoothDeviceId("AA:BB");
        app.saveSession(session);
    }

    /** Saves the step total of the day daysAgo days before today. */
    private void total(int daysAgo, int steps, int metres) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        TbV3SportTotalModel t = new TbV3SportTotalModel();
        t.setUid("7");
        t.setBluetoothDeviceId("AA:BB");
        // Packs the date as year × 10000 + month × 100 + day, so the 7th of March ends in 0307.
        t.setDate(day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH));
        t.setSportType(1);
        t.setSportSteps(steps);
        t.setSportDistances(metres);
        app.getDb().save(t);
    }

    /** The main screen on its Me tab, once the totals have arrived. */
    private MainAct openMe() throws Exception {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.tabMe).performClick();
        // The tab fills its figures asynchronously; the percent sign shows that the target value
        // has been written.
        waitFor(() -> text(main, R.id.tvTargetValue).endsWith("%"));
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The colour at the centre of the image view's picture. */
    private static int centre(Activity screen) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivHead)).getDrawable()).getBitmap();
        // Reads the middle pixel, so edges cut or rounded by the view do not affect the check.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void showsTheTotalsOfTheDatabaseTheNicknameAndTheDefaultHeadBySex() throws Exception {
        // Today's 4500 steps read as 45%. Distance adds all three days, 3000 + 2500 + 4000 metres,
        // to give 9.5 km. The 11000 and 12000 days give the two 2s.
        total(0, 4500, 3000);
        total(1, 11000, 2500);
        total(2, 12000, 4000);
        MainAct main = openMe();
        assertEquals("45% 9.5 km 0 min 2 2 Ann", text(main, R.id.tvTargetValue) + " " + text(main, R.id.tvDistanceValue)
                + " " + text(main, R.id.tvSleepValue) + " " + text(main, R.id.tvAleadyTargetValue) + " "
                + text(main, R.id.tvLianXuValue) + " " + text(main, R.id.tvRealName));
        ImageView head = main.findViewById(R.id.ivHead);
        // The session built with false as its first argument gets the me_head_gril drawable.
        assertEquals(R.drawable.me_head_gril, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareWritesTheScreenshotAndOffersItToAShareIntent() throws Exception {
        MainAct main = openMe();
        main.findViewById(R.id.me_btn_share).performClick();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/png", share.getAction() + " " + share.getType());
        Bitmap shot = decode(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The screenshot file is decoded back and must be as wide as the window's decor view.
        assertEquals(main.getWindow().getDecorView().getWidth(), shot.getWidth());
    }

    @Test
    public void aPickedAndCroppedImageShowsOnMeAndOnTheProfile() throws Exception {
        // With no nickname, the name view shows the please_input_nick_name prompt.
        app.getSession().setNick_name(null);
        MainAct main = openMe();
        assertEquals(main.getString(R.string.please_input_nick_name), text(main, R.id.tvRealName));

        main.findViewById(R.id.ivHead).performClick();
        IosActionDialog sheet = (IosActionDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.chosen_photo).performClick();
        // The pick is started for a result, which the test answers below with receiveResult.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        // A red 300 × 200 image saved as PNG in the cache dir; its file URI is returned as the
        // pick result.
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // next(app) gives the activity started next, here the clipping screen for the picked
        // image.
        Activity clip = next(app);
        clip.findViewById(R.id.clipOk).performClick();
        // Waits for the crop to be saved, which sets the session's url.
        waitFor(() -> app.getSession().getUrl() != null);
        assertEquals(Color.RED, centre(main));
        // The saved head is 400 pixels wide, not the picked 300.
        assertEquals(400, decode(app.getSession().getUrl()).getWidth());

        main.findViewById(R.id.tvRight).performClick();
        Activity profile = next(app);
        assertEquals(Color.RED, centre(profile));
        Bitmap round = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.ivHead)).getDrawable()).getBitmap();
        // The profile shows a round copy: its corner pixel is transparent while the centre stays
        // red.
        assertEquals(Color.TRANSPARENT, round.getPixel(0, 0));
    }

    @Test
    public void aPickedImageWithoutAFilePathOpensNothingAndItsCursorIsClosed() throws Exception {
        MainAct main = openMe();
        MatrixCursor row = pickPhotoWithoutPath(main, R.id.ivHead);
        // The cursor over the picked row must be closed, and no clipping screen may open, since
        // the row holds no file path.
        assertTrue(row.isClosed());
        assertNull(next(app));
    }
}
