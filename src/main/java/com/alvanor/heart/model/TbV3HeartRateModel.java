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
    private long date;
    private int year;
    private int month;
    private int week;
    private int day;
    private int startTime;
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
}
