package com.alvanor.heart.model;

import com.alvanor.heart.util.SportNewType;

/**
 * A sport type of today's plan, with whether its goal is reached.
 */
public class SportItem {

    private SportNewType type;
    private boolean complete;

    /**
     * Both fields are fixed here; nothing in the class changes them.
     */
    public SportItem(SportNewType type, boolean complete) {
        this.type = type;
        this.complete = complete;
    }
}
