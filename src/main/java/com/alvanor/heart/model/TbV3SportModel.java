/*
 * Holds one sport session of a user and band. It carries the day, both packed as yyyyMMdd and
 * split into year, month, day and week, along with the sport type, start and end minutes, calories
 * and the JSON detail. complete_progress is transient and is set by whoever compares the session
 * with its goal. toString lists date, type, times, calorie and detail, leaving out id, uid, band
 * and the upload marker.
 */
package com.alvanor.heart.model;

import org.aiven.framework.controller.database.annotation.Table;

/**
 * One sport session read from the band (table tb_v3_sport_data). date is yyyyMMdd, start_time and
 * end_time are minutes of the day, detail_data is JSON {"step","distance","activity","count"}.
 */
@Table(name = "tb_v3_sport_data")
public class TbV3SportModel {

    private int id;
    private String _uploaded;
    private String uid;
    private String bluetoothDeviceId;
    private long date;
    private int year;
    private int month;
    private int day;
    private int week;
    private int sport_type;
    /**
     * Session length is end_time - start_time, so 480 to 525 gives 45 minutes. Both are minutes of
     * one day, so the difference is only a length when the session ends on the day it starts.
     */
    private int start_time;
    private int end_time;
    private double calorie;
    /**
     * Stored as given; the setter does not check that the text is JSON or has the four keys.
     */
    private String detail_data;
    private String reserved;
    /** Calorie against the group goal, times 10000; not stored. */
    private transient double complete_progress;

    public void setId(int id) {
        this.id = id;
    }

    public void set_uploaded(String _uploaded) {
        this._uploaded = _uploaded;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getSport_type() {
        return sport_type;
    }

    public void setSport_type(int sport_type) {
        this.sport_type = sport_type;
    }

    public int getStart_time() {
        return start_time;
    }

    public void setStart_time(int start_time) {
        this.start_time = start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public String getDetail_data() {
        return detail_data;
    }

    public void setDetail_data(String detail_data) {
        this.detail_data = detail_data;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    /**
     * Divide by 100 for a percent: 150 kcal against a 300 kcal goal is 0.5 × 10000 = 5000, that is
     * 50 %.
     */
    public double getComplete_progress() {
        return complete_progress;
    }

    public void setComplete_progress(double complete_progress) {
        this.complete_progress = complete_progress;
    }

    @Override
    public String toString() {
        return "TbV3SportModel{date=" + date + ", sport_type=" + sport_type + ", start_time=" + start_time
                + ", end_time=" + end_time + ", calorie=" + calorie + ", detail_data=" + detail_data + "}";
    }
}
