/*
 * Records one period's five heart-rate zones for a user and band, with setters only. The day
 * appears twice, as the packed date and as year, month, week and day; the setters store each value
 * as given and do not keep them in step.
 */
package com.alvanor.heart.model;

import org.aiven.framework.controller.database.annotation.Table;

/**
 * Heart-rate zones of a period (table tb_v3_heart_rate_data): rNHr is the average rate and rNTime
 * the minutes spent in zone N (the HeartType order); date is yyyyMMdd, startTime minutes of the day.
 */
@Table(name = "tb_v3_heart_rate_data")
public class TbV3HeartRateModel {

    private int id;
    private String uid;
    private String bluetoothDeviceId;
    /**
     * Packed as year × 10000 + month × 100 + day, so month is 1-based and numeric order is date
     * order; month 3, day 5 ends in 0305.
     */
    private long date;
    private int year;
    private int month;
    private int week;
    private int day;
    /**
     * Ranges over 0..1439, so 90 is 01:30 and a value of 1440 or more is no longer within the same
     * day.
     */
    private int startTime;
    /**
     * Zone N's rate here pairs with rNTime below; keep the same N when reading or writing a pair.
     */
    private int r1Hr;
    private int r2Hr;
    private int r3Hr;
    private int r4Hr;
    private int r5Hr;
    private int r1Time;
    private int r2Time;
    private int r3Time;
    private int r4Time;
    private int r5Time;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setR1Hr(int r1Hr) {
        this.r1Hr = r1Hr;
    }

    public void setR2Hr(int r2Hr) {
        this.r2Hr = r2Hr;
    }

    public void setR3Hr(int r3Hr) {
        this.r3Hr = r3Hr;
    }

    public void setR4Hr(int r4Hr) {
        this.r4Hr = r4Hr;
    }

    public void setR5Hr(int r5Hr) {
        this.r5Hr = r5Hr;
    }

    public void setR1Time(int r1Time) {
        this.r1Time = r1Time;
    }

    public void setR2Time(int r2Time) {
        this.r2Time = r2Time;
    }

    public void setR3Time(int r3Time) {
        this.r3Time = r3Time;
    }

    public void setR4Time(int r4Time) {
        this.r4Time = r4Time;
    }

    public void setR5Time(int r5Time) {
        this.r5Time = r5Time;
    }
}
