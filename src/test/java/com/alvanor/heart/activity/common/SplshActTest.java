/*
 * Starts the splash screen against a FakeServer and checks where it leads. It goes to the guide on
 * a fresh install and to MainAct once a birth date is saved. When the server offers a newer
 * version, it downloads through DownService. launch registers a listener for the splash's database
 * and update answers before the activity is set up, then waits for both. opened pops the next
 * started activity, and idle advances the main looper's clock so delayed moves run. Each test
 * points the app at a new server and stops it afterwards.
 */
package com.alvanor.heart.activity.common;

import static com.alvanor.heart.StartApp.listener;
import static com.alvanor.heart.StartApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.setting.GuideSexSettingAct;
import com.alvanor.heart.server.FakeServer;
import com.alvanor.heart.service.DownService;
import com.alvanor.heart.service.MyNotificationListenerService;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplshActTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeServer server;

    @Before
    public void setUp() throws Exception {
        server = new FakeServer();
        server.pointAppHere(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the splash and waits for its database and update answers. */
    private SplshAct launch() throws Exception {
        ActivityController<SplshAct> controller = Robolectric.buildActivity(SplshAct.class);
        List<INotification> answers = new ArrayList<>();
        // This is registered before setup so no answer sent during it is missed; the wait below
        // ends once two answers are in the list.
        Facede.getInstance().registerMediator(listener(controller.get().mediatorName, answers, "RES_CHECK_DATABASE", "RES_CHECK_UPDATE"));
        controller.setup();
        waitFor(() -> answers.size() == 2);
        return controller.get();
    }

    private Class<?> opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns null when no activity was started, which lets the test check that a move did not
        // happen or happened only once.
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launchOpensGuideOnFreshInstallAndMainWithProfile() throws Exception {
        SplshAct splash = launch();
        // The database check has created the hourly heart-rate table.
        assertNotNull(ZeronerMyApplication.getInstance().getDb().findDbModelBySQL(
                "select name from sqlite_master where name = 'tb_v3_heart_rate_hour_data'"));
        assertEquals(MyNotificationListenerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Two seconds of looper time let the delayed move to the next screen run.
        idle(2);
        assertEquals(GuideSexSettingAct.class, opened());
        assertTrue(splash.isFinishing());

        // A saved profile, the server down: the failed check posts a second move, which finds
        // the splash gone.
        ZeronerMyApplication.getInstance().getSession().setBirth("1985-06-15");
        server.stop();
        launch();
        idle(4);
        assertEquals(MainAct.class, opened());
        // The queue then holds nothing more, so this launch started exactly one MainAct.
        assertNull(opened());
    }

    @Test
    public void newerVersionDialogConfirmedDownloadsWithProgressThenMovesOn() throws Exception {
        // The server now reports version 2, and the splash answers that with the update dialog
        // checked below.
        server.newestVersion = 2;
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle(2);
        // While the dialog is up, two seconds pass and no screen is opened.
        assertNull(opened());

        // The file is this app's package, signed alike, so it stays to be installed.
        File apk = new File(app.getFilesDir(), "update.apk");
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.signatures = new Signature[] { new Signature("0102") };
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), own);
        dialog.findViewById(R.id.confirm_button).performClick();
        // This drops the MyNotificationListenerService start that launch makes, as the first test
        // shows, so the next start is the download.
        shadowOf(app).getNextStartedService();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records a started service, so the service is created here with the same
        // intent to make the download run.
        Robolectric.buildService(DownService.class, download).create();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The wait ends when notification 120001 has a content intent; its view then holds the
        // final progress.
        waitFor(() -> shadowOf(manager).getNotification(120001).contentIntent != null);
        Notification done = shadowOf(manager).getNotification(120001);
        // Inflates the notification's remote view to read the progress text it last received.
        TextView progress = done.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tvGress);
        assertEquals("100/100", progress.getText().toString());
        // The written file matches, byte for byte, what the server served.
        assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));

        idle(2);
        // After the download the splash still moves on, here to the guide, since no profile is
        // saved.
        assertEquals(GuideSexSettingAct.class, opened());
    }
}
