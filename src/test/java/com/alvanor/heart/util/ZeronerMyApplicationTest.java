/*
 * Checks that a saved Session survives a restart of the application. The test saves a session,
 * clears the one held in memory and runs onCreate again. onCreate must then rebuild a Session from
 * storage that is a distinct object but has the same fields.
 */
package com.alvanor.heart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import com.alvanor.heart.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZeronerMyApplicationTest {

    @Test
    public void savedSessionIsLoadedAgainAtStart() {
        ZeronerMyApplication app = (ZeronerMyApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already run onCreate, so a session exists before anything is saved.
        assertNotNull(app.getSession());

        Session saved = new Session(false, 7, "Ann", "1", "1990-01-01", "170", "60");
        saved.setBluetoothDeviceId("AA:BB:CC:DD:EE:FF");
        app.saveSession(saved);
        // Clearing the in-memory session first means that whatever getSession returns after
        // onCreate was read back from storage.
        app.setSession(null);
        app.onCreate();

        Session loaded = app.getSession();
        // A different object shows that the session was rebuilt rather than kept.
        assertNotSame(saved, loaded);
        assertEquals(7, loaded.getUid());
        assertEquals("Ann", loaded.getNick_name());
        assertEquals("170", loaded.getHeight());
        assertEquals("AA:BB:CC:DD:EE:FF", loaded.getBluetoothDeviceId());
    }
}
