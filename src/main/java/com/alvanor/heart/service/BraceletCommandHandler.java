/*
 * Bridges app-wide notifications and Bluetooth LE callbacks for a wristband. handleNotification
 * maps each notification type to a method, and most of those build a command packet through the
 * shared BleGattManager and queue it as a BleWriteTask. Scan results announce matching bands and
 * can trigger an auto-connect when the address equals the bound device stored in the session and
 * preferences. connectBracelet sets a binding flag and starts the connection. A successful
 * connection clears that flag, starts a one-second timer and posts follow-up work after 3.5 s.
 * Package-private helpers persist the bound device, update the local device table, create default
 * sport groups and chain delayed syncs.
 */
package com.alvanor.heart.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.alvanor.heart.R;
import com.alvanor.heart.sport.BraceletDeviceStore;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.model.TbV3DrinkModel;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.gatt.BleGattManager;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleTaskQueue;
import com.pelmenex.android_pelmenex_ble.gatt.task.BleWriteTask;
import com.pelmenex.android_pelmenex_ble.model.Result;
import com.pelmenex.android_pelmenex_ble.model.WristBand;
import com.pelmenex.android_pelmenex_ble.util.BleNameDecoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Singleton command dispatcher and BLE callback receiver; every getSdk call re-registers this
 * instance as the BleGattManager callback, so results come back to onResult, onScanResult,
 * onConnectionChanged and onChannelReady here.
 */
@SuppressWarnings("unused")
public class BraceletCommandHandler extends BaseBraceletService {
    /**
     * Created by the first getInstance call with that call's context; later calls return the same
     * object and ignore their context argument.
     */
    private static BraceletCommandHandler instance;

    /**
     * Lazily built by getSoundPool and released and nulled by release, so the next getSoundPool
     * call builds a new pool.
     */
    private SoundPool soundPool;

    /**
     * Lazily fetched from the application object rather than the constructor context; release
     * cancels it and nulls it.
     */
    private Vibrator vibrator;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set true only in onChannelReady and false only in onDisconnect, so it tracks the data
     * channel rather than the raw link.
     */
    boolean connected = false;

    /**
     * Map taken from the last connectBracelet notification; must hold "device_id" and may hold
     * "device_name", and saveDeviceSession reads both later.
     */
    HashMap<String, String> deviceParams;
    /**
     * Last band reported by onScanResult, used to skip re-announcing the same address;
     * connectBracelet and onDisconnect reset it to null.
     */
    private WristBand wristBand;
    /**
     * Addresses already announced with type 1048596 during the current scan; toggleScan and
     * clearScanList empty it so bands are announced again.
     */
    private ArrayList<String> notifiedAddresses;

    /**
     * Shared by startTimerTask, cancelTimer and release; tickCount is reset to 0 each time a new
     * ConnectTimerTask is scheduled.
     */
    Timer timer = null;
    TimerTask timerTask = null;
    int tickCount = 0;

    private BraceletCommandHandler(Context context) {
        super(context);
    }

    /**
     * Lazy initialisation on first call; the instance then lives for the whole process.
     */
    public static BraceletCommandHandler getInstance(Context context) {
        if (instance == null) {
            instance = new BraceletCommandHandler(context);
        }
        return instance;
    }

    /**
     * Creates the vibrator on first use so findPhoneCommand and release share one handle.
     */
    public Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) ZeronerMyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    /**
     * 根据生日计算年龄
     *
     * @param birth 生日
     * @return int 年龄
     */
    private int calculateAge(String birth) {
        // Counts only the year part: a "Y-M-D" string gives current year minus Y, ignoring month
        // and day. A string with no hyphen, or one that does not split into exactly three parts,
        // returns 0. A non-numeric year part makes Integer.parseInt throw.
        int year = 0;
        if (birth.contains("-")) {
            String[] dates = birth.split("-");
            if (dates.length == 3) {
                year = DateUtil2.getCurrentYear() - Integer.parseInt(dates[0]);
            }
        }
        return year;
    }

    /**
     * 手环切换后重新下发身高体重等个人信息
     *
     * @param session 当前用户
     */
    void resendUserInfo(Session session) {
        // Builds the same keys that setPersonalInfo reads and sends type 1048580, the type
        // handleNotification routes to setPersonalInfo. "age" carries the birth string, with a
        // fixed fallback when it is empty, and is turned into years later by calculateAge. "sex"
        // is true when the session sex parses to 0 or fails to parse, because the parse default is
        // 0. Any exception is only printed, so a failure sends nothing.
        try {
            Logs.logPint("8888", "手环切换了....重新设置体重等信息");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("height", NumberUtil.getProfileValue(ZeronerMyApplication.getInstance(), session, 10000));
            map.put("weight", NumberUtil.getProfileValue(ZeronerMyApplication.getInstance(), session, 10001));
            map.put("sex", NumberUtil.toInt(session.getSex(), 0) == 0);
            map.put("age", NumberUtil.textOrDefault(session.getBirth(), "1987-08-30"));
            map.put("goal", "" + session.getTargetSteps());
            Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048580, map));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResult(int cmd, Result result) {
        // Runs the base handling first, then hands each result to a SyncResultHandler on a newly
        // created cached thread pool, so parsing never blocks the BLE callback thread. Each call
        // creates its own pool.
        super.onResult(cmd, result);
        Executors.newCachedThreadPool().execute(new SyncResultHandler(this, cmd, result));
    }


    @Override
    public void onScanResult(WristBand wristBand) {
        super.onScanResult(wristBand);
        // Null scan results are ignored entirely, including the remembered-band update and the
        // auto-connect check.
        if (wristBand != null) {
            System.out.println("TEST 扫描到设备dev：" + wristBand.getName() + "; RSSI:" + wristBand.getRssi() + "; Address:" + wristBand.getAddress());
            // Announces a band when no band was remembered yet, or when its address differs from
            // the last one and is not yet in the notified list. With no remembered band, the
            // notified list is not consulted.
            if (this.wristBand == null || (this.wristBand != null && !this.wristBand.getAddress().equals(wristBand.getAddress()) && !getNotifiedAddresses().contains(wristBand.getAddress()))) {

                Logs.logPint("8888", "扫描成功了...." + wristBand.getName());
                String labelStr = wristBand.getName();
                // Only names containing one of these three substrings are announced and recorded.
                // Other bands still become the remembered band and can still auto-connect below.
                if (labelStr.contains("Bracel13") || labelStr.contains("Bracel03") || labelStr.contains("Bracel16")) {
                    getNotifiedAddresses().add(wristBand.getAddress());
                    Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048596, wristBand));
                }
            }
            // Remembered even when not announced, so the next result from the same address fails
            // the "different address" test above.
            this.wristBand = wristBand;
            String myDeviceId = ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId();
            // The default equals the value saveDeviceSession writes, so a missing preference does
            // not block auto-connect.
            int fromWhere = PreferenceUtil2.getInt(ZeronerMyApplication.getInstance(), "from_where", 214375);
            //判断手环是否绑定

            if (!NumberUtil.isEmpty(myDeviceId) && (PreferenceUtil2.getBoolean(ZeronerMyApplication.getInstance(), "isbind", false)) && fromWhere == 214375) {
                Logs.logPint("8888", "扫描成功后,正在开始自动连接" + wristBand.getName());
                System.out.println("bluetoothDeviceId == " + myDeviceId);
                System.out.println("address == " + wristBand.getAddress());
                System.out.println((myDeviceId.equals(wristBand.getAddress())));
                // Connects only to the exact bound address and only while no bind is in progress.
                // The flag stops repeated scan results from queuing a second connect while
                // connectBracelet's attempt is pending.
                if (myDeviceId.equals(wristBand.getAddress()) && !ZeronerMyApplication.getInstance().getConnectState().isBinding()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("device_id", myDeviceId);
                    map.put("device_name", ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName());
                    // Type 1048597 is what handleNotification routes to connectBracelet, which
                    // reads "device_id" and stores this map as deviceParams.
                    Facede.getInstance().sendNotification(
                            new Notification("CMD_PROJECT_PUBLIC", "", 1048597, map));
                }
            }
        }

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        super.onConnectionChanged(isConnected);
        // A new link runs startConnection (stop scan, clear binding, start timer). A lost link
        // runs the full onDisconnect teardown.
        if (isConnected) {// 已经连接
            startConnection();
        } else {
            onDisconnect();
        }
    }

    @Override
    public void onChannelReady() {
        super.onChannelReady();
        // Marks the data channel usable; commands are queued regardless of this flag.
        this.connected = true;
        Logs.logPint("8888", "数据通道建立成功,准备下发数据....");
    }

    /**
     * Routes by notification type; several types share a handler (1048578 and 1048620 read day
     * data; 1048593, 1048622 and 1048623 push text), and unknown types are ignored. 1048612 calls
     * onDisconnect directly, so a requested disconnect gets the same teardown as a dropped link.
     */
    public void handleNotification(INotification notification) {
        switch (notification.getType()) {
            case 10000:// 喝水提醒
                setDrinkReminder(notification);
                break;
            case 1048576:// 扫描手环
                toggleScan(notification);
                break;
            case 1048577:// 读取分段数据
                readSegmentData(notification);
                break;
            case 1048578:
            case 1048620:// 读取某一天的手环数据
                readDayData(notification);
                break;
            case 1048579://手环同步时间
                syncTime(notification);
                Log.d("hinteen", "handleBraceletDataResult: " + notification.getMediatorName());
                break;
            case 1048580:// 写入个人信息
                setPersonalInfo(notification);
                break;
            case 1048581:
                setCommonControl(notification);// 设置通用参数信息
                break;
            case 1048582:// 设置久坐闹钟
                setSitAlarm(notification);
                break;
            case 1048583:// 设置闹钟
                setAlarm(notification);
                break;
            case 1048584:// 设置日程
                setSchedule(notification);
                break;
            case 1048585:// 删除闹钟
                deleteAlarm(notification);
                break;
            case 1048592:// 触发拍照模式
                triggerCameraMode(notification);
                break;
            case 1048593:// 推送消息通知
            case 1048622:
            case 1048623:
                pushNotification(notification);
                break;
            case 1048595:
                findPhoneCommand(notification);
                break;
            case 1048597:// 连接手环
                connectBracelet(notification);
                break;
            case 1048611:// 停止当前的扫描
                stopScanIfBusy(notification);
                break;
            case 1048612:// 断开手环
                onDisconnect();
                break;
            case 1048616:
                clearScanList(notification);
                break;
            case 1048617:
                getSdkVersion();// 获取sdk的版本号
                break;
            case 1048618:
                getBraceletBasicInfo();// 获取手环的基本信息
                break;
            case 1048621:
                upgradeFirmware();// 触发手环固件升级
                break;
            case 1048628:
                getSupportedSports(notification);// 获取手环支持的运动类型列表
                break;
            case 1048629:// 设置各种运动的运动目标
                setSportTargets(notification);
                break;
            case 1048630:// 同步心率
                syncHeartRate(notification);
                break;
            case 1048631:// 设置心率参数
                setHeartRateParams(notification);
                break;
            case 1048632:// 获取电池信息
                getBatteryInfo();
                break;
            case 1048633:// 获取运动目标
                getSportTarget();
                break;
            case 1048644:// 同步小时心率
                syncHourlyHeartRate(notification);
                break;
            case 1048646://设置参数
                sendListCommand(notification);
                break;
            case 1048647://设置参数编号
                sendIntCommand(notification);
                break;
            default:
                break;
        }
    }

    /**
     * 同步小时心率
     */
    public void syncHourlyHeartRate(INotification notification) {
        // Like most senders below: builds a packet through the SDK, wraps it in a BleWriteTask and
        // appends it to the shared BleTaskQueue, which decides when it is written. The
        // notification argument is not read.
        Logs.logPint("8888", "小时心率同步了哦...............");
        byte[] lCmdByte = getSdk().buildHeartRateHourRequest(1);
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);

    }

    /**
     * 获取运动目标
     */
    public void getSportTarget() {
        // Sends a fixed four-byte payload through buildListPacket; any exception while building or
        // queuing is printed and nothing is sent.
        try {
            Logs.logPint("8888", "获取某一个运动目标...");
            ArrayList<Byte> list = new ArrayList<Byte>();
            list.add(0, (byte) 0x01);
            list.add((byte) 0x10);
            list.add((byte) 0x27);
            list.add((byte) 0x01);
            byte[] lCmdByte = getSdk().buildListPacket(list);
            BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
            BleTaskQueue.getInstance().addTask(task);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 设置每种运动的目标
     */
    public void setSportTargets(INotification notification) {
        // Sends one packet per map key. The first byte is the key parsed as an int (0 if
        // unparsable) and cast to a byte. Each model then appends three bytes: target low byte,
        // next byte, sport type. Only 16 bits of the target survive. For example, 12000 is 0x2EE0
        // and becomes 0xE0, 0x2E. A key whose list is null still sends a packet holding only the
        // key byte.
        if (notification.getObj() instanceof HashMap<?, ?>) {
            HashMap map = (HashMap<String, List<TbV3SportGroupModel>>) notification.getObj();
            if (map != null && !map.isEmpty()) {
                Iterator iterator = map.keySet().iterator();
                String key = "";
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    ArrayList<Byte> list = new ArrayList<Byte>();
                    list.add(0, (byte) NumberUtil.toInt(key, 0));
                    if (map.get(key) != null) {
                        for (TbV3SportGroupModel model : (List<TbV3SportGroupModel>) map.get(key)) {
                            int target = 0;
                            // Type 1 uses the step count as its target; every other type uses the
                            // calorie goal truncated to an int.
                            if (model.getSportType() == 1) {// 计算按步数
                                target = model.getSportSteps();
                            } else {// 按照运动类型
                                target = (int) model.getMonGoalCal();
                            }
                            list.add((byte) (target & 0xFF));
                            // The byte cast keeps only bits 8 to 15, so a target above 65535 is
                            // sent modulo 65536.
                            list.add((byte) (target >>> 8));
                            list.add((byte) (model.getSportType()));
                            System.out.println("sportType:" + model.getSportType() + ",target:" + target);
                        }
                    }
                    byte[] lCmdByte = getSdk().buildListPacket(list);
                    BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
                    BleTaskQueue.getInstance().addTask(task);
                }
            }
        }
    }

    /**
     * 获取手环支持的运动列表
     */
    public void getSupportedSports(INotification notification) {
        // Asks the band for its sport type list; the answer arrives through onResult.
        Logs.logPint("8888", "获取手环支持的运动类型...");
        byte[] lCmdByte = getSdk().buildSportTypesRequest();
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 同步心率
     */
    public void syncHeartRate(INotification notification) {
        Logs.logPint("8888", "心率同步了哦...............");
        // Requests heart-rate data with argument 1; the reply is handled asynchronously via
        // onResult.
        byte[] lCmdByte = getSdk().buildHeartRateRequest(1);
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);

    }

    /**
     * 设置心率参数
     */
    public void setHeartRateParams(INotification notification) {
        Logs.logPint("8888", "心率参数设置了哦...............");
        // Queues the packet from buildTimeQuery with arguments 0, 0 and 1; nothing from the
        // notification is used.
        byte[] lCmdByte = getSdk().buildTimeQuery(0, 0, 1);
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);

    }

    /**
     * 停止扫描并清空已发现的手环列表
     */
    public void clearScanList(INotification notification) {
        // Unlike stopScanIfBusy, this also empties the announced-address list, so the next scan
        // re-announces every matching band.
        if (getSdk().isScanning()) {
            getSdk().stopScan();
        }
        getNotifiedAddresses().clear();
    }

    /**
     * 向手环推送消息通知
     *
     * @param notification 通知
     */
    public void pushNotification(INotification notification) {
        Logs.logPint("8888", "带字库版本...发送通知...");
        // Expects a map with "key" and "data_value". A non-numeric key falls back to 1. Text
        // containing the push_shield string resource is dropped. The text goes straight through
        // sendTypedText rather than the write queue, so its order relative to queued tasks is set
        // by the SDK.
        if (notification.getObj() instanceof HashMap<?, ?>) {
            HashMap map = (HashMap<String, Object>) notification.getObj();
            int key = NumberUtil.toInt(map.get("key").toString(), 1);
            String dataValue = NumberUtil.textOrDefault(map.get("data_value").toString(), "");
            if (!dataValue.contains(ZeronerMyApplication.getInstance().getResources().getString(R.string.push_shield))) {
                getSdk().sendTypedText(ZeronerMyApplication.getInstance(), key, dataValue);
            }
        }
    }

    /**
     * 触发手环显示拍照模式
     */
    public void triggerCameraMode(INotification notification) {
        // The object must be a Boolean, since it is unboxed by cast; true enables the band's
        // camera mode and false disables it.
        if (notification.getObj() != null) {
            boolean isOpen = (Boolean) notification.getObj();
            Logs.logPint("8888", "触发拍照模式开启...." + isOpen);
            byte[] lCmdByte = getSdk().buildEnablePacket(isOpen);
            BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
            BleTaskQueue.getInstance().addTask(task);
        }
    }

    /**
     * 正在扫描时停止扫描
     *
     * @param notification 通知
     */
    public void stopScanIfBusy(INotification notification) {
        // Ignores its argument, which is why connectBracelet can pass null.
        if (getSdk().isScanning()) {
            getSdk().stopScan();
            Logs.logPint("8888", "停止扫描了....");
        }
    }

    /**
     * 开始或重新开始扫描手环
     *
     * @param notification 通知
     */
    public void toggleScan(INotification notification) {
        // Always ends with a scan running. A scan already in progress is stopped and restarted,
        // and the announced list is cleared either way so every matching band is announced afresh.
        if (getSdk().isScanning()) {
            getSdk().stopScan();
            Logs.logPint("8888", "停止扫描了....马上开始");
            getSdk().startScan();
        } else {
            getSdk().startScan();
            Logs.logPint("8888", "开始扫描了....");
        }
        getNotifiedAddresses().clear();
    }

    /**
     * 主动连接手环
     *
     * @param notification 通知
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void connectBracelet(INotification notification) {
        // Any scan is stopped before connecting so scan results cannot fire a second auto-connect
        // mid-attempt.
        stopScanIfBusy(null);
        Logs.logPint("8888", "主动发起连接手环:" + notification.getObj());
        if (notification.getObj() != null) {
            Logs.logPint("8888", "==============连接手环中1==============");
            if (!NumberUtil.isEmptyValue(notification.getObj())) {
                Logs.logPint("8888", "==============连接手环中2==============");
                // The object must be a HashMap<String, String> with a non-null "device_id". It is
                // kept in deviceParams for saveDeviceSession after the link is up.
                deviceParams = (HashMap<String, String>) notification.getObj();
                Logs.logPint("8888", "==============连接手环中3==============");
                String address = deviceParams.get("device_id").toString();
                if (address != null) {
                    Logs.logPint("8888", "==============连接手环中4==============");
                    // The binding flag blocks a second connect until it is cleared by a successful
                    // connection in startConnection or by BindingResetter.
                    if (!ZeronerMyApplication.getInstance().getConnectState().isBinding()) {
                        ZeronerMyApplication.getInstance().getConnectState().setIsBinding(true);

                        // Only a powered-on adapter starts a connection. In any other state the
                        // binding flag stays set until BindingResetter runs 10 s later.
                        switch (getBluetoothAdapter().getState()) {
                            case BluetoothAdapter.STATE_ON:
                                WristBand band = new WristBand();
                                band.setAddress(address);

                                if (getSdk() != null) {
                                    // Drops any current link, then blocks the calling thread for
                                    // 500 ms before pointing the SDK at the new address.
                                    getSdk().disconnect();

                                    try {
                                        Thread.sleep(500);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    getSdk().setWristBand(band);

                                    // Clears the stored SDK version so it is read again for the
                                    // newly connected band.
                                    PreferenceUtil2.putInt(ZeronerMyApplication.getInstance().getApplicationContext(), "sdk_version", 0);
                                }
                                //下面就是连接操作
                                BleGattManager lGattManager = getSdk();
                                // connect runs only when the manager reports no link, which the
                                // disconnect above should normally ensure.
                                if (!lGattManager.isConnected()) {
                                    lGattManager.connect(band);
                                }


                                break;
                            default:
                                break;
                        }

                        // After 10 s BindingResetter runs on this thread's looper; the
                        // caller's thread must have a Looper for new Handler().
                        new Handler().postDelayed(new BindingResetter(this), 10000);

                    } else {// 停止绑定
                        Logs.logPint("8888", "============正在绑定中，停止再次连接===========");
                    }
                    // Cleared whether or not a connection started, so the next scan result is
                    // treated as a fresh band in onScanResult.
                    wristBand = null;
                    Logs.logPint("8888", "==============连接手环中5=======状态======="+getBluetoothAdapter().getState());
                }

            }
        }

    }


    /**
     * 多次断开手环连接
     */
    private void disconnectRepeatedly() {
        // Issues disconnect ten times in a row; onDisconnect uses this during teardown.
        if (getSdk() != null) {
            for (int i = 0; i < 10; i++) {
                getSdk().disconnect();
            }
        }
    }

    /**
     * 保存日程
     *
     * @param notification 通知
     */
    public void setSchedule(INotification notification) {
        // Reads the ALERM_* keys. A non-numeric hour falls back to the current hour; minute, year,
        // month and day fall back to 0. Every key must be present, or toString on null throws. The
        // schedule is sent directly through the SDK with its text.
        if (notification.getObj() != null) {
            Calendar c = Calendar.getInstance();
            HashMap<String, Object> map = (HashMap<String, Object>) notification.getObj();
            int hour = NumberUtil.toInt(map.get("ALERM_HOUR").toString(), c.get(Calendar.HOUR_OF_DAY));
            int minute = NumberUtil.toInt(map.get("ALERM_MINUE").toString(), 0);
            int year = NumberUtil.toInt(map.get("ALERM_YEAR").toString(), 0);
            int month = NumberUtil.toInt(map.get("ALERM_MONTH").toString(), 0);
            int day = NumberUtil.toInt(map.get("ALERM_DAY").toString(), 0);
            String content = map.get("ALERM_CONTENT").toString();
            Logs.logPint("8888", "触发日程设置....alermId:" + "" + ",year:" + year + ",time:"
                    + hour + ":" + minute);
            getSdk().sendScheduleWithText(year, month, day, hour, minute, content);
        }
    }

    /**
     * 喝水提醒手环
     *
     * @param notification 通知
     */
    public void setDrinkReminder(INotification notification) {
        // The object must be a TbV3DrinkModel. Only its date and time reach the band; the push
        // content is read but not passed to sendScheduleTask.
        if (notification.getObj() != null) {
            TbV3DrinkModel model = (TbV3DrinkModel) notification.getObj();
            int hour = model.getHour();
            int minute = model.getMinute();
            int year = model.getYear();
            int month = model.getMonth();
            int day = model.getDay();
            String content = model.getPushContent();
            Logs.logPint("8888", "触发日程设置....alermId:" + "" + ",year:" + year + ",time:" +
                    hour + ":" + minute);
            getSdk().sendScheduleTask(year, month, day, hour, minute);
        }
    }

    /**
     * 删除闹钟
     *
     * @param notification 通知
     */
    public void deleteAlarm(INotification notification) {
        // Deletes by overwriting the alarm with this id: week, hour and minute set to 0 and
        // two-space text.
        if (notification.getObj() != null) {
            int alarmId = (Integer) notification.getObj();// 闹钟ID
            getSdk().sendAlarm(alarmId, 0, 0, 0, "  ");
        }
    }

    /**
     * 设置通用参数设置以及其他可以一次下发的命令
     *
     * @param notification 通知
     */
    public void setCommonControl(INotification notification) {
        // Only checks that the notification object is non-null; every setting comes from
        // preferences keyed by the bound device id, or by an empty string when none is stored. The
        // language value is global and defaults to 2.
        if (notification.getObj() != null) {
            Logs.logPint("8888", "触发设置通用控制....");
            Session session = ZeronerMyApplication.getInstance().getSession();
            boolean testLightSetting = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_light");
            boolean testTiltSensorSetting = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_gesture");
            boolean testCheckSportsSetting = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_check_sport");
            boolean testSilentSetting = PreferenceUtil.getDeviceBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_sleep", true);
            boolean testRestoreFactorySetting = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_hour");
            boolean testOxygenSetting = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_yingzhi");
            boolean testChangeScreenSetting = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_colorscreen");
            boolean testLanguageSetting = PreferenceUtil.getBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "target_language");
            int languageSettingValue = PreferenceUtil2.getInt(ZeronerMyApplication.getInstance(), "target_language", 2);// 语言
            boolean testUnitSetting = PreferenceUtil.getDeviceBoolean(ZeronerMyApplication.getInstance(), NumberUtil.textOrDefault(session.getBluetoothDeviceId(), ""), "TARGET_FORMAT", true);// 单位转换
            Log.d("hinteen", "lightSetting: **"+languageSettingValue);


            // Switch indices are fixed positions in the packet: 7 is always false, 9 always true.
            // Index 2 comes from "target_yingzhi" and index 3 from "target_hour", whatever the
            // local names say.
            SparseBooleanArray switches = new SparseBooleanArray();
            switches.put(0, testLightSetting);
            switches.put(1, testTiltSensorSetting);
            switches.put(2, testOxygenSetting);
            switches.put(3, testRestoreFactorySetting);
            switches.put(4, testSilentSetting);
            switches.put(5, testChangeScreenSetting);
            switches.put(7, false);
            switches.put(8, testUnitSetting);
            switches.put(9, true);
            switches.put(10, testCheckSportsSetting);
            // With the extended feature, index 6 carries the language switch and the extended
            // packet adds the language value plus fixed trailing parameters. Otherwise index 6 is
            // forced false and the shorter packet is used.
            if (NumberUtil.isExtendedFeatureEnabled()) {
                switches.put(6, testLanguageSetting);
                byte[] lCmdByte = getSdk().buildExtendedSwitchPacket(switches, 0x00, 0x00, languageSettingValue, 0x08, 0x05);
                BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
                BleTaskQueue.getInstance().addTask(task);

            } else {
                switches.put(6, false);
                byte[] lCmdByte = getSdk().buildSwitchPacket(switches, 0x00, 0x00);
                BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
                BleTaskQueue.getInstance().addTask(task);
            }


        }
    }

    /**
     * 获取手环的基本信息
     */
    public void getBraceletBasicInfo() {
        Logs.logPint("8888", "获取手环基本信息...");
        // Requests device information; the response is handled in onResult.
        byte[] lCmdByte = getSdk().buildDeviceInfoRequest();
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 同步手环时间
     *
     * @param notification 通知
     */
    public void syncTime(INotification notification) {
        Logs.logPint("8888", "触发同步手环和设备的时间命令....");
        // Sends the phone's current time to the band; the packet content is built inside the SDK.
        byte[] lCmdByte = getSdk().buildSyncTimePacket();
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 获取手环电量
     */

    public void getBatteryInfo() {
        Logs.logPint("8888", "获取手环电量信息...");
        // Requests the battery level; the reply arrives asynchronously.
        byte[] lCmdByte = getSdk().buildBatteryRequest();
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 固件升级触发
     */
    public void upgradeFirmware() {
        Logs.logPint("8888", "下发固件升级命令...");
        // Only queues a version request; any upgrade steps depend on how the reply is handled in
        // onResult.
        byte[] lCmdByte = getSdk().buildVersionRequest();
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 读取分段数据
     */
    public void readSegmentData(INotification notification) {
        Logs.logPint("8888", "触发读取分段手环数据....");
        // Queues the flag packet with arguments 1, true and 0; the notification is not read.
        byte[] lCmdByte = getSdk().buildFlagPacket(1, true, 0);
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 读取一天的数据
     */
    public void readDayData(INotification notification) {
        Logs.logPint("8888", "触发读取日数据手环数据....");


        // Reached through types 1048578 and 1048620; scheduleSync sends 1048620 to start a
        // day-data read.
        byte[] lCmdByte = getSdk().buildQueryPacket(1);
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 发送写入个人信息
     *
     * @param notification 通知
     */
    public void setPersonalInfo(INotification notification) {
        // Returns quietly on a null or empty map, but each of the five keys must then be present.
        // Unparsable height and weight fall back to 150 and 60. Decimals are truncated, so "172.8"
        // becomes 172. Sex is true only for Boolean.TRUE. The birth string becomes years via
        // calculateAge, and an unparsable goal becomes 10000.
        HashMap<String, Object> map = (HashMap<String, Object>) notification.getObj();
        if (NumberUtil.isEmptyValue(map)) {
            return;
        }
        Logs.logPint("8888", "触发向手环写入个人信息....");
        int height = (int) NumberUtil.parseDouble(map.get("height").toString(), 150.0D);
        int weight = (int) NumberUtil.parseDouble(map.get("weight").toString(), 60.0D);
        boolean sex = Boolean.TRUE.equals(map.get("sex"));
        String birth = NumberUtil.textOrDefault(map.get("age").toString(), "1987-08-30");
        int age = calculateAge(birth);
        int target = NumberUtil.toInt(map.get("goal").toString(), 10000);
        byte[] lCmdByte = getSdk().buildPersonalInfoPacket(height, weight, sex, age, target);
        Logs.logPint("身高和体重设置---->", "height:" + height + ",weight:" + weight + ",sex:"
                + (sex ? "male" : "female") + ",age:" + birth + ",goal:" + target);
        BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
        BleTaskQueue.getInstance().addTask(task);
    }

    /**
     * 设置闹钟
     *
     * @param notification 通知
     */
    public void setAlarm(INotification notification) {
        // Uses "alermId" and "alerm_week_day" with fallback 0. A non-numeric hour falls back to
        // the current hour, and a non-numeric minute to 0. The alarm goes out through sendAlarm
        // with two-space text, the same call deleteAlarm uses with zeroed fields.
        if (notification.getObj() != null) {
            Calendar c = Calendar.getInstance();
            HashMap<String, Object> map = (HashMap<String, Object>) notification.getObj();
            int alarmId = NumberUtil.toInt(map.get("alermId").toString(), 0);// 闹钟ID
            int week = NumberUtil.toInt(map.get("alerm_week_day").toString(), 0);
            int hour = NumberUtil.toInt(map.get("ALERM_HOUR").toString(), c.get(Calendar.HOUR_OF_DAY));
            int minute = NumberUtil.toInt(map.get("ALERM_MINUE").toString(), 0);
            Log.d("8888", "触发闹钟设置....alarmId:" + alarmId + ",week:" + week + ",time:"
                    + hour + ":" + minute);
            getSdk().sendAlarm(alarmId, week, hour, minute, "  ");
        }
    }

    /**
     * 设置久坐闹钟
     *
     * @param notification 通知
     */
    public void setSitAlarm(INotification notification) {
        // Missing or unparsable start and end hours fall back to 8 and 23. A missing key still
        // throws on toString.
        if (notification.getObj() != null) {
            HashMap<String, Object> map = (HashMap<String, Object>) notification.getObj();
            int week = NumberUtil.toInt(map.get("alerm_week_day").toString(), 0);
            int startHour = NumberUtil.toInt(map.get("START_HOUR").toString(), 0x08);
            int endHour = NumberUtil.toInt(map.get("END_HOUR").toString(), 23);
            Logs.logPint("8888", "触发就坐闹钟提醒...."
                    + "week:" + week + ",startHour:" + startHour + ",endHour:" + endHour
            );
            getSdk().sendSitAlarm(week, startHour, endHour);
        }
    }

    /**
     * 查找手机
     *
     * @param notification 通知
     */

    public void findPhoneCommand(INotification notification) {
        // Plays the alert sound and vibrates for 5 s at the same time; neither waits for the
        // other.
        Logs.logPint("8888", "触发找手机功能....");
        findPhone();
        vibrate();
    }

    private void vibrate() {
        getVibrator().vibrate(5000);
    }

    private void findPhone() {
        try {
            // Both posts use the calling thread's Looper, so this must run on a thread that has
            // one. The loader is posted first and the player 500 ms later, giving the sound time
            // to load before playback.
            new Handler(Looper.myLooper()).post(new SoundLoader(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        new Handler(Looper.myLooper()).postDelayed(new SoundPlayer(this), 500);

    }


    public SoundPool getSoundPool() {
        if (soundPool == null) {
            // Allows up to five simultaneous streams on the system audio stream.
            soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
        }
        return soundPool;
    }

    public void getSdkVersion() {
        Logs.logPint("8888", "获取sdk版本号...");
        BleNameDecoder.querySdkVersion();
    }

    public BleGattManager getSdk() {
        // Each call sets this singleton as the manager's callback, so every command path also
        // makes sure BLE results are delivered back here.
        BleGattManager lManager = BleGattManager.getInstance(ZeronerMyApplication.getInstance());
        lManager.setCallback(getInstance(ZeronerMyApplication.getInstance()));
        return lManager;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Frees the vibrator and sound pool and cancels the timer. The getters recreate them on
        // demand, and startTimerTask replaces the cancelled timer.
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        cancelTimer(timer, timerTask);
    }

    public void onDisconnect() {
        try {
            // Publishes the disconnected state before tearing down, then notifies listeners with
            // type 1048626.
            ZeronerMyApplication.getInstance().getConnectState().setConnect(false);
            disconnectRepeatedly();
            Logs.logPint("8888", "已和手环断开...");
            Facede.getInstance().sendNotification(
                    new Notification("CMD_PROJECT_PUBLIC", "", 1048626, ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs even if teardown throws: forgets the scanned band, marks the channel down and
            // stops scanning so no auto-connect fires right after a disconnect.
            wristBand = null;
            this.connected = false;
            getSdk().stopScan();
        }
    }

    /**
     * 连接成功后停止扫描、启动定时器并延时执行后续操作
     */
    private void startConnection() {
        // Scanning stops first so scan results no longer arrive while the new link is being set
        // up.
        if (getSdk().isScanning()) {
            getSdk().stopScan();
        }
        // A finished connection clears the binding flag that connectBracelet set and marks the band connected.
        ZeronerMyApplication.getInstance().getConnectState().setIsBinding(false);
        ZeronerMyApplication.getInstance().getConnectState().setConnect(true);
        // The one-second timer starts at once; PostConnectRunnable runs 3.5 s later on the main
        // looper whatever thread delivered the connection event.
        startTimerTask();
        new Handler(Looper.getMainLooper()).postDelayed(new PostConnectRunnable(this), 3500);
    }

    /**
     * 启动一个定时器
     */
    private void startTimerTask() {
        // A cancelled java.util.Timer cannot schedule again, so any existing timer is cancelled
        // and replaced. The old task is cancelled too, ensuring only one ConnectTimerTask runs. It
        // fires immediately and then every 1000 ms, with tickCount restarted at 0.
        try {
            if (timer == null) {
                timer = new Timer();
            }else{
                timer.cancel();
                timer  = new Timer();
            }

            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            tickCount = 0;
            timerTask = new ConnectTimerTask(this);
            timer.schedule(timerTask, 0, 1000);// 1秒执行一次
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works on the references passed in and does not null the fields; startTimerTask copes because
     * it always replaces the timer.
     */
    public void cancelTimer(Timer timer, TimerTask timerTask) {
        try {
            if (null != timer) {
                timer.cancel();
            }

            if (null != timerTask) {
                timerTask.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public BluetoothAdapter getBluetoothAdapter() {
        // Cached after the first lookup; getDefaultAdapter returns null on hardware without
        // Bluetooth.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    /**
     * Created on first use so the scan and clear paths never see a null list.
     */
    private ArrayList<String> getNotifiedAddresses() {
        if (notifiedAddresses == null) {
            notifiedAddresses = new ArrayList<String>();
        }
        return notifiedAddresses;
    }

    /**
     * 发送List型的控制
     *
     * @param notification 通知
     */
    private void sendListCommand(INotification notification) {
        // The object must be an ArrayList; it is passed as the list argument of buildModePacket
        // with mode 3 and zero integer parameters.
        if (notification.getObj() != null) {
            ArrayList paramArrayList = (ArrayList) notification.getObj();
            byte[] lCmdByte = getSdk().buildModePacket(3, 0, 0, paramArrayList);
            BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
            BleTaskQueue.getInstance().addTask(task);
        }
    }

    /**
     * 发送int型的控制
     *
     * @param notification 通知
     */
    private void sendIntCommand(INotification notification) {
        if (notification.getObj() != null) {
            // The object must be an Integer; it is sent through buildModePacket with mode 2 and
            // fixed second parameter 6.
            int paramInt = (Integer) notification.getObj();
            byte[] lCmdByte = getSdk().buildModePacket(2, paramInt, 6, null);
            BleWriteTask task = new BleWriteTask(ZeronerMyApplication.getInstance(), lCmdByte);
            BleTaskQueue.getInstance().addTask(task);
        }
    }

    /**
     * 保存设备session
     */
    final void saveDeviceSession() {
        // Does nothing until connectBracelet has stored deviceParams and a session exists. An
        // empty name falls back to the "unknow" string resource. It writes id and name into the
        // session, persists the session and sets from_where and isbind, the exact conditions
        // onScanResult checks before auto-connecting.
        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            if (!NumberUtil.isEmptyValue(deviceParams) && session != null) {
                String deviceName;
                if (NumberUtil.isEmptyValue(deviceParams.get("device_name"))) {
                    deviceName = ZeronerMyApplication.getInstance().getApplicationContext().
                            getResources().getString(R.string.unknow);
                } else {
                    deviceName = NumberUtil.textOrDefault(deviceParams.get("device_name"), "");
                }
                Logs.logPint("8888", "设备已连接,正在设置蓝牙参数:" + deviceName + ",地址:" + NumberUtil.textOrDefault(deviceParams.get("device_id").toString(), ""));
                session.setBluetoothDeviceId(NumberUtil.textOrDefault(deviceParams.get("device_id"), ""));
                session.setBluetoothDeviceName(NumberUtil.textOrDefault(deviceName, ""));
                PreferenceUtil2.saveObject(ZeronerMyApplication.getInstance(), "PARAM_SESSION", session);
                PreferenceUtil2.putInt(ZeronerMyApplication.getInstance(), "from_where", 214375);
                PreferenceUtil2.putBoolean(ZeronerMyApplication.getInstance(), "isbind", true);
                ZeronerMyApplication.getInstance().setSession(session);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 同步和设备绑定信息
     */
    final void syncBraceletDevices() {
        try {
            // Requires a bound device id in the session. An unknown id for this user makes it the
            // only enabled device: every enabled row is disabled and a new enabled row is saved
            // with today's date. A known id is enabled, with the session name copied in, and all
            // others are disabled.
            Session session = ZeronerMyApplication.getInstance().getSession();
            if (!NumberUtil.isEmpty(session.getBluetoothDeviceId())) {
                TbV3BraceletDeviceModel device = BraceletDeviceStore.getInstance().findDevice(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
                if (device == null) {// 绑定的是新手环.重置前面的手环为不可用
                    List<TbV3BraceletDeviceModel> allDevices = BraceletDeviceStore.getInstance()
                            .findAllDevices();
                    for (TbV3BraceletDeviceModel model : allDevices) {
                        if (NumberUtil.toInt(model.getEnable(), 0) == 1) {
                            model.setEnable("0");
                            BraceletDeviceStore.getInstance().updateDevice(model.getUid(), model.getBluetoothDeviceId(), model);
                        }
                    }
                    device = new TbV3BraceletDeviceModel(session.getBluetoothDeviceName(), session.getBluetoothDeviceId(), "",
                            "", DateUtil2.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"), String.valueOf(session.getUid()), "1");
                    BraceletDeviceStore.getInstance().saveDevice(device);
                } else {// 在本地找到
                    List<TbV3BraceletDeviceModel> allDevices = BraceletDeviceStore.getInstance()
                            .findAllDevices();
                    for (TbV3BraceletDeviceModel model : allDevices) {
                        if (model.getBluetoothDeviceId().equals(device.getBluetoothDeviceId())) {// 激活
                            model.setEnable("1");
                            model = copyDeviceName(session, model);
                            BraceletDeviceStore.getInstance().updateDevice(String.valueOf(session.getUid()), model.getBluetoothDeviceId(), model);
                        } else {
                            model.setEnable("0");
                            BraceletDeviceStore.getInstance().updateDevice(String.valueOf(session.getUid()), model.getBluetoothDeviceId(), model);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites the stored name only when the session has a non-empty one, so an empty session
     * name never erases it.
     */
    private TbV3BraceletDeviceModel copyDeviceName(Session session, TbV3BraceletDeviceModel model) {
        if (!NumberUtil.isEmpty(session.getBluetoothDeviceName())) {
            model.setBluetoothDeviceName(session.getBluetoothDeviceName());
        }
        return model;
    }

    /**
     * 确保运动列表存在
     */
    final void ensureSportGroups() {
        // Creates the default sport groups only when this user and device have none; existing
        // groups are left untouched.
        Session session = ZeronerMyApplication.getInstance().getSession();
        List<TbV3SportGroupModel> list = SportGroupManager.getInstance().getAllGroups(String.valueOf(session.getUid()), session.getBluetoothDeviceId());
        if (list == null || list.size() == 0) {
            SportGroupManager.getInstance().createDefaultGroupAndNotify();
        }

    }

    /**
     * 通知读取日数据并在一秒后执行后续同步
     */
    final void scheduleSync() {
        // Type 1048620 is routed by handleNotification to readDayData; DelayedSyncRunnable then
        // runs one second later on the main looper.
        Facede.getInstance().sendNotification(
                new Notification("CMD_PROJECT_PUBLIC", "", 1048620, true));
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedSyncRunnable(this), 1000);
    }

    public void scheduleTimeout() {
        // Posts TimeoutCheckRunnable on the main looper 11 s after the call; each call posts
        // another independent check.
        new Handler(Looper.getMainLooper()).postDelayed(new TimeoutCheckRunnable(this), 11000);
    }

}
