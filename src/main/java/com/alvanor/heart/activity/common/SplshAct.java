/*
 * Launch screen. As task root it turns off framework debug logging, initialises the image loader,
 * starts and re-toggles the notification listener service, requests database and update checks,
 * and schedules navigation after two seconds. Commands for both checks are registered in
 * registNotifications and removed in removeNotifications, but only the update result is handled
 * here. A failed check or an exception schedules navigation again. A successful check that reports
 * a new version opens a confirm dialog whose click and dismiss listeners receive this activity.
 */
package com.alvanor.heart.activity.common;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alvanor.heart.R;
import com.alvanor.heart.command.CheckDatabaseCommand;
import com.alvanor.heart.command.CheckUpdateCommand;
import com.alvanor.heart.service.DownService;
import com.alvanor.heart.service.MyNotificationListenerService;
import com.alvanor.heart.util.ConfirmDialog;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.image.loader.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.aiven.framework.controller.util.imp.log.LogConfig;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_splash)
public class SplshAct extends PELMENEXBaseAct {

	/**
	 * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
	 */
	public static int updateIntervalMs = 6 * 60 * 60 * 1000;

	@Override
	public void initView(View view, Bundle savedInstanceState) {

	}

	@Override
	public void registNotifications() {
		registNotification("CMD_CHECK_UPDATE", new CheckUpdateCommand());
		registNotification("CMD_CHECK_DATABASE", new CheckDatabaseCommand());
	}

	ConfirmDialog updateDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the flag already holds while the base class runs its
		// creation steps.
		isLaunchScreen = true;
		super.onCreate(savedInstanceState);
		// When this activity is not the root of its task, it finishes without any start-up work.
		if (!isTaskRoot()) {
			finish();
		} else {
			//进入到splash的第一个界面 关掉全部debug开关
			LogConfig.Debug = false;
			LogConfig.recodeAble = false;
	        ImageLoader.initImageLoader(this);
			// Only prints whether the traces file exists and its length to standard output.
			File file = new File("/data/anr/traces.txt");
			System.out.print("applogonCreate: "+file.exists()+" "+file.length()+"\n");
			startNotificationListener();
			checkDatabase();
			sendNotification(new Notification("CMD_CHECK_UPDATE", mediatorName, ""));
			navigateAfterDelay();
			toggleNotificationListener();
		}

	}

	private void showUpdateDialog() {
		
		// The dialog is created once and reused, but its message and both listeners are set again
		// on every call.
		if (updateDialog == null) {
			updateDialog = new ConfirmDialog(this);
		}
		updateDialog.setMessage(getResources().getString(R.string.update_new_version_desc));
		updateDialog.setListener(new UpdateClickListener(this));
		updateDialog.setOnDismissListener(new DismissListener(this));

		// The dialog is not shown while the activity is finishing.
		if (!SplshAct.this.isFinishing()) {
			updateDialog.show();
		}

	}

	@Deprecated
	final void startDownloadService() {
		Intent intent = new Intent(this, DownService.class);
		startService(intent);
	}

	private void checkDatabase() {
		sendNotification(new Notification("CMD_CHECK_DATABASE", mediatorName, ""));
	}

	final void navigateAfterDelay() {
		// The Handler binds to the calling thread's looper, so NavigateRunnable runs on that
		// thread after 2000 ms.
		new Handler().postDelayed(new NavigateRunnable(this), 2000);
	}

	@Override
	public void handNotification(INotification note) {

		if ("RES_CHECK_UPDATE".equals(note.getName())) {
			handleUpdateResponse(note);
		}
	}

	private void handleUpdateResponse(INotification note) {
		// SUCCESS, and STATUS when SUCCESS is true, must be Boolean entries in the map, because
		// both are unboxed directly.
		HashMap<String, Object> resultMap = (HashMap<String, Object>) note.getObj();
		Boolean success = (Boolean) resultMap.get("SUCCESS");
		if (success) {// 请求成功
			Boolean hasUpdate = (Boolean) resultMap.get("STATUS");
			if (hasUpdate) {// 有新版本
				showUpdateDialog();
			}
		} else {// 请求失败
			// A failed request schedules navigation once more.
			navigateAfterDelay();
		}

	}

	@Override
	public void handleException(SoftException e) {
		navigateAfterDelay();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "RES_CHECK_UPDATE", "RES_CHECK_DATABASE" };
	}

	@Override
	public void removeNotifications() {
		removeNotification("CMD_CHECK_UPDATE");
		removeNotification("CMD_CHECK_DATABASE");
	}


	private void toggleNotificationListener() {
		PackageManager pm = getPackageManager();
		// Disabling and then re-enabling the listener component leaves it enabled, and
		// DONT_KILL_APP keeps the process alive through both changes.
		pm.setComponentEnabledSetting(new ComponentName(ZeronerMyApplication.getInstance().getApplicationContext(), com.alvanor.heart.service.MyNotificationListenerService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(new ComponentName(ZeronerMyApplication.getInstance().getApplicationContext(), com.alvanor.heart.service.MyNotificationListenerService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	
	public void startNotificationListener() {
	        System.out.println("applog MyNotificationListenerService is running: false\n");
	        startService(new Intent(this, com.alvanor.heart.service.MyNotificationListenerService.class));
	}
}
