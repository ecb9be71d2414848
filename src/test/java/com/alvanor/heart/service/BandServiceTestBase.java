/*
 * Boots BluetoothService in Robolectric as the app does, and drives it through the Facede
 * notification bus while FakeBand answers on the Bluetooth side. Each test starts with reset
 * singletons, an empty task queue, the app's tables and a powered adapter. The service's timer is
 * allowed to finish its first run and is then cancelled, so later scans happen only when a test
 * runs ScanTask. Requests go out through send and come back in events or the band's received
 * frames. idle and await advance the paused main looper until those results land.
 */
package com.alvanor.heart.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.alvanor.heart.band.FakeBand;
import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.reminder.ClockReminderManager;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.gatt.BleGattManager;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleTaskQueue;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the real BluetoothService (as the app starts it) against the band stand-in, with a screen
 * stand-in that records every RES_PROJECT_PUBLIC event by type.
 */
public abstract class BandServiceTestBase {
    /**
     * MAC address FakeBand advertises; tests also use it as the bind id and as the key that scopes
     * per-band preferences.
     */
    static final String ADDRESS = "C0:FF:EE:00:00:01";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Objects of every RES_PROJECT_PUBLIC notification, keyed by notification type and kept in
     * arrival order; the screen mediator fills it.
     */
    final Map<Integer, List<Object>> events = new HashMap<>();
    FakeBand band;
    ServiceController<BluetoothService> controller;
    BluetoothService service;

    private final IMediator screen = new IMediator() {
        public String getMediatorName() {
            return "screen";
        }

        public String[] listNotificationInterests() {
            return new String[] {"RES_PROJECT_PUBLIC"};
        }

        public void handNotification(INotification n) {
            // The list is created on the first event of a type, so events.get returns null for a
            // type never raised.
            events.computeIfAbsent(n.getType(), k -> new ArrayList<>()).add(n.getObj());
        }

        public void handleException(SoftException e) {
        }
    };

    @Before
    public void startService() throws Exception {
        // Clears each class's static instance field so getInstance builds a fresh object and no
        // connection or reminder state carries over from an earlier test.
        for (Class<?> c : new Class<?>[] {BleGattManager.class, BraceletCommandHandler.class, ClockReminderManager.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BleTaskQueue.getInstance().clear();
        // As the app's start does (CheckDatabaseCommand), with the radio on.
        for (Class<?> table : new Class<?>[] {TbV3SportModel.class, TbV3SportTotalModel.class, TbV3HeartRateHourModel.class,
                TB_v3_sleep_data.class}) {
            ZeronerMyApplication.getInstance().getDb().checkTableExist(table);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        band = new FakeBand(app, "Bracel13-A1B", ADDRESS);
        // Registered before the service starts, so events raised during start-up are recorded too.
        Facede.getInstance().registerMediator(screen);
        controller = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        service = controller.get();
        // The 15 s timer's first run (at once) finishes; then the tests run its task (ScanTask) themselves.
        java.lang.reflect.Field field = BluetoothService.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(service);
        CountDownLatch firstRunDone = new CountDownLatch(1);
        // A java.util.Timer runs its tasks one at a time on a single thread, so this zero-delay
        // marker runs only after the service's own first run has returned.
        timer.schedule(new TimerTask() {
            public void run() {
                firstRunDone.countDown();
            }
        }, 0);
        firstRunDone.await(30, TimeUnit.SECONDS);
        // Cancelling stops the 15 s repeats; a test that needs a scan runs ScanTask itself.
        timer.cancel();
        idle(2);
    }

    @After
    public void stopService() {
        // Facede is a singleton that outlives the test, so the mediator is removed to keep later
        // tests from writing into this instance's map.
        Facede.getInstance().removeMediator(screen);
        controller.destroy();
    }

    /** Sends a CMD_PROJECT_PUBLIC request as a screen does. */
    static void send(int type, Object obj) {
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", type, obj));
    }

    static void idle(int seconds) {
        // idleFor moves the paused looper's clock forward by the given seconds and runs each task
        // that falls due; idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Idles the main looper until the condition holds (results are stored on pool threads), at most 3 s. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // 150 rounds with a 20 ms sleep each bound the wait at about 3 s; on time-out it returns
        // false, so the caller's assertTrue fails.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Scan (1048576), then bind the band found (1048597) and let the post-connect work run. */
    void scanAndBind() {
        send(1048576, null);
        // Lets the scan start before the band advertises, so the advertisement is seen.
        idle(0);
        band.advertise();
        idle(0);
        HashMap<String, String> device = new HashMap<>();
        device.put("device_id", ADDRESS);
        device.put("device_name", band.name);
        send(1048597, device);
        idle(5);
    }

    /** Payload of the last frame the band received with this command, or null. */
    byte[] last(int cmd) {
        byte[] found = null;
        for (byte[] frame : band.received()) {
            // Byte 2 of a frame holds the command and the payload starts at byte 4; masking with
            // 0xFF lets commands above 0x7F match.
            if ((frame[2] & 0xFF) == cmd) {
                // Each match overwrites the last one, so the latest frame wins.
                found = java.util.Arrays.copyOfRange(frame, 4, frame.length);
            }
        }
        return found;
    }
}
