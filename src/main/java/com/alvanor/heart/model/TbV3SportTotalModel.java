/*
 * Holds one day's totals for one sport type of a user and band. It carries the packed date and its
 * parts, start, end and activity times, sleep time, count, the sport's steps, calories and
 * distance, and the day's total calories and steps. Several fields have setters only.
 * complete_progress is transient and filled by the caller that compares the calories with the
 * group goal.
 */
package com.alvanor.heart.model;

import org.aiven.framework.controller.database.annotation.Table;

/**
 * A day's sport totals of one sport type (table tb_v3_sport_total_data); date is yyyyMMdd.
 */
@Table(name = "tb_v3_sport_total_data")
public class TbV3SportTotalModel {

    private int id;
    private String uid;
    private String bluetoothDeviceId;
    /**
     * Packed as year × 10000 + month × 100 + day, so numeric order is date order and a day's rows
     * share one value.
     */
    private long date;
    private int year;
    private int month;
    private int day;
    private int week;
    private int sportType;
    private int start_time;
    private int end_time;
    private int activity_time;
    private int sleepTime;
    private int count;
    /**
     * Steps are kept as double like calories and distance; compare them with a tolerance or round
     * first, since arithmetic on doubles can leave fractions.
     */
    private double sportSteps;
    private double sportCalories;
    private double sportDistances;
    /**
     * sportCalories and totalCalories, like sportSteps and totalSteps, are set separately; this
     * class does not check that a sport figure fits within the day's total.
     */
    private double totalCalories;
    private double totalSteps;
    /** Sport calories against the group goal, times 10000; not stored. */
    private transient double complete_progress;

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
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

    public int getActivity_time() {
        return activity_time;
    }

    public void setActivity_time(int activity_time) {
        this.activity_time = activity_time;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getSportSteps() {
        return sportSteps;
    }

    public void setSportSteps(double sportSteps) {
        this.sportSteps = sportSteps;
    }

    public double getSportCalories() {
        return sportCalories;
    }

    public void setSportCalories(double sportCalories) {
        this.sportCalories = sportCalories;
    }

    public double getSportDistances() {
        return sportDistances;
    }

    public void setSportDistances(double sportDistances) {
        this.sportDistances = sportDistances;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void setTotalSteps(double totalSteps) {
        this.totalSteps = totalSteps;
    }

    /**
     * Divide by 100 for a percent: 240 sport kcal against a 300 kcal goal is 0.8 × 10000 = 8000,
     * that is 80 %.
     */
    public double getComplete_progress() {
        return complete_progress;
    }

    public void setComplete_progress(double complete_progress) {
        this.complete_progress = complete_progress;
    }
}
