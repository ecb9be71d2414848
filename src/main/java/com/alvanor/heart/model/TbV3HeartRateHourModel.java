/*
 * Stores one hour of a user's per-minute heart rates from one band. It extends the BLE library's
 * Result, so the same object is both a band result and a table row. Fields are filled through
 * setters, and week and avgHr can be set but have no getters here.
 */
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
    /**
     * avgHr is not derived from heartRateArray here, so both must be set together: 30 minutes at
     * 60 and 30 at 80 give 70.
     */
    private int avgHr;
    /**
     * Kept as JSON text, so the minutes must be parsed before use.
     */
    private String heartRateArray;

    public String getUid() {
        return uid;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public String getHeartRateArray() {
        return heartRateArray;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setAvgHr(int avgHr) {
        this.avgHr = avgHr;
    }

    public void setHeartRateArray(String heartRateArray) {
        this.heartRateArray = heartRateArray;
    }
}
