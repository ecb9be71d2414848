/*
 * Sends one request through the Facede bus and blocks until the named answer or an exception
 * arrives, idling the main looper so callbacks posted there can run. ask registers a new probe,
 * plus the command under sender probe, and removes both in a finally block, so the next call can
 * register the same names again. signIn sets the session that the command tests query with.
 */
package com.alvanor.heart.command;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;

/** A test mediator that sends a request through Facede as a screen does and waits for the answer. */
final class CommandProbe implements IMediator {
    private final String result;
    private INotification answer;
    /**
     * Set by handleException; it ends the wait early and is shown in the assert message.
     */
    private SoftException failure;

    private CommandProbe(String result) {
        this.result = result;
    }

    /** Signs in user 7 with band AA:BB, the owner of the rows the tests save. */
    static void signIn() {
        // The test rows are saved with this uid 7 and device AA:BB, so the session and the rows
        // must match.
        Session session = new Session(false, 7, "Ann", "1", "1990-01-01", "170", "60");
        session.setBluetoothDeviceId("AA:BB");
        ZeronerMyApplication.getInstance().setSession(session);
    }

    /** Sends name {key, value, ...} to command and gives back the object of the answer named result. */
    static Object ask(String name, String result, ComplexCmd command, Object... request) throws InterruptedException {
        HashMap<String, Object> map = new HashMap<>();
        // request alternates String keys and values; a key that is not a String fails the cast.
        for (int i = 0; i < request.length; i += 2) {
            map.put((String) request[i], request[i + 1]);
        }
        CommandProbe probe = new CommandProbe(result);
        Facede facede = Facede.getInstance();
        facede.registerMediator(probe);
        facede.registerCommand("probe", name, command);
        try {
            facede.sendNotification(new Notification(name, "probe", map));
            // Waits at most 500 rounds of a 10 ms sleep plus a looper idle, about five seconds,
            // and stops as soon as either callback has fired.
            for (int i = 0; i < 500 && probe.answer == null && probe.failure == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            facede.removeMediator(probe);
            facede.removeCommand("probe", name);
        }
        // If no answer came, the test fails with the exception text, or with null if no exception
        // came either.
        assertTrue("failure " + probe.failure, probe.answer != null);
        return probe.answer.getObj();
    }

    @Override
    public String getMediatorName() {
        return "probe";
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {result};
    }

    @Override
    public void handNotification(INotification n) {
        answer = n;
    }

    @Override
    public void handleException(SoftException e) {
        failure = e;
    }
}
