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
}
