package com.alvanor.heart.model;

/**
 * An alarm of the band: its time, its day label and whether it is on.
 */
public class AlarmModel {

    private int hour;
    private int minute;
    private String day;
    private boolean isCheck;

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
