package com.alvanor.heart.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelmenex.android_pelmenex_ble.config.BleUuids;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the wristband, played on Robolectric's Bluetooth shadows (API 26 or later). It
 * advertises to the adapter's LeScan callbacks, accepts the GATT connection, offers BleUuids'
 * service, keeps every frame the app writes and answers requests with reply frames built from the
 * readings a test gives it, by the layouts in the javadoc of the library's reply models (0x53: in
 * BleEventHandler.parseHour). Replies arrive on PRIMARY_NOTIFY in pieces of at most 20 bytes.
 */
public class FakeBand {
    public final String name;
    public final String address;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;

    private final List<byte[]> received = new ArrayList<>();
    private ByteArrayOutputStream partial;
    private int partialSize;

    private int battery = 100;
    private String model = "I6HR";
    private int firmwareMajor = 1;
    private int firmwareMinor = 0;
    private final int[] sportTypes = {1};
    private byte[] dayTotals;
    private final List<byte[]> segments = new ArrayList<>();
    private final List<byte[]> hours = new ArrayList<>();
    private final List<byte[]> sessions = new ArrayList<>();

    public FakeBand(Context context, String name, String address) {
        this.name = name;
        this.address = address;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        service = new BluetoothGattService(BleUuids.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                super.setValue(value);
                onWrite(value.clone());
                return true;
            }
        });
        notify = notifyCharacteristic(BleUuids.PRIMARY_NOTIFY_UUID);
        service.addCharacteristic(notify);
        service.addCharacteristic(notifyCharacteristic(BleUuids.SECONDARY_NOTIFY_UUID));
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            shadowOf(newGatt).addDiscoverableService(service);
            main.post(() -> shadowOf(newGatt).notifyConnection(address));
        });
    }

    private static BluetoothGattCharacteristic notifyCharacteristic(java.util.UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(BleUuids.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * One advertisement to every LeScan callback: flags, then the complete local name (AD type 9)
     * with each byte pair swapped when its length is even, as BleGattManager reads it.
     */
    public void advertise() {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] ad = text.clone();
        for (int i = 0; ad.length % 2 == 0 && i < ad.length; i += 2) {
            ad[i] = text[i + 1];
            ad[i + 1] = text[i];
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[] {2, 1, 6}, 0, 3);
        record.write(ad.length + 1);
        record.write(9);
        record.write(ad, 0, ad.length);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record.toByteArray());
        }
    }

    /** The link drops (out of range). */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** Every whole frame the app has written, oldest first. */
    public List<byte[]> received() {
        return received;
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    public void setDeviceInfo(String model, int firmwareMajor, int firmwareMinor) {
        this.model = model;
        this.firmwareMajor = firmwareMajor;
        this.firmwareMinor = firmwareMinor;
    }

    /** Totals of one day (0x29); calorie in 0.1 kcal, distance in metres. */
    public void setDayTotals(int year, int month, int day, int steps, int distance, int calorieTenths,
            int activeMinutes, int sleepMinutes) {
        dayTotals = concat(date(year, month, day), le(steps, 4), le(distance, 4), le(calorieTenths, 4),
                le(activeMinutes, 2), le(sleepMinutes, 2));
    }

    /** A stored sport segment (0x28); minutes of the day, calorie in 0.1 kcal. */
    public void addSportSegment(int year, int month, int day, int start, int end, int sportType, int steps,
            int distance, int calorieTenths, int activeMinutes) {
        segments.add(concat(new byte[] {0}, date(year, month, day), le(start, 2), le(end, 2),
                new byte[] {(byte) sportType}, le(steps, 4), le(distance, 4), le(calorieTenths, 2), le(activeMinutes, 2)));
    }

    /** A stored sleep segment (0x28); stage 1 awake, 3 deep, 4 light. */
    public void addSleepSegment(int year, int month, int day, int start, int end, int stage) {
        segments.add(concat(new byte[] {1}, date(year, month, day), le(start, 2), le(end, 2), new byte[] {(byte) stage}));
    }

    /** A stored hour of heart rate (0x53): 60 per-minute rates, 0 for none; the average is of the others. */
    public void addHeartRateHour(int year, int month, int day, int hour, int[] perMinute) {
        int sum = 0;
        int count = 0;
        byte[] rates = new byte[60];
        for (int i = 0; i < 60; i++) {
            rates[i] = (byte) perMinute[i];
            sum += perMinute[i];
            count += perMinute[i] > 0 ? 1 : 0;
        }
        hours.add(concat(date(year, month, day), new byte[] {(byte) hour, (byte) (count == 0 ? 0 : sum / count)}, rates));
    }

    /** A stored heart-rate session (0x51) from its start minute: per zone 1 to 5 the average rate and the minutes. */
    public void addHeartRateSession(int year, int month, int day, int start, int[] rates, int[] minutes) {
        ByteArrayOutputStream zones = new ByteArrayOutputStream();
        for (int i = 0; i < 5; i++) {
            zones.write(rates[i]);
            zones.write(le(minutes[i], 2), 0, 2);
        }
        sessions.add(concat(date(year, month, day), le(start, 2), zones.toByteArray()));
    }

    /** A key pressed on the band (1 find phone, 2 shutter), sent unasked as 0x40. */
    public void pressKey(int key) {
        send(frame(0x40, new byte[] {(byte) key}));
    }

    /** Sends any bytes as a notification, in pieces of at most 20 bytes. */
    public void send(byte[] bytes) {
        main.post(() -> {
            for (int i = 0; i < bytes.length; i += 20) {
                notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(i + 20, bytes.length)));
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
            }
        });
    }

    /** Reply frame: [0x23, 0xFF, cmd, length, payload], or [0x25, 0xFF, 0x53, length lo, hi, payload]. */
    public static byte[] frame(int cmd, byte[] payload) {
        byte[] header = cmd == 0x53
                ? new byte[] {0x25, (byte) 0xFF, (byte) cmd, (byte) payload.length, (byte) (payload.length >> 8)}
                : new byte[] {0x23, (byte) 0xFF, (byte) cmd, (byte) payload.length};
        return concat(header, payload);
    }

    private void onWrite(byte[] piece) {
        if (partial == null) {
            partial = new ByteArrayOutputStream();
            partialSize = 4 + (piece[3] & 0xFF);
        }
        partial.write(piece, 0, piece.length);
        if (partial.size() >= partialSize) {
            byte[] frame = partial.toByteArray();
            partial = null;
            received.add(frame);
            answer(frame);
        }
    }

    private void answer(byte[] request) {
        switch (request[2] & 0xFF) {
            case 0x00:
                send(frame(0x00, concat(new byte[] {(byte) firmwareMajor, (byte) firmwareMinor},
                        model.getBytes(StandardCharsets.US_ASCII))));
                break;
            case 0x01:
                send(frame(0x01, new byte[] {(byte) battery}));
                break;
            case 0x1A:
                byte[] types = new byte[sportTypes.length];
                for (int i = 0; i < types.length; i++) {
                    types[i] = (byte) sportTypes[i];
                }
                send(frame(0x1A, types));
                break;
            case 0x28:
                for (byte[] segment : segments) {
                    send(frame(0x28, segment));
                }
                break;
            case 0x29:
                if (dayTotals != null) {
                    send(frame(0x29, dayTotals));
                }
                break;
            case 0x40:
                send(frame(0x40, new byte[] {0}));
                break;
            case 0x51:
                for (byte[] session : sessions) {
                    send(frame(0x51, session));
                }
                break;
            case 0x53:
                for (byte[] hour : hours) {
                    send(frame(0x53, hour));
                }
                break;
            default:
                break;
        }
    }

    private static byte[] date(int year, int month, int day) {
        return new byte[] {(byte) (year - 2000), (byte) (month - 1), (byte) (day - 1)};
    }

    private static byte[] le(int value, int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
