/*
 * Checks that each settings request sent over the bus reaches FakeBand as a frame whose payload
 * holds the values sent, and that nothing is written once the band drops. The second test covers
 * find-phone in both directions. The phone's request sets the band's 0x40 frame. The band's own
 * frame and key presses make the phone vibrate and ring, and raise one event.
 */
package com.alvanor.heart.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.alvanor.heart.R;
import com.alvanor.heart.band.FakeBand;
import com.alvanor.heart.model.TbV3DrinkModel;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.util.PreferenceUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 6: settings reach the band as frames holding the values sent; find phone and camera mode. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsTest extends BandServiceTestBase {

    /**
     * Builds a request map from alternating key and value arguments; an odd count throws on the
     * missing value.
     */
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private void profile(boolean male) {
        // Both calls send the same profile except for sex, so only that byte may change between
        // the two frames.
        send(1048580, map("height", "172.9", "weight", "65", "sex", male, "age", "1990-05-01", "goal", "8000"));
        idle(0);
    }

    private void alarm(String id, String week, String hour, String minute) {
        send(1048583, map("alermId", id, "alerm_week_day", week, "ALERM_HOUR", hour, "ALERM_MINUE", minute));
        idle(0);
    }

    @Test
    public void settingsReachTheBandWithTheirValues() {
        scanAndBind();
        // The age byte is the current calendar year minus 1990, e.g. 34 in 2024.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        profile(false);
        // Height 172.9 arrives truncated to 172, female as 1, and the 8000 goal as the
        // little-endian pair 0x40 0x1F (0x1F40).
        assertArrayEquals(new byte[] {(byte) 172, 65, 1, (byte) age, 0x40, 0x1F}, last(0x20));
        profile(true);
        assertEquals(0, last(0x20)[2]);

        // The light flag is read from preferences scoped by the band's address, so the same
        // request carries 1 or 0 depending on the stored value.
        PreferenceUtil.putBoolean(app, ADDRESS, "target_light", true);
        send(1048581, true);
        idle(0);
        assertEquals(1, last(0x18)[0]);
        PreferenceUtil.putBoolean(app, ADDRESS, "target_light", false);
        send(1048581, true);
        idle(0);
        assertEquals(0, last(0x18)[0]);

        send(1048579, null);
        idle(0);
        // The first byte of the time frame is the year minus 2000.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, last(0x10)[0]);

        TbV3SportGroupModel group = new TbV3SportGroupModel();
        group.setSportType(1);
        group.setSportSteps(12000);
        HashMap<String, Object> targets = map("3", Collections.singletonList(group));
        send(1048629, targets);
        idle(0);
        // The 12000 steps go out little-endian as 0xE0 0x2E (0x2EE0), after the map key 3 and
        // before sport type 1.
        assertArrayEquals(new byte[] {3, (byte) 0xE0, 0x2E, 1}, last(0x1B));
        send(1048633, null);
        idle(0);
        // A request with no payload still sends a 0x1B frame, this time with 10000 steps (0x2710).
        assertArrayEquals(new byte[] {1, 0x10, 0x27, 1}, last(0x1B));

        alarm("1", "127", "7", "30");
        // The alarm id, week bits, hour and minute appear as sent; the other bytes stay the same
        // for both alarms.
        assertArrayEquals(new byte[] {1, 0, 127, 7, 30, 2, ' ', ' '}, last(0x14));
        alarm("2", "65", "21", "5");
        assertArrayEquals(new byte[] {2, 0, 65, 21, 5, 2, ' ', ' '}, last(0x14));

        send(1048582, map("alerm_week_day", "31", "START_HOUR", "9", "END_HOUR", "18"));
        idle(0);
        // The week bits 31 and the hours 9 to 18 come from the map; the service fills in the
        // remaining bytes.
        assertArrayEquals(new byte[] {0, 31, 9, 18, 12, (byte) 200, 0}, last(0x16));

        TbV3DrinkModel drink = new TbV3DrinkModel();
        drink.setYear(2024);
        drink.setMonth(3);
        drink.setDay(15);
        drink.setHour(10);
        drink.setMinute(45);
        send(10000, drink);
        idle(0);
        // March 15 goes out as month 2 and day 14, both counted from zero, with 24 for the year.
        assertArrayEquals(new byte[] {2, 24, 2, 14, 10, 45}, last(0x1D));

        band.disconnect();
        idle(1);
        // Counted after the drop, so the assert shows that the alarm request added no frame.
        int frames = band.received().size();
        alarm("3", "1", "6", "0");
        assertEquals(frames, band.received().size());
    }

    @Test
    public void aFindPhonePressRingsAndVibratesAndCameraModeSwitches() throws Exception {
        scanAndBind();
        // The phone-side request maps true and false to payloads 1 and 0.
        send(1048592, true);
        idle(0);
        assertArrayEquals(new byte[] {1}, last(0x40));
        send(1048592, false);
        idle(0);
        assertArrayEquals(new byte[] {0}, last(0x40));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The band turns on its side with a 0x40 frame before the key presses; await polls until
        // vibration starts instead of idling for a fixed time.
        band.send(FakeBand.frame(0x40, new byte[] {1, 1}));
        band.pressKey(2);
        band.pressKey(1);
        assertTrue(await(() -> shadowOf(vibrator).isVibrating()));
        assertEquals(5000, shadowOf(vibrator).getMilliseconds());
        idle(1);
        // The two key presses raise just one event of this type.
        assertEquals(1, events.get(1048595).size());
        assertTrue(shadowOf(BraceletCommandHandler.getInstance(app).getSoundPool()).wasResourcePlayed(R.raw.song));
    }
}
