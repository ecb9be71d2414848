/*
 * Describes one sport goal: the sport type, the weekdays it repeats on, a reminder switch and
 * time, the session duration, count and steps, and calorie goals overall and per weekday. It is
 * Serializable with a fixed serialVersionUID. goalCalorie and the seven weekday goals are set
 * independently, and of the weekday goals only Monday's has a getter here.
 */
package com.alvanor.heart.model;

import java.io.Serializable;

import org.aiven.framework.controller.database.annotation.Table;

/**
 * A sport goal of the user (table tb_v3_sport_group). weekRepeat has a bit per weekday (bits 0..6,
 * bit 6 is Monday, bit 0 Sunday); clockTime is minutes of the day; the goals are kcal.
 */
@Table(name = "tb_v3_sport_group")
public class TbV3SportGroupModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String uid;
    private String bluetoothDeviceId;
    private int sportType;
    /**
     * Monday is bit 6 (64) and Sunday bit 0 (1), so Monday to Friday is 64+32+16+8+4 = 124 and
     * every day 127. Test a day with (weekRepeat >> bit) & 1. With the week chart's index (0 =
     * Monday, 6 = Sunday), bit = 6 - index, so Saturday, index 5, is bit 1.
     */
    private int weekRepeat;
    private int clockSwitch;
    /**
     * 450 means 07:30, and the range 0..1439 stays within one day.
     */
    private int clockTime;
    private int defaultSport;
    private int duration;
    private int count;
    private int sportSteps;
    /**
     * Changing goalCalorie does not touch monGoalCal through sunGoalCal, nor the reverse; callers
     * that keep them related must set both.
     */
    private int goalCalorie;
    private int monGoalCal;
    private int tueGoalCal;
    private int wedGoalCal;
    private int thurGoalCal;
    private int friGoalCal;
    private int satGoalCal;
    private int sunGoalCal;

    public int getId() {
        return id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getWeekRepeat() {
        return weekRepeat;
    }

    public void setWeekRepeat(int weekRepeat) {
        this.weekRepeat = weekRepeat;
    }

    public int getClockSwitch() {
        return clockSwitch;
    }

    public void setClockSwitch(int clockSwitch) {
        this.clockSwitch = clockSwitch;
    }

    public int getClockTime() {
        return clockTime;
    }

    public void setClockTime(int clockTime) {
        this.clockTime = clockTime;
    }

    public int getDefaultSport() {
        return defaultSport;
    }

    public void setDefaultSport(int defaultSport) {
        this.defaultSport = defaultSport;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSportSteps() {
        return sportSteps;
    }

    public void setSportSteps(int sportSteps) {
        this.sportSteps = sportSteps;
    }

    public int getGoalCalorie() {
        return goalCalorie;
    }

    public void setGoalCalorie(int goalCalorie) {
        this.goalCalorie = goalCalorie;
    }

    public int getMonGoalCal() {
        return monGoalCal;
    }

    public void setMonGoalCal(int monGoalCal) {
        this.monGoalCal = monGoalCal;
    }

    public void setTueGoalCal(int tueGoalCal) {
        this.tueGoalCal = tueGoalCal;
    }

    public void setWedGoalCal(int wedGoalCal) {
        this.wedGoalCal = wedGoalCal;
    }

    public void setThurGoalCal(int thurGoalCal) {
        this.thurGoalCal = thurGoalCal;
    }

    public void setFriGoalCal(int friGoalCal) {
        this.friGoalCal = friGoalCal;
    }

    public void setSatGoalCal(int satGoalCal) {
        this.satGoalCal = satGoalCal;
    }

    public void setSunGoalCal(int sunGoalCal) {
        this.sunGoalCal = sunGoalCal;
    }
}
