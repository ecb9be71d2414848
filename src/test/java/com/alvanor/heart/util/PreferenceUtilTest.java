package com.alvanor.heart.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void eachBandKeepsItsOwnSwitches() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtil.putBoolean(context, "AA", "target_sleep", false);
        PreferenceUtil.putBoolean(context, "BB", "target_light", true);

        assertFalse(PreferenceUtil.getDeviceBoolean(context, "AA", "target_sleep", true));
        assertTrue(PreferenceUtil.getDeviceBoolean(context, "BB", "target_sleep", true));
        assertTrue(PreferenceUtil.getBoolean(context, "BB", "target_light"));
        assertFalse(PreferenceUtil.getBoolean(context, "AA", "target_light"));
    }
}
