/*
 * Covers the link from bind to sync. Scanning and binding record the band in the session, the
 * preferences and the device store. Readings seeded in FakeBand before binding are synced into the
 * app's tables. A second round of home-screen requests replaces the day totals without duplicating
 * segments. Other tests drop and regain the link through ScanTask, restart a destroyed service,
 * and store the battery level and the device model and version the band reports.
 */
package com.alvanor.heart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alvanor.heart.band.FakeBand;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.model.TbV3HeartRateModel;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.WristBand;

import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.database.sqlite.DbModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2, 4 and 7 of the band link: bind, sync, keep-alive, battery and device information. */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest extends BandServiceTestBase {

    private ZeronerMyApplication.ConnectState state() {
        return ZeronerMyApplication.getInstance().getConnectState();
    }

    /**
     * Raw SQL against the app database; every call reads again, so await conditions see rows
     * written on other threads.
     */
    private List<DbModel> rows(String sql) {
        return ZeronerMyApplication.getInstance().getDb().findDbModelListBySQL(sql);
    }

    @Test
    public void scanFindsTheBandAndBindingRecordsIt() {
        scanAndBind();

        // The first object of the scan-result event is the WristBand that was found.
        assertEquals(ADDRESS, ((WristBand) events.get(1048596).get(0)).getAddress());
        assertTrue(state().isConnect());
        assertEquals(ADDRESS, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId());
        assertTrue(PreferenceUtil2.getBoolean(app, "isbind", false));
        TbV3BraceletDeviceModel device = BraceletDeviceStore.getInstance().findDevice("0", ADDRESS);
        // One string check covers both the stored name and that the bound device is enabled (1).
        assertEquals("Bracel13-A1B 1", device.getBluetoothDeviceName() + " " + device.getEnable());
    }

    @Test
    public void syncStoresTheBandsReadingsAndRefreshesTheScreens() throws Exception {
        // Readings are seeded before binding so that the sync following the connection carries
        // them.
        band.setDayTotals(2024, 3, 15, 8042, 6120, 3105, 95, 410);
        band.addSportSegment(2024, 3, 14, 480, 540, 1, 3000, 2200, 1200, 60);
        band.addSleepSegment(2024, 3, 14, 1380, 60, 3);
        int[] rates = new int[60];
        java.util.Arrays.fill(rates, 72);
        band.addHeartRateHour(2024, 3, 15, 9, rates);
        band.addHeartRateSession(2024, 3, 15, 540, new int[] {120, 140, 150, 165, 180}, new int[] {25, 10, 5, 3, 1});
        // The heart-rate session table is not among those startService creates, so it is made
        // here.
        ZeronerMyApplication.getInstance().getDb().checkTableExist(TbV3HeartRateModel.class);
        scanAndBind();
        // Waits for one row in each of the four tables the first sync fills; r1Time 25 and r5Hr
        // 180 are the session's first zone time and its last rate.
        assertTrue(await(() -> rows("SELECT * FROM tb_v3_heart_rate_hour_data").size() == 1
                && rows("SELECT * FROM tb_v3_heart_rate_data WHERE r1Time=25 AND r5Hr=180").size() == 1
                && rows("SELECT * FROM tb_v3_sport_data").size() == 1 && rows("SELECT * FROM tb_v3_sleep_data").size() == 1));

        // HomeFragment's requests with the band's later readings: totals replaced, segments kept once.
        band.setDayTotals(2024, 3, 15, 9100, 7000, 3500, 100, 410);
        band.addSleepSegment(2024, 3, 15, 60, 400, 4);
        // An unprompted 0x29 frame; its bytes 24, 2, 14 follow the layout the drink frame in
        // BandSettingsTest uses for 2024-03-15.
        band.send(FakeBand.frame(0x29, new byte[] {24, 2, 14, 1}));
        // Four requests are sent without idling in between; the awaits below drive the looper
        // until their results land.
        send(1048630, 1);
        send(1048620, true);
        send(1048577, null);
        send(1048644, 1);
        assertTrue(await(() -> rows("SELECT * FROM tb_v3_sleep_data").size() == 2));
        assertTrue(await(() -> rows("SELECT * FROM tb_v3_sport_total_data WHERE sportSteps=9100").size() == 1));

        // The segment's day has its totals row from its segments, beside the band's totals of the 15th.
        assertEquals(2, rows("SELECT * FROM tb_v3_sport_total_data").size());
        assertEquals(1, rows("SELECT * FROM tb_v3_sport_total_data WHERE date=20240314 AND sportSteps=3000").size());
        DbModel sport = rows("SELECT * FROM tb_v3_sport_data").get(0);
        // The five values are read into one string so a mismatch shows all of them; the 3000 steps
        // come from the JSON in detail_data.
        assertEquals("20240314 480 540 120.0 3000", sport.getLong("date") + " " + sport.getInt("start_time") + " "
                + sport.getInt("end_time") + " " + sport.getDouble("calorie") + " "
                + new org.json.JSONObject(sport.getString("detail_data")).getInt("step"));
        assertEquals(1, rows("SELECT * FROM tb_v3_sleep_data WHERE date=20240315 AND sleepType=4 AND uid='0'").size());
        // The heart-rate session and hour rows stay at one each after the second round.
        assertEquals(1, rows("SELECT * FROM tb_v3_heart_rate_data").size());
        assertEquals(1, rows("SELECT * FROM tb_v3_heart_rate_hour_data WHERE hour=9 AND bluetoothDeviceId='" + ADDRESS + "'").size());
        assertTrue(events.get(1048598).contains("20240315"));
        assertTrue(events.get(1048636).contains("20240315"));
        assertNotNull(events.get(1048645));
        // Picks the sleep-time result out of this event's objects by its type.
        HashMap<?, ?> sleep = (HashMap<?, ?>) events.get(1048625).stream()
                .filter(o -> ((HashMap<?, ?>) o).get("type") == SportType.SPORT_SLEEP_TIME).findFirst().get();
        assertEquals("20240315", sleep.get("date"));
    }

    @Test
    public void theTimerReconnectsADroppedBandOnceItIsBackInRange() throws Exception {
        // The service has been in the foreground since startService, under this notification id.
        assertEquals(1193046, shadowOf(service).getLastForegroundNotificationId());
        scanAndBind();

        band.disconnect();
        idle(1);
        assertFalse(state().isConnect());
        // The band is not advertising, so this scan leaves the link down.
        new ScanTask(service).run();
        idle(1);
        assertFalse(state().isConnect());

        // This run starts a scan, the band then advertises, and five looper seconds let the
        // reconnect finish.
        new ScanTask(service).run();
        idle(0);
        band.advertise();
        idle(5);
        assertTrue(state().isConnect());
        // Each of the two connections is announced, and so is the device information it asks for.
        assertTrue(await(() -> events.get(1048599).size() == 4));
    }

    @Test
    public void aServiceDestroyedSoonAfterItsStartStartsAgain() {
        shadowOf(app).clearStartedServices();
        // A service destroyed right after create requests its own start again, which shows up as
        // the next started service.
        Robolectric.buildService(BluetoothService.class).create().destroy();
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void batteryAndDeviceInformationAreAnsweredAndStored() throws Exception {
        scanAndBind();
        band.setBattery(77);
        send(1048632, null);
        assertTrue(await(() -> PreferenceUtil2.getInt(app, "battery", -1) == 77));
        // An unprompted 0x01 frame arrives between the two requests; the second answer must still
        // replace the stored level.
        band.send(FakeBand.frame(0x01, new byte[] {40, 0}));
        band.setBattery(55);
        send(1048632, null);
        assertTrue(await(() -> PreferenceUtil2.getInt(app, "battery", -1) == 55));

        // The store keeps the model and a major.minor version, so 2 and 1 later become "2.1"; the
        // second report must overwrite both fields.
        band.setDeviceInfo("I6HR", 1, 0);
        send(1048618, null);
        assertTrue(await(() -> "I6HR".equals(BraceletDeviceStore.getInstance().findDevice("0", ADDRESS).getBluetoothDeviceModel())));
        band.setDeviceInfo("I3", 2, 1);
        send(1048618, null);
        assertTrue(await(() -> "2.1".equals(BraceletDeviceStore.getInstance().findDevice("0", ADDRESS).getBluetoothDeviceVersion())));
        assertEquals("I3", BraceletDeviceStore.getInstance().findDevice("0", ADDRESS).getBluetoothDeviceModel());

        send(1048621, null);
        idle(0);
        // This request sends a 0x03 frame with an empty payload.
        assertEquals(0, last(0x03).length);
    }
}
