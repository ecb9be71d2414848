/*
 * Checks NumberUtil's lenient parsing, weekday bit masks and rounding by passing fixed inputs and
 * comparing each result with its expected value.
 */
package com.alvanor.heart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void parsingFallsBackToTheDefault() {
        assertEquals(20240305, NumberUtil.toInt("20240305", 0));
        // "7.5" is not a whole number, so toInt returns the default 7 rather than a truncated
        // value.
        assertEquals(7, NumberUtil.toInt("7.5", 7));
        assertEquals(3L, NumberUtil.toLong(null, 3L));
        assertEquals(150.0, NumberUtil.parseDouble("", 150.0), 0);
    }

    @Test
    public void weekDaysAreTheSetBitsBelowSeven() {
        // 0b11000101 has bits 0, 2, 6 and 7 set. Bit 7 is dropped because only bits 0 to 6 count
        // as days.
        assertEquals(Arrays.asList(0, 2, 6), NumberUtil.getWeekDays(0b11000101));
        assertTrue(NumberUtil.isBitSet(6, 0b1000000));
        // Bit 7 lies outside the seven-bit mask 0b1111111, so it reads as unset.
        assertFalse(NumberUtil.isBitSet(7, 0b1111111));
    }

    @Test
    public void roundingIsHalfUpWithDefaultForNaN() {
        assertEquals(64.96f, NumberUtil.round(64.9606f, 2, 0.0), 0);
        assertEquals(2.4, NumberUtil.roundValue(2.35, 0.0), 0);
        assertEquals(0.0, NumberUtil.roundValue(Double.NaN, 0.0), 0);
    }
}
