/*
 * Long-running foreground service that keeps the wristband connection going. onStartCommand shows
 * the foreground notification and schedules a ScanTask every 15 s on a timer. Each tick broadcasts
 * COM.ACTION.TIMESERVICE, which the registered ZeronerReceiver turns into checkConnection; that
 * method either restarts the scanner or drops a stale connection through the
 * BraceletCommandHandler singleton. Each tick also takes the wake lock, and WakeLockReleaser drops
 * it later. onCreate registers the receiver and, after 1500 ms, the SMS observer; onDestroy undoes
 * both and starts the service again, and onTaskRemoved schedules a restart one second out.
 */
package com.alvanor.heart.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.util.Log;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.SplshAct;
import com.alvanor.heart.receiver.ReminderNotifier;
import com.alvanor.heart.receiver.SmsContentObserver;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.interf.INotification;

public class BluetoothService extends BluetoothAbsService {
	
	// 系统提供的唤醒锁
	private WakeLock wakeLock;
	// 用于定时扫描蓝牙设备的定时器
	private Timer timer;
	// 定时器的定时任务
	private TimerTask timerTask;

	/**
	 * Created lazily by ScanTask on its first run and reused on later ticks.
	 */
	ReminderNotifier reminderNotifier;
	/**
	 * Set by SmsObserverRegistrar once the delayed registration runs; it stays null if onDestroy
	 * comes first, which is why onDestroy checks it before unregistering.
	 */
	SmsContentObserver smsObserver;
	/**
	 * Created once by registerTimeZoneReceiver; a non-null value means it is registered and must
	 * be unregistered in onDestroy.
	 */
	private ZeronerReceiver receiver;
	// Runs the delayed SMS observer registration, so onDestroy can cancel it.
	private final Handler handler = new Handler();

	/**
	 * 启动前台服务
	 * */
	private void startForegroundNotification() {
		
		// 点击通知后返回的类
		Intent intent = new Intent(this, SplshAct.class);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		// 创建前台服务的通知
		Notification.Builder builder = new Notification.Builder(this);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_launcher_alpha);
		builder.setTicker(this.getString(R.string.app_name));
		builder.setContentText(this.getResources().getString(R.string.app_name));
		builder.setContentTitle(this.getResources().getString(R.string.server_name));
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		// When the preference is absent, the default returned is the same value the check below
		// compares against, so an unset preference passes that test.
		int fromWhere = PreferenceUtil2.getInt(this, "from_where", 214375);
		String id = ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId();
		// The device id and name go out in a framework notification only when an id is stored,
		// isbind is true and fromWhere matches; otherwise only the foreground notification is
		// shown.
		if (!NumberUtil.isEmpty(id) && PreferenceUtil2.getBoolean(ZeronerMyApplication.getInstance(), "isbind", false) && fromWhere == 214375) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device_id", id);
			params.put("device_name", ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName());
			sendNotification(new org.aiven.framework.model.controlMode.imp.Notification("CMD_PROJECT_PUBLIC", this.mediatorName, 1048597, params));
		}
		
		// Runs on every onStartCommand with the same notification id, so repeated starts replace
		// the notification instead of adding new ones.
		startForeground(1193046, notification);
	}

	/**
	 * 15秒定时一次的扫描
	 * */
	private void startScanTimer() {
		// The Timer is reused across onStartCommand calls; only its task is replaced.
		if (timer == null) {
			timer = new Timer();
		}

		// Cancelling the previous ScanTask before scheduling the new one keeps a second start from
		// leaving two 15 s schedules on the same timer.
		if (timerTask != null) {
			timerTask.cancel();
		}

		timerTask = new ScanTask(this);
		// A delay of 0 runs the first tick at once, then one every 15000 ms.
		timer.schedule(timerTask, 0, 15000L);
	}

	/**
	 * 发出扫描广播
	 * */
	final void sendScanBroadcast() {
		// 如果没有绑定手环,不再进行扫描
		String id = ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId();
		// With no stored device id there is nothing to reconnect to, so no broadcast is sent and
		// checkConnection is not reached on this tick.
		if (NumberUtil.isEmpty(id)) {
			return;
		}
		// This broadcast comes back to this service through ZeronerReceiver, which calls
		// checkConnection.
		Intent scanIntent = new Intent("COM.ACTION.TIMESERVICE");
		sendBroadcast(scanIntent);

		Logs.logPint("8888", "15秒后发出扫描连接...");
	}

	/**
	 * 注册广播,监听手环的连接和断开连接、定时扫描以及时区改变
	 * */
	private void registerTimeZoneReceiver() {
		// The null guard keeps repeated calls from registering a second receiver for the same
		// actions.
		if (receiver == null) {
			receiver = new ZeronerReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.WRISTBAND_CONNECT");
			filter.addAction("com.WRISTBAND_DISCONNECT");
			filter.addAction("COM.ACTION.TIMESERVICE");
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * 检查手环连接
	 * */
	final void checkConnection() {
		// Case 1: the app state says not connected, no binding is in progress and isbind is true.
		// The scan is stopped and started again so each check begins a fresh scan.
		if (!ZeronerMyApplication.getInstance().getConnectState().isConnect() && !ZeronerMyApplication.getInstance().getConnectState().isBinding()
				&& PreferenceUtil2.getBoolean(ZeronerMyApplication.getInstance().getApplicationContext(), "isbind", false)) {
			Logs.logPint("8888", "检测到手环未连接,正在扫描可用设备...");
			
			BraceletCommandHandler.getInstance(this).getSdk().stopScan();
			BraceletCommandHandler.getInstance(this).getSdk().startScan();
			Logs.logPint("8888", "检测手环是否连接...." + BraceletCommandHandler.getInstance(this).getSdk().isConnected());
			Logs.logPint("8888", "检测手环是否连接...." + BraceletCommandHandler.getInstance(this).getSdk().isConnected());
			
		} else if (ZeronerMyApplication.getInstance().getConnectState().isConnect() && !BraceletCommandHandler.getInstance(this).getSdk().isConnected()) {
			// Case 2: the app state claims connected while the SDK reports no link, so
			// onDisconnect brings the app state back in line with the SDK.
			Log.i(BluetoothService.class.getSimpleName(), "checkBluetoothNetWork : 可能存在假连接，断开设备");
			BraceletCommandHandler.getInstance(this).onDisconnect();
		}
	}

	/**
	 * 申请wakeLock
	 * */
	public void acquireWakeLock() {
		// The lock object is created once and reused; releaseWakeLock resets it to null, so the
		// next acquire builds a new one.
		if (wakeLock == null) {
			PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
			
			// PARTIAL_WAKE_LOCK：保持CPU
			int flags = PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
			wakeLock = pManager.newWakeLock(flags, "ATSS");
		}
		// acquire with no timeout keeps the CPU awake until releaseWakeLock runs, which ScanTask
		// arranges 10 s later.
		wakeLock.acquire();
		Logs.logPint(this.getClass().getSimpleName(), "----->已经申请锁....");
	}

	public void releaseWakeLock() {
		// Only a held lock is released, and the reference is then cleared so acquireWakeLock
		// creates a fresh lock next time.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		Logs.logPint(this.getClass().getSimpleName(), "----->锁已经释放....");
	}

	public void handNotification(INotification notification) {
		// Only RES_PROJECT_PUBLIC replies are forwarded, matching the single interest that
		// listNotificationInterests declares.
		if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
			BraceletCommandHandler.getInstance(this).handleNotification(notification);
		}
	}

	public String[] listNotificationInterests() {
		return new String[] { "RES_PROJECT_PUBLIC" };
	}

	public void onCreate() {
		super.onCreate();

		Logs.logPint("8888", "BlueoothService被创建了,并注册了广播....");
		// 注册广播,主要是为了手环的连接和断开连接.
		registerTimeZoneReceiver();

		// Registers the SMS observer 1500 ms after creation; onDestroy before then cancels it.
		handler.postDelayed(new SmsObserverRegistrar(this), 1500);
	}

	public void onDestroy() {
		releaseWakeLock();
		// Removing the pending SMS registration before checking smsObserver means the registrar
		// cannot run after this point and register an observer that is never removed.
		handler.removeCallbacksAndMessages(null);
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		stopForeground(true);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// The shared command handler is released, and the scan timer and its task are handed to it
		// to cancel.
		BraceletCommandHandler.getInstance(this).release();
		BraceletCommandHandler.getInstance(this).cancelTimer(timer, timerTask);
		Logs.logPint("8888", "BlueoothService被销毁了....");
		super.onDestroy();
		// After teardown the service at once asks to be started again, so a new instance goes
		// through onCreate and onStartCommand.
		Intent localIntent = new Intent(this, BluetoothService.class);
		startService(localIntent);
	}

	/**
	 * Service利用onStartCommand方法来启动它自身
	 * 一般是一个启动了Service就一直存活态，只有调用了Context.stopService()和stopSelf()方法时，服务才会停止
	 * */
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundNotification();
		System.out.println("devlog onStartCommand被执行了 1");
		Logs.logPint("8888", "onStartCommand被执行了....");
		startScanTimer();
		System.out.println("devlog onStartCommand被执行了 2");
		return super.onStartCommand(intent, 1, startId);
	}

	/**
	 * 目的是当应用程序从 Recent apps 列表删掉之后还能启动Service,这样达到Service常驻.
	 * */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// The explicit intent, with the package set, targets this same service class.
		// FLAG_ONE_SHOT lets it fire once. The ELAPSED_REALTIME alarm counts from boot, does not
		// wake the device, and fires 1000 ms after the task is removed.
		Intent restartService = new Intent(getApplicationContext(), this.getClass());
		restartService.setPackage(getPackageName());

		// PendingIntent就是处理这个过程中通常的一种解决方案
		PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService,
				PendingIntent.FLAG_ONE_SHOT);
		// Restart service in 1000 ms
		// 它可以让开发者在某一段时间后去执行PendingIntent（其实也是相当于发送一个broadCast请求，只不过它可
		// 以在指定的时间后发送这个指令），那就很简单了，我们可以在此service被kill 的时候，发送一个指令，告诉系统
		// 经过一段时间后，立即启动此service。
		((AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
	}

	/**
	 * 定义一个广播接收器
	 * */
	public static class ZeronerReceiver extends BroadcastReceiver {

		/**
		 * Held so that onReceive can call back into the service that registered this receiver.
		 */
		final BluetoothService service;

		public ZeronerReceiver(BluetoothService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 服务启动广播,定时扫描,检测手环
			if ("COM.ACTION.TIMESERVICE".equals(intent.getAction())) {
				// Reached once for each ScanTask tick while a device id is stored.
				service.checkConnection();
			}

			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				// A time-zone change triggers ConnectNotifier only while the app state says
				// connected; the 1000 ms delay runs on a Handler bound to the thread that
				// delivered the broadcast.
				if (ZeronerMyApplication.getInstance().getConnectState().isConnect()) {
					// 延迟1000毫秒后，再执行run方法中的内容
					new Handler().postDelayed(new ConnectNotifier(this), 1000);
				}
			}
		}
	}
}
