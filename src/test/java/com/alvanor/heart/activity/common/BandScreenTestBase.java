/*
 * Gives each band test a fresh app: it nulls three singletons' static "instance" fields, empties
 * the BLE task queue, saves a profile session, switches the shadow Bluetooth adapter on, creates
 * the FakeBand and starts BluetoothService, then runs two seconds of main-looper work. Subclasses
 * drive the service through send, which posts a "CMD_PROJECT_PUBLIC" notification through Facede.
 * They advance Robolectric's paused main looper with idle and read back what the band received
 * with last. After each test the service is destroyed and Facede's mediator list is emptied, so
 * the next test starts with none registered.
 */
package com.alvanor.heart.activity.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.alvanor.heart.band.FakeBand;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.reminder.ClockReminderManager;
import com.alvanor.heart.service.BluetoothService;
import com.alvanor.heart.service.BraceletCommandHandler;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.gatt.BleGattManager;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleTaskQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The app with a saved profile and its BluetoothService running, the band stand-in in range; the
 * screens under test are started through Robolectric.
 */
public abstract class BandScreenTestBase {
    /**
     * The address the FakeBand advertises and the one bindBand puts under "device_id" when asking
     * the service to connect.
     */
    public static final String ADDRESS = "C0:FF:EE:00:00:09";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected FakeBand band;
    private ServiceController<BluetoothService> service;

    @Before
    public void startApp() throws Exception {
        // Nulling each static "instance" field makes the next getInstance build a new object
        // instead of reusing one from an earlier test; the field name must exist in each class or
        // getDeclaredField throws NoSuchFieldException.
        for (Class<?> c : new Class<?>[] {BleGattManager.class, BraceletCommandHandler.class, ClockReminderManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The task queue is not in the reset list, so it is emptied through its own instance
        // instead, dropping tasks a previous test left queued.
        BleTaskQueue.getInstance().clear();
        ZeronerMyApplication.getInstance().saveSession(new Session(false, 7, "Ann", "1", "1990-05-01", "165", "55"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        band = new FakeBand(app, "Bracel13-H9", ADDRESS);
        // The adapter is switched on and the band created before the service starts; startCommand
        // passes flags 0 and start id 1.
        service = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        idle(2);
    }

    @After
    public void stopApp() throws Exception {
        service.destroy();
        // Facede itself is never reset; only its private "mediators" list is emptied, so screens
        // registered in one test get no notifications from the next.
        Field mediators = Facede.class.getDeclaredField("mediators");
        mediators.setAccessible(true);
        ((List<?>) mediators.get(Facede.getInstance())).clear();
    }

    /**
     * Binds the band through the service (scan, connect) and waits for the model it reports on
     * connecting: an I6HR unless the test set another.
     */
    protected void bindBand() {
        // The band advertises only after this first command has been delivered, and idle(0) then
        // runs the tasks the advertisement posted.
        send(1048576, null);
        band.advertise();
        idle(0);
        // The connect command carries the device as a map keyed "device_id" and "device_name".
        HashMap<String, String> device = new HashMap<String, String>();
        device.put("device_id", ADDRESS);
        device.put("device_name", band.name);
        send(1048597, device);
        idle(5);
        // The reply is stored on a pool thread.
        for (int i = 0; i < 150 && NumberUtil.getDeviceModel().isEmpty(); i++) {
            // Each round parks 20 ms (20000000 ns) of real time, so the loop waits at most about 3
            // seconds over 150 rounds; if the model never arrives it simply ends and bindBand does
            // not fail.
            LockSupport.parkNanos(20000000L);
            idle(0);
        }
    }

    protected static void send(int type, Object obj) {
        // The empty string is passed as given; idle(0) right after runs whatever the handlers
        // posted to the main looper, so callers see the effect at once.
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", type, obj));
        idle(0);
    }

    protected static void idle(double seconds) {
        // Seconds become milliseconds by truncation, so 0.2 gives 200 ms; idle(0) runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    /** Payload of the n-th last frame the band received with this command. */
    protected byte[] last(int cmd, int n) {
        List<byte[]> frames = band.received();
        // Walks from the newest frame back; because of the &&, n is counted down only on frames
        // whose byte 2 (read unsigned) equals cmd, so n = 1 returns the match before the newest
        // one. It returns null when there are fewer than n + 1 matches.
        for (int i = frames.size() - 1; i >= 0; i--) {
            if ((frames.get(i)[2] & 0xFF) == cmd && n-- == 0) {
                return Arrays.copyOfRange(frames.get(i), 4, frames.get(i).length);
            }
        }
        return null;
    }

    protected byte[] last(int cmd) {
        return last(cmd, 0);
    }
}
