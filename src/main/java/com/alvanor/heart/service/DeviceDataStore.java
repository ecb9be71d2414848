/*
 * Turns each band record into a stored row for the current session's user and band, then notifies
 * the screens through Facede. Every save method reads the session afresh, builds or stamps a model
 * with the session uid and band id, looks for a row with the same keys, writes only when none
 * exists (day totals are updated instead), and then notifies. The notification goes out even when
 * a duplicate is skipped, except for sleep segments, where a duplicate returns before notifying.
 * Dates are the yyyyMMdd numbers built by calendar() and date(). The save methods are synchronized
 * on the single instance, so saves from different pool threads run one at a time.
 */
package com.alvanor.heart.service;

import com.alvanor.heart.command.BottomSportCommand;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.model.TbV3HeartRateModel;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.sport.HeartRateStore;
import com.alvanor.heart.sport.HeartRateHourStore;
import com.alvanor.heart.sport.SportDataManager;
import com.alvanor.heart.sport.SportTotalManager;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.CurrData_0x29;
import com.pelmenex.android_pelmenex_ble.model.FMdeviceInfo;
import com.pelmenex.android_pelmenex_ble.model.HeartRateDetail;
import com.pelmenex.android_pelmenex_ble.model.HeartRateParams;
import com.pelmenex.android_pelmenex_ble.model.KeyModel;
import com.pelmenex.android_pelmenex_ble.model.Power;
import com.pelmenex.android_pelmenex_ble.model.Result;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sport_data;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.json.JSONObject;

/**
 * Stores what the band reports, for the session's user and band, through the app's stores, then
 * tells the screens (CMD_PROJECT_PUBLIC): 1048598 "yyyyMMdd" after a day's totals, 1048625
 * {date "yyyyMMdd", type SportType} and 1048645 after a sport or sleep segment, 1048636 "yyyyMMdd"
 * after heart rates, 1048599 after device information or battery. A find-phone key press becomes
 * 1048595. Called on SyncResultHandler's pool threads.
 */
public class DeviceDataStore {
    /**
     * Created on first use by getInstance and never replaced.
     */
    private static DeviceDataStore instance;

    /**
     * Synchronized so two pool threads calling it at once cannot each create an instance.
     */
    public static synchronized DeviceDataStore getInstance() {
        if (instance == null) {
            instance = new DeviceDataStore();
        }
        return instance;
    }

    /** Model and firmware version go on the bound band's row (BraceletDeviceStore). */
    public void saveDeviceInfo(FMdeviceInfo info) {
        Session session = session();
        // The row is keyed by the session uid and band id; with no such row the model and version
        // are dropped.
        TbV3BraceletDeviceModel device = BraceletDeviceStore.getInstance().findDevice(uid(session), session.getBluetoothDeviceId());
        if (device != null) {
            device.setBluetoothDeviceModel(info.getModel());
            device.setBluetoothDeviceVersion(info.getVersion());
            BraceletDeviceStore.getInstance().updateDevice(uid(session), session.getBluetoothDeviceId(), device);
        }
        // Sent whether or not a row was updated, so screens still refresh.
        send(1048599, null);
    }

    /** The battery level in percent, as the preference "battery". */
    public void savePower(Power power) {
        // Only the latest level is kept; each report overwrites the preference.
        PreferenceUtil2.putInt(ZeronerMyApplication.getInstance(), "battery", power.getBattery());
        send(1048599, null);
    }

    /** A sleep segment, once, as a row of its night (see TB_v3_sleep_data). */
    public synchronized void saveSleepData(Result result) {
        // The caller must pass a sleep record; any other Result subtype fails this cast with
        // ClassCastException.
        TB_v3_sleep_data sleep = (TB_v3_sleep_data) result;
        Session session = session();
        Calendar night = calendar(sleep.getYear(), sleep.getMonth(), sleep.getDay());
        // A segment starting at minute 720 or later belongs to the night that ends on the
        // following morning, so its date moves forward a day. Example: start 1380 (23:00) is filed
        // under the next day, while start 90 (01:30) stays on its own day. Calendar.add carries
        // the change across month and year ends.
        if (sleep.getStartTime() >= 720) {
            night.add(Calendar.DAY_OF_MONTH, 1);
        }
        long date = date(night);
        sleep.setUid(uid(session));
        sleep.setBluetoothDeviceId(session.getBluetoothDeviceId());
        sleep.setDate(date);
        // Rows are fetched by date only; the uid, band id, start, end and stage are compared here,
        // and an exact match leaves before saving or notifying.
        for (TB_v3_sleep_data row : ZeronerMyApplication.getInstance().getDb().findAllByWhere(TB_v3_sleep_data.class, "date=?", String.valueOf(date))) {
            if (row.getUid().equals(sleep.getUid()) && row.getBluetoothDeviceId().equals(sleep.getBluetoothDeviceId())
                    && row.getStartTime() == sleep.getStartTime() && row.getEndTime() == sleep.getEndTime()
                    && row.getSleepType() == sleep.getSleepType()) {
                return;
            }
        }
        ZeronerMyApplication.getInstance().getDb().save(sleep);
        sendSegment(date, SportType.SPORT_SLEEP_TIME);
    }

    /**
     * A sport segment (SportDataManager keeps it once); detail_data holds step, distance and activity.
     * Its day's totals row is then summed from the day's segments as Home sums a day it shows.
     */
    public synchronized void saveSportData(Result result) {
        // The caller must pass a sport record; any other Result subtype fails this cast.
        TB_v3_sport_data sport = (TB_v3_sport_data) result;
        Session session = session();
        Calendar day = calendar(sport.getYear(), sport.getMonth(), sport.getDay());
        TbV3SportModel model = new TbV3SportModel();
        model.setUid(uid(session));
        model.setBluetoothDeviceId(session.getBluetoothDeviceId());
        model.setDate(date(day));
        model.setYear(sport.getYear());
        model.setMonth(sport.getMonth());
        model.setDay(sport.getDay());
        // Counted with Monday as the first day of the week, as set in calendar().
        model.setWeek(day.get(Calendar.WEEK_OF_YEAR));
        model.setSport_type(sport.getSportType());
        model.setStart_time(sport.getStartTime());
        model.setEnd_time(sport.getEndTime());
        model.setCalorie(sport.getCalorie());
        // Example: 1200 steps, 900 distance and 15 activity are stored as a JSON object with the
        // keys step, distance and activity; key order is not fixed.
        HashMap<String, Integer> detail = new HashMap<String, Integer>();
        detail.put("step", sport.getSteps());
        detail.put("distance", sport.getDistance());
        detail.put("activity", sport.getActivity());
        model.setDetail_data(new JSONObject(detail).toString());
        SportDataManager.getInstance().saveSport(model);
        // The date goes as a decimal yyyyMMdd string; the map is fresh and never read afterwards
        // here, so anything put into it is not used by this method.
        new BottomSportCommand().fillDayTotals(String.valueOf(model.getDate()), new HashMap<String, Object>());
        // Tagged as steps whatever the segment's own sport type is.
        sendSegment(model.getDate(), SportType.SPORT_STEPS);
    }

    /** The day's totals as its sport type 1 row of tb_v3_sport_total_data, added or replaced. */
    public synchronized void saveCurrentData(CurrData_0x29 data) {
        Session session = session();
        Calendar day = calendar(data.getYear(), data.getMonth(), data.getDay());
        long date = date(day);
        TbV3SportTotalModel total = new TbV3SportTotalModel();
        total.setUid(uid(session));
        total.setBluetoothDeviceId(session.getBluetoothDeviceId());
        total.setDate(date);
        total.setYear(data.getYear());
        total.setMonth(data.getMonth());
        total.setDay(data.getDay());
        total.setWeek(day.get(Calendar.WEEK_OF_YEAR));
        // Type 1 is the only type this method writes, and it is the key used by the lookup below.
        total.setSportType(1);
        total.setSportSteps(data.getSteps());
        total.setSportDistances(data.getDistance());
        total.setSportCalories(data.getCalorie());
        total.setActivity_time(data.getActivity());
        total.setSleepTime(data.getSleepTime());
        // Holding the manager's lock keeps the lookup and the save or update together, so no other
        // code that locks the same manager can slip in between them.
        synchronized (SportTotalManager.getInstance()) {
            if (SportTotalManager.getInstance().findTotalByDateAndType(date, 1, uid(session), session.getBluetoothDeviceId()) == null) {
                SportTotalManager.getInstance().saveTotal(total);
            } else {
                SportTotalManager.getInstance().updateTotal(total, date, 1, uid(session), session.getBluetoothDeviceId());
            }
        }
        // Sent after both an add and a replace.
        send(1048598, String.valueOf(date));
    }

    /** A find-phone press rings the phone (1048595); the camera-mode answer and shutter presses are left to the camera. */
    public void handleKey(KeyModel key) {
        // Any other key code is ignored.
        if (key.getKey() == KeyModel.KEY_FIND_PHONE) {
            send(1048595, null);
        }
    }

    /** The zones are only logged: nothing in the app reads them. */
    public void saveHeartRateParams(HeartRateParams params) {
        Logs.logPint("DeviceDataStore", "heart rate zones " + Arrays.toString(params.getZoneLimits()));
    }

    /** A heart-rate session, once, as a tb_v3_heart_rate_data row (HeartRateStore). */
    public synchronized void saveHeartRateDetail(HeartRateDetail detail) {
        Session session = session();
        Calendar day = calendar(detail.getYear(), detail.getMonth(), detail.getDay());
        TbV3HeartRateModel model = new TbV3HeartRateModel();
        model.setUid(uid(session));
        model.setBluetoothDeviceId(session.getBluetoothDeviceId());
        model.setDate(date(day));
        model.setYear(detail.getYear());
        model.setMonth(detail.getMonth());
        model.setDay(detail.getDay());
        model.setWeek(day.get(Calendar.WEEK_OF_YEAR));
        model.setStartTime(detail.getStartTime());
        // Both arrays must hold at least five entries; shorter arrays throw
        // ArrayIndexOutOfBoundsException below.
        int[] hr = detail.getHr();
        int[] time = detail.getTime();
        model.setR1Hr(hr[0]);
        model.setR2Hr(hr[1]);
        model.setR3Hr(hr[2]);
        model.setR4Hr(hr[3]);
        model.setR5Hr(hr[4]);
        model.setR1Time(time[0]);
        model.setR2Time(time[1]);
        model.setR3Time(time[2]);
        model.setR4Time(time[3]);
        model.setR5Time(time[4]);
        // Here the match is made in the query itself, on date, start time, uid and band id. The
        // zone values are not compared, so a session already stored keeps its first values.
        if (ZeronerMyApplication.getInstance().getDb().findAllByWhere(TbV3HeartRateModel.class, "date=? and startTime=? and uid=? and bluetoothDeviceId=?",
                String.valueOf(date(day)), String.valueOf(detail.getStartTime()), uid(session), session.getBluetoothDeviceId()).isEmpty()) {
            HeartRateStore.getInstance().saveHeartRate(model);
        }
        // Sent even when the session was already stored.
        send(1048636, String.valueOf(date(day)));
    }

    /** An hour of heart rates, once per hour (HeartRateHourStore). */
    public synchronized void saveHeartRateHour(TbV3HeartRateHourModel hour) {
        Session session = session();
        hour.setUid(uid(session));
        hour.setBluetoothDeviceId(session.getBluetoothDeviceId());
        boolean stored = false;
        for (TbV3HeartRateHourModel row : ZeronerMyApplication.getInstance().getDb().findAllByWhere(TbV3HeartRateHourModel.class,
                "year=? and month=? and day=? and hour=?", String.valueOf(hour.getYear()), String.valueOf(hour.getMonth()),
                String.valueOf(hour.getDay()), String.valueOf(hour.getHour()))) {
            // Rows are fetched by date and hour; the |= marks the hour as stored once any row also
            // matches the uid and band id.
            stored |= row.getUid().equals(hour.getUid()) && row.getBluetoothDeviceId().equals(hour.getBluetoothDeviceId());
        }
        if (!stored) {
            HeartRateHourStore.getInstance().saveHourModel(hour);
        }
        // The hour's own year, month and day give the date sent to the screens.
        send(1048636, String.valueOf(date(calendar(hour.getYear(), hour.getMonth(), hour.getDay()))));
    }

    /**
     * Two notifications go out: the dated, typed one first, then a bare 1048645.
     */
    private void sendSegment(long date, SportType type) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("date", String.valueOf(date));
        map.put("type", type);
        send(1048625, map);
        send(1048645, null);
    }

    private static void send(int type, Object obj) {
        // Every notification uses the CMD_PROJECT_PUBLIC topic with an empty second argument; type
        // selects the meaning.
        Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", type, obj));
    }

    /**
     * Read on every call, so a change of user or band applies to the next save.
     */
    private static Session session() {
        return ZeronerMyApplication.getInstance().getSession();
    }

    private static String uid(Session session) {
        return String.valueOf(session.getUid());
    }

    private static Calendar calendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the calendar sits at midnight and only the date set below
        // matters.
        calendar.clear();
        // Weeks run Monday to Sunday, as the screens show them.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // The band's month is 1-12, while Calendar months count from 0, hence the minus one.
        calendar.set(year, month - 1, day);
        return calendar;
    }

    /** yyyyMMdd as a number. */
    private static long date(Calendar day) {
        // MONTH is 0-based and gets one added back. Example: year Y, month index 2 and day 7 give
        // Y*10000 + 300 + 7, which reads as Y followed by 0307. The 10000L makes the whole sum a
        // long.
        return day.get(Calendar.YEAR) * 10000L + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
    }
}
