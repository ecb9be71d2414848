/*
 * Holds one drink reminder row. ReminderNotifier joins year, month, day, hour and minute into a
 * key and shows pushContent when that key equals the current minute.
 */
package com.alvanor.heart.model;

import org.aiven.framework.controller.database.annotation.Table;

/**
 * A drink reminder (table tb_v3_drink); enable is 1 when it is on.
 */
@Table(name = "tb_v3_drink")
public class TbV3DrinkModel {

    private int id;
    private String uid;
    private String bluetoothDeviceId;
    private int enable;
    private int year;
    /**
     * ReminderNotifier compares month with Calendar.MONTH + 1 and hour with HOUR_OF_DAY, so month
     * must be 1-based and hour 0..23; otherwise the reminder fires in the wrong month or not at
     * all.
     */
    private int month;
    private int day;
    private int hour;
    private int minute;
    private String pushContent;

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

    public int getMinute() {
        return minute;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
