package com.alvanor.heart.model;

import java.io.Serializable;

/**
 * An alarm of the band: its time, its day label and whether it is on; an alarm also has its slot
 * on the band (id) and its weekday bits (week). A weekday row of a day picker uses only the label
 * and the check.
 */
public class AlarmModel implements Serializable {

    /**
     * A serialized AlarmModel is read back only while this value matches.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int week;
    private int hour;
    private int minute;
    private String day;
    private boolean isCheck;

    /**
     * Every field stays 0, null or false until it is set.
     */
    public AlarmModel() {
    }

    /**
     * For a weekday row: id, week and the time stay 0.
     */
    public AlarmModel(String day, boolean isCheck) {
        this.day = day;
        this.isCheck = isCheck;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getDay() {
        return day;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
