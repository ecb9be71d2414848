/*
 * Runnable that records one result received from the wristband SDK. It marks the owner as
 * connected and saves the current time as LastSyncTime. It then dispatches on msgType, casting the
 * result to the model that type carries and passing it to the matching DeviceDataStore method.
 */
package com.alvanor.heart.service;

import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.util.DataSyncHelper;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;
import com.pelmenex.android_pelmenex_ble.model.CurrData_0x29;
import com.pelmenex.android_pelmenex_ble.model.FMdeviceInfo;
import com.pelmenex.android_pelmenex_ble.model.HeartRateDetail;
import com.pelmenex.android_pelmenex_ble.model.HeartRateParams;
import com.pelmenex.android_pelmenex_ble.model.KeyModel;
import com.pelmenex.android_pelmenex_ble.model.Power;
import com.pelmenex.android_pelmenex_ble.model.Result;
import com.pelmenex.android_pelmenex_ble.model.SportType;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sleep_data;
import com.pelmenex.android_pelmenex_ble.model.TB_v3_sport_data;

class SyncResultHandler implements Runnable {

	final BraceletCommandHandler owner;
	final int msgType;
	final Result result;

	SyncResultHandler(BraceletCommandHandler owner, int msgType, Result result) {
		this.owner = owner;
		this.msgType = msgType;
		this.result = result;
	}

	@Override
	public void run() {
		// Any result, whatever its type, is taken as evidence of a live connection.
		owner.connected = true;

		// The prefix uses yyyyMMdd HH:mm and tags each appended dump line with the time it was
		// handled; LastSyncTime below uses a day-first format instead.
		String syncPrefix = "Sync:" + DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd HH:mm") + " ";

		// Saved before the switch, so even an unlisted msgType updates the last sync time.
		PreferenceUtil2.saveString(ZeronerMyApplication.getInstance().getApplicationContext(), "LastSyncTime", DateUtil2.formatDate(System.currentTimeMillis(), "dd-MM-yyyy HH:mm"));

		// Types not listed here have no effect beyond the connected flag and the sync time.
		switch (msgType) {
		case 0:
			// Each cast relies on the SDK pairing msgType with that model class; a mismatch throws
			// ClassCastException before anything is saved.
			FMdeviceInfo info = (FMdeviceInfo) result;
			DeviceDataStore.getInstance().saveDeviceInfo(info);
			break;

		case 1:
			Power power = (Power) result;
			DeviceDataStore.getInstance().savePower(power);
			break;

		case 26:
			SportType st = (SportType) result;
			break;

		case 40:
			// Type 40 can carry either sleep or sport segments, so instanceof picks the store
			// method and the log file; any other class is ignored.
			if (result instanceof TB_v3_sleep_data) {
				DeviceDataStore.getInstance().saveSleepData(result);
				DataSyncHelper.writeToFile(syncPrefix + ((TB_v3_sleep_data) result).toString(), "CMD_SEGMENT_DATA_SlEEP.txt");
			} else if (result instanceof TB_v3_sport_data) {
				DeviceDataStore.getInstance().saveSportData(result);
				DataSyncHelper.writeToFile(syncPrefix + ((TB_v3_sport_data) result).toString(), "CMD_SEGMENT_DATA_SPORT.txt");
			}
			break;

		case 41:
			CurrData_0x29 currentData = (CurrData_0x29) result;
			DeviceDataStore.getInstance().saveCurrentData(currentData);
			break;

		case 64:
			KeyModel keyModel = (KeyModel) result;
			DeviceDataStore.getInstance().handleKey(keyModel);
			break;
		case 80:
			HeartRateParams heartRateParams = (HeartRateParams) result;
			DeviceDataStore.getInstance().saveHeartRateParams(heartRateParams);
			break;
		case 81:
			HeartRateDetail heartRateDetail = (HeartRateDetail) result;
			DeviceDataStore.getInstance().saveHeartRateDetail(heartRateDetail);
			break;
		case 83:
			TbV3HeartRateHourModel hourModel = (TbV3HeartRateHourModel) result;
			DeviceDataStore.getInstance().saveHeartRateHour(hourModel);
			break;
		}
	}
}
