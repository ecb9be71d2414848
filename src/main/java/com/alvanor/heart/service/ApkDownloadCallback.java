package com.alvanor.heart.service;

import android.app.NotificationManager;
import android.content.Context;

import org.aiven.framework.controller.net.file.filedown.FileDownLoad;

/**
 * Shows the update download's progress in DownService's notification; when the download ends the
 * service stops, and a failed download takes its notification away.
 */
class ApkDownloadCallback implements FileDownLoad.DownloadListener {

	final DownService service;

	ApkDownloadCallback(DownService downService) {
		service = downService;
	}

	@Override
	public void onProgress(int percent) {
		service.showProgress("正在下载", percent);
	}

	@Override
	public void onFinish(boolean success) {
		if (!success) {
			((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(120001);
		}
		// The service stops on success and on failure alike; only a failed download also cancels
		// its notification.
		service.stopSelf();
	}
}
