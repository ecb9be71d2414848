package com.alvanor.heart.util;

import com.alvanor.heart.R;

/**
 * The sport types of a sport group or session: the value stored in sport_type/sportType, the name
 * and icon shown, and the energy factor (kcal per target step). Running (7) is not one of them.
 */
public enum SportNewType {
    /**
     * sportValue is what gets stored and what toSportNewType matches, so existing values must not
     * change; 1000 target steps of walking give 1000 × 0.04 = 40 kcal.
     */
    SPORT_TYPE_WALKING(1, R.string.sport_walking, R.drawable.ic_sport_walking, 0.04),
    SPORT_TYPE_SITUP(2, R.string.sport_situp, R.drawable.ic_sport_situp, 0.05),
    SPORT_TYPE_PULLUP(3, R.string.sport_pullup, R.drawable.ic_sport_pullup, 0.06),
    SPORT_TYPE_PUSHUP(4, R.string.sport_pushup, R.drawable.ic_sport_pushup, 0.05),
    SPORT_TYPE_JUMP(5, R.string.sport_jump, R.drawable.ic_sport_jump, 0.07),
    SPORT_TYPE_SLAP(6, R.string.sport_slap, R.drawable.ic_sport_slap, 0.03);

    private final int sportValue;
    private final int sportName;
    private final int sportRes;
    private final double energy;

    SportNewType(int sportValue, int sportName, int sportRes, double energy) {
        this.sportValue = sportValue;
        this.sportName = sportName;
        this.sportRes = sportRes;
        this.energy = energy;
    }

    public int getSportValue() {
        return sportValue;
    }

    /** String resource of the name. */
    public int getSportName() {
        return sportName;
    }

    /** Drawable resource of the icon. */
    public int getSportRes() {
        return sportRes;
    }

    public double getEnergy() {
        return energy;
    }
}
