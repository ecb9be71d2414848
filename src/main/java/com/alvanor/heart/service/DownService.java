/*
 * Started service that downloads an update APK as soon as it is created and shows progress in a
 * status-bar notification. startDownload uses the app directory on external storage when the SD
 * card is available, or the internal files directory otherwise. It recreates an empty update.apk
 * there and hands the path to FileDownLoad with ApkDownloadCallback, which reports progress back
 * through showProgress. At 100 the notification either offers installation or the file is deleted,
 * depending on whether the archive's package name and signatures match this app's.
 */
package com.alvanor.heart.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.alvanor.heart.R;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.aiven.framework.controller.net.file.filedown.FileDownLoad;
import org.aiven.framework.controller.util.imp.SDCardUtils;

public class DownService extends Service {
	/**
	 * Set by startDownload and read again by showProgress at completion, so both see the same
	 * path.
	 */
	String apkPath = "";

	public IBinder onBind(Intent intent) {

		return null;
	}

	public void onCreate() {
		super.onCreate();
		startDownload();
	}

	private void startDownload() {
		apkPath = "";
		if (SDCardUtils.sdIsAvailable() && Environment.getExternalStorageDirectory().exists()) {
			apkPath = ZeronerMyApplication.appDir + File.separator + "update.apk";
		} else {
			apkPath = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "update.apk";
		}
		File apkFile = new File(apkPath);
		try {
			// Parent directories are created and any old file is removed so the download starts
			// from an empty update.apk; an IOException here is only printed and the download still
			// starts.
			if (!apkFile.getParentFile().exists()) {
				apkFile.getParentFile().mkdirs();
			}
			if (apkFile.exists()) {
				apkFile.delete();
			}
			apkFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Shows the notification at 0/100 before the transfer begins.
		showProgress("正在下载", 0);
		FileDownLoad fileDownLoad = new FileDownLoad();
		// The URL comes from the download_url preference, with a fixed fallback when that
		// preference is unset.
		fileDownLoad.download(PreferenceUtil2.readString(this, "download_url", "http://download.example/apk/app.apk"), apkPath, true, new ApkDownloadCallback(this));
	}

	final void showProgress(String title, int progress) {
		// 创建下载进度通知
		final long when = System.currentTimeMillis();
		final int icon = R.drawable.ic_launcher_alpha;
		// Each call builds a new Notification but posts it under the same id, replacing the
		// previous progress display.
		Notification notification = new Notification(icon, title, when);
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.ui_notivication_view);
		remoteViews.setTextViewText(R.id.tv, title);
		remoteViews.setTextViewText(R.id.tvGress, progress + "/100");
		remoteViews.setProgressBar(R.id.gress, 100, progress, false);
		// FLAG_NO_CLEAR keeps the progress notification from being swiped away; at 100,
		// auto-cancel is added so a tap dismisses it.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		if (progress == 100) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			remoteViews.setViewVisibility(R.id.container, View.GONE);
			// At progress 100 with a matching archive, the text becomes the install prompt and a
			// tap sends ACTION_VIEW for the APK type on the file. A mismatched or unreadable
			// archive is deleted and gets no tap action.
			if (isSignedLikeThisApp(apkPath)) {
				remoteViews.setTextViewText(R.id.tv, "下载完毕,点击安装");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				notification.contentIntent = pendingIntent;
			} else {
				new File(apkPath).delete();
			}
		}
		notification.contentView = remoteViews;
		((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(120001, notification);
	}

	/**
	 * Returns true only when the archive parses, carries signatures, has this app's package name,
	 * and has a signature array equal element by element to the installed app's. Any missing piece
	 * gives false.
	 */
	private boolean isSignedLikeThisApp(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
