/*
 * Drives the whole app under Robolectric from its launcher activity. It prepares a FakeServer and
 * a FakeBand, optionally binds the band with a day of readings and fills a profile, then walks the
 * screens. For each screen it lets queued work settle, saves PNGs, confirms any open dialog, runs
 * started services, optionally taps a guide's forward button, and advances the clock. It then
 * opens whatever activity the app started next. The public static helpers (band, next, waitFor,
 * turn, pickPhotoWithoutPath, listener) serve the same Robolectric setup.
 */
package com.alvanor.heart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;

import com.alvanor.heart.band.FakeBand;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.reminder.ClockReminderManager;
import com.alvanor.heart.service.BraceletCommandHandler;
import com.alvanor.heart.server.FakeServer;
import com.alvanor.heart.util.IosActionDialog;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.gatt.BleGattManager;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleTaskQueue;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README, Start): launches the manifest's MAIN/LAUNCHER activity with the band
 * and server stand-ins up, runs the services the app starts, follows the screens it opens and
 * writes a PNG of each (and of a dialog, which it confirms) to target/screens. Runs only with
 * -Dstart=fresh|profile; -Dstart.band binds the band, -Dstart.version=N is the server's newest
 * version (2 offers an update), -Dstart.guide presses each guide screen's forward button.
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Skips the start, before Robolectric sets up, unless -Dstart is given. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> c) throws InitializationError {
            super(c);
        }

        @Override
        public void run(RunNotifier notifier) {
            // Ignoring here, before super.run, keeps Robolectric from building an application at
            // all when the property is absent.
            if (System.getProperty("start") == null) {
                notifier.fireTestIgnored(getDescription());
            } else {
                super.run(notifier);
            }
        }
    }

    @Test
    public void start() throws Exception {
        String start = System.getProperty("start");
        Application app = RuntimeEnvironment.getApplication();
        FakeServer server = new FakeServer();
        server.pointAppHere(app);
        // Without -Dstart.version the server reports version 1.
        server.newestVersion = Integer.getInteger("start.version", 1);
        Session session = ZeronerMyApplication.getInstance().getSession();
        FakeBand band = band(app);
        if (Boolean.getBoolean("start.band")) {
            session.setBluetoothDeviceId(band.address);
            session.setBluetoothDeviceName(band.name);
            PreferenceUtil2.putBoolean(app, "isbind", true);
            // Today's readings on the band, which the app's sync brings to its screens.
            Calendar now = Calendar.getInstance();
            // Calendar months start at 0, so m is 1 to 12, the numbering the band's replies also
            // use after parsing.
            int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
            band.setBattery(80);
            band.setDeviceInfo("I6HR", 1, 2);
            band.setDayTotals(y, m, d, 6500, 4800, 2500, 90, 360);
            band.addSportSegment(y, m, d, 480, 540, 1, 3000, 2200, 1200, 60);
            band.addSportSegment(y, m, d, 1020, 1050, 1, 3500, 2600, 1300, 30);
            band.addSleepSegment(y, m, d, 60, 180, 3);
            band.addSleepSegment(y, m, d, 180, 420, 4);
            int[] rates = new int[60];
            Arrays.fill(rates, 96);
            // Sixty equal values, one per minute of hour 9, the minute count a 0x53 hour reply
            // carries.
            band.addHeartRateHour(y, m, d, 9, rates);
        }
        // Any start value other than profile leaves the session's personal fields as they were.
        if ("profile".equals(start)) {
            session.setSex("1");
            session.setBirth("1990-05-20");
            session.setAge("35");
            session.setHeight("168");
            session.setWeight("60");
            session.setTargetSleep(480);
        }
        // Saved before the launch so the first activity reads the prepared session.
        ZeronerMyApplication.getInstance().saveSession(session);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws when the manifest declares no MAIN/LAUNCHER activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        File dir = new File(System.getProperty("start.out", "target/screens"));
        dir.mkdirs();
        // setup() takes the activity through create, start, resume and making it visible, so its
        // view can be drawn.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // At most 12 screens are followed; the loop also ends as soon as next finds no started
        // activity.
        for (int n = 1; screen != null && n <= 12; n++) {
            // Settling before the snapshot lets band replies and posted UI updates reach the
            // screen first.
            settle(band);
            File png = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
            snapshot(screen.getWindow().getDecorView(), png);
            System.out.println("screen " + n + ": " + screen.getClass().getName() + " -> " + png);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may belong to an earlier screen, so only one still showing is
            // saved and confirmed.
            if (dialog != null && dialog.isShowing()) {
                png = new File(dir, n + "-dialog.png");
                snapshot(dialog.getWindow().getDecorView(), png);
                System.out.println("dialog: " + dialog.getClass().getName() + " -> " + png + ", confirmed");
                dialog.findViewById(R.id.confirm_button).performClick();
            }
            // Each started-service intent is consumed once; the service is created and started
            // with n as its start id.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
                System.out.println("service: " + service.getComponent().getClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, n);
            }
            if (Boolean.getBoolean("start.guide") && screen.getClass().getSimpleName().startsWith("Guide")) {
                // A guide screen without nextButton is advanced through the llayoutWomen view
                // instead.
                View forward = screen.findViewById(R.id.nextButton);
                (forward != null ? forward : screen.findViewById(R.id.llayoutWomen)).performClick();
            }
            // idleFor moves the looper clock forward 2.5 s, so delayed posts come due within it,
            // such as BleTaskQueue's 1000 ms write timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
            settle(band);
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once.
            screen = next(app);
        }
        // A last 5 s of looper time lets delayed work finish before the frames the band received
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle(band);
        System.out.println("band: " + band.received().size() + " frames received");
        server.stop();
    }

    /** The band stand-in, with the radio on and the app's Bluetooth singletons fresh. */
    public static FakeBand band(Application app) throws Exception {
        // Each of these classes must have a static field named instance or getDeclaredField
        // throws; nulling it makes the next getInstance build a fresh object against this run's
        // application.
        for (Class<?> c : new Class<?>[] { BleGattManager.class, BraceletCommandHandler.class, ClockReminderManager.class }) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The queue singleton is kept but emptied and marked idle, so writes from an earlier run
        // cannot go out first.
        BleTaskQueue.getInstance().clear();
        // The app sees Bluetooth as enabled only when the shadow adapter reports STATE_ON.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        return new FakeBand(app, "Bracel13-I6", "C0:FF:EE:00:00:01");
    }

    /** Lets the app's background work land on the main thread for a second; the band advertises. */
    private static void settle(FakeBand band) throws InterruptedException {
        // Fifty rounds of about 20 ms give roughly one second of real time. idle() runs only tasks
        // already due, without moving the looper clock, and the sleep lets background threads post
        // their results.
        for (int i = 0; i < 50; i++) {
            band.advertise();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void snapshot(View view, File png) throws Exception {
        // createBitmap throws on a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless; the quality value 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The next activity the app started, created and shown; null when it started none. */
    public static Activity next(Application app) throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Idles the main looper until done holds (5 s at most, else fails). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The 5 s budget is wall-clock time; each pass idles the looper before checking done and
        // then sleeps 10 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Drags the wheel up slowly by rows rows of 40 dp, so it stops and picks there. */
    public static void turn(View wheel, int rows) {
        float y = wheel.getHeight() / 2f;
        // Rows are converted to whole pixels and negated so the drag goes up: at xhdpi density 2,
        // one row is 80 px and rows 3 gives dy -240.
        float dy = -rows * (int) (40 * wheel.getResources().getDisplayMetrics().density);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Spacing the events 300 ms apart keeps the movement slow, so the wheel stops where it is
        // released instead of flinging on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /**
     * Taps the host's photo view (id), takes the gallery in its dialog and answers with a picture
     * from a gallery that keeps no file path (no _data column); the cursor that gallery gave.
     */
    public static MatrixCursor pickPhotoWithoutPath(Activity host, int id) {
        host.findViewById(id).performClick();
        ((IosActionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.chosen_photo).performClick();
        // The pick request the dialog started, whose intent is later answered with the result.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // The cursor has only a DISPLAY_NAME column and a single row.
        MatrixCursor row = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
        row.addRow(new Object[] { "red.png" });
        // The provider answers every query under photos.test with that one row, whatever the
        // projection or selection.
        ShadowContentResolver.registerProviderInternal("photos.test", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return row; }
            public String getType(Uri u) { return "image/png"; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // Clearing the started activities keeps the pick intent from being taken as a next screen
        // by next().
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The result carries a content URI under the registered authority, so the host resolves
        // the picture through that provider.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.test/1")));
        return row;
    }

    /** A mediator named name that keeps the results of the given names it receives. */
    public static IMediator listener(String name, List<INotification> into, String... names) {
        // handleException ignores every exception, so only the received notifications are kept, in
        // arrival order.
        return new IMediator() {
            public String getMediatorName() {
                return name;
            }

            public String[] listNotificationInterests() {
                return names;
            }

            public void handNotification(INotification n) {
                into.add(n);
            }

            public void handleException(SoftException e) {
            }
        };
    }
}
