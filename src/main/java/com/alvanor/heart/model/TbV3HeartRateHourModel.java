package com.alvanor.heart.model;

import com.pelmenex.android_pelmenex_ble.model.Result;

import org.aiven.framework.controller.database.annotation.Table;

/**
 * An hour of heart rates as the band reports it (table tb_v3_heart_rate_hour_data): month is
 * 1-based, heartRateArray a JSON array of 60 per-minute rates, avgHr their average.
 */
@Table(name = "tb_v3_heart_rate_hour_data")
public class TbV3HeartRateHourModel extends Result {

    private int id;
    private String uid;
    private String bluetoothDeviceId;
    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int avgHr;
    private String heartRateArray;

    public int getHour() {
        return hour;
    }

    public String getHeartRateArray() {
        return heartRateArray;
    }
}
