package com.alvanor.heart.util;

/**
 * What a sport or sleep chart shows.
 */
public enum SportType {
    /**
     * Not the same as the model SportType that BleEventHandler parses from the 0x1A reply.
     */
    SPORT_STEPS, SPORT_CALORIE, SPORT_DISTANCE, SPORT_TIME, SPORT_SLEEP_TIME
}
