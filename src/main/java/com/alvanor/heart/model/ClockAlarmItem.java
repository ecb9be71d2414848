package com.alvanor.heart.model;

/**
 * A sport-clock reminder of one day: its title, its time (minutes of the day), the group id and
 * whether the group is the default one.
 */
public class ClockAlarmItem {

    private String title;
    private int time;
    private int id;
    private boolean isDefault;

    public ClockAlarmItem(String title, int time, int id, boolean isDefault) {
        this.title = title;
        // Minutes of the day: 450 is 07:30.
        this.time = time;
        this.id = id;
        this.isDefault = isDefault;
    }

    public String getTitle() {
        return title;
    }

    public int getTime() {
        return time;
    }
}
