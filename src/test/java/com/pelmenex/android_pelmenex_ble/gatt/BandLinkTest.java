/*
 * Drives BleGattManager against FakeBand over Robolectric's Bluetooth shadows. It records what
 * reaches the app through a BaseBraceletService subclass. Requests go in as write tasks on the
 * shared queue. Nothing moves, from scan results to decoded replies, until the main looper is
 * idled.
 */
package com.pelmenex.android_pelmenex_ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.alvanor.heart.band.FakeBand;
import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.service.BaseBraceletService;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleTaskQueue;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleWriteTask;
import com.pelmenex.android_pelmenex_ble.model.CurrData_0x29;
import com.pelmenex.android_pelmenex_ble.model.Power;
import com.pelmenex.android_pelmenex_ble.model.Result;
import com.pelmenex.android_pelmenex_ble.model.WristBand;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BleGattManager against the band stand-in: scan, connect, discovery, subscribe, request, reply. */
@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {

    /**
     * Keeps the last value of each callback for the assertions. results holds one Result per
     * command byte, so the second 0x53 reply in the first test replaces the first.
     */
    static class Recorder extends BaseBraceletService {
        WristBand found;
        boolean connected;
        boolean ready;
        final Map<Integer, Result> results = new HashMap<>();

        Recorder(Application app) {
            super(app);
        }

        @Override
        public void onScanResult(WristBand wristBand) {
            found = wristBand;
        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
            connected = isConnected;
        }

        @Override
        public void onChannelReady() {
            ready = true;
        }

        @Override
        public void onResult(int cmd, Result result) {
            results.put(cmd, result);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder callback = new Recorder(app);
    private FakeBand band;
    private BleGattManager manager;

    @Before
    public void setUp() throws Exception {
        // getInstance keeps a static instance. Setting it to null through reflection makes the
        // next getInstance build a new manager, so no connection or callback carries over from an
        // earlier test.
        Field instance = BleGattManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The task queue is a process-wide singleton too. Writes left queued by a previous test
        // would otherwise be sent to this test's band.
        BleTaskQueue.getInstance().clear();
        band = new FakeBand(app, "Bracel13-A1B", "C0:FF:EE:00:00:01");
        manager = BleGattManager.getInstance(app);
        manager.setCallback(callback);
    }

    /**
     * Scanning starts before the band advertises so that the advertisement is caught. Idling
     * delivers it to onScanResult, which fills callback.found for connect. The three seconds let
     * connection, discovery and subscription finish.
     */
    private void connect() {
        manager.startScan();
        band.advertise();
        idle(Duration.ZERO);
        manager.connect(callback.found);
        idle(Duration.ofSeconds(3));
    }

    private void request(byte[] frame) {
        BleTaskQueue.getInstance().addTask(new BleWriteTask(app, frame));
    }

    /**
     * Duration.ZERO runs only work that is already due; a longer duration also moves the looper's
     * clock ahead.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void requestsAreAnsweredWithTheBandsReadings() {
        band.setBattery(77);
        band.setDayTotals(2024, 3, 15, 8042, 6120, 3105, 95, 410);
        // The first 30 minutes read 70 and the last 30 read 90, so the decoded array must start
        // with 70s and end with 90s.
        int[] rates = new int[60];
        for (int i = 0; i < 60; i++) {
            rates[i] = i < 30 ? 70 : 90;
        }
        band.addHeartRateHour(2024, 3, 15, 10, rates);

        connect();
        assertEquals("Bracel13-A1B", callback.found.getName());
        assertTrue(callback.connected && callback.ready);

        request(manager.buildBatteryRequest());
        request(manager.buildQueryPacket(1));
        request(manager.buildHeartRateHourRequest(1));
        idle(Duration.ZERO);

        assertEquals(3, band.received().size());
        assertEquals(77, ((Power) callback.results.get(1)).getBattery());
        CurrData_0x29 day = (CurrData_0x29) callback.results.get(0x29);
        // The band was given 3105 and the app reports 310.5, so this field is carried in tenths.
        assertEquals("2024-3-15 8042 6120 310.5 95 410", day.getYear() + "-" + day.getMonth() + "-" + day.getDay() + " "
                + day.getSteps() + " " + day.getDistance() + " " + day.getCalorie() + " " + day.getActivity() + " "
                + day.getSleepTime());
        TbV3HeartRateHourModel hour = (TbV3HeartRateHourModel) callback.results.get(0x53);
        assertEquals(10, hour.getHour());
        assertTrue(hour.getHeartRateArray().startsWith("[70,70,") && hour.getHeartRateArray().endsWith(",90,90]"));

        // A long (0x25) frame whose pieces after the first start with readings, the last piece
        // holding one byte: the frame is whole only with that byte.
        byte[] payload = new byte[65];
        Arrays.fill(payload, (byte) 80);
        System.arraycopy(new byte[] {24, 2, 14, 11}, 0, payload, 0, 4);
        byte[] frame = FakeBand.frame(0x53, payload);
        band.send(Arrays.copyOf(frame, 69));
        band.send(Arrays.copyOfRange(frame, 69, 70));
        idle(Duration.ZERO);
        hour = (TbV3HeartRateHourModel) callback.results.get(0x53);
        // Only the fourth payload byte, 11, is checked here. The result changing from hour 10 to
        // hour 11 shows that the split frame was joined and decoded once its last byte arrived.
        assertEquals(11, hour.getHour());
        // Every payload byte after the first four is 80, so the decoded readings end in 80s.
        assertTrue(hour.getHeartRateArray().endsWith(",80,80]"));
    }

    @Test
    public void aFailedConnectionClosesItsGatt() {
        manager.startScan();
        band.advertise();
        idle(Duration.ZERO);
        // The band does not answer; the attempt fails with status 62 (connection not established).
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(band.address);
        // With an interceptor that does nothing, the connect attempt gets no reply, so the manager
        // sees only the failure simulated on the following lines.
        shadowOf(device).setGattConnectionInterceptor(gatt -> { });
        manager.connect(callback.found);
        shadowOf(device).simulateGattConnectionChange(62, BluetoothProfile.STATE_DISCONNECTED);
        idle(Duration.ZERO);

        assertFalse(callback.connected);
        // A single BluetoothGatt means the manager made no second attempt, and that one object
        // must be closed after the failure.
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        assertTrue(shadowOf(shadowOf(device).getBluetoothGatts().get(0)).isClosed());
    }
}
