/*
 * Runs registration, login and password change through the Facede command bus against a
 * FakeServer, sending them as the screens would. A mediator registered before each test files
 * every RES_REGISTER, RES_LOGIN and RES_UPDATE_PASSWORD notification by name in answers, and ask
 * waits until the expected name appears. Every step uses the one account named ann, so the steps
 * must run in this order: each login depends on which password the server holds after the step
 * before it.
 */
package com.alvanor.heart.command;

import static com.alvanor.heart.StartApp.waitFor;
import static org.junit.Assert.assertEquals;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.server.FakeServer;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;
import java.util.Map;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.view.IMediator;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCommandsTest {

    private final ZeronerMyApplication app = ZeronerMyApplication.getInstance();
    /**
     * Holds the latest answer for each notification name; ask removes the old entry first, so an
     * earlier answer cannot end its wait.
     */
    private final Map<String, INotification> answers = new HashMap<>();
    private FakeServer server;

    @Before
    public void setUp() throws Exception {
        server = new FakeServer();
        server.pointAppHere(app);
        // The mediator only records answers; its handleException does nothing, so a failing
        // command leaves answers without the expected name.
        Facede.getInstance().registerMediator(new IMediator() {
            public String getMediatorName() {
                return "account";
            }

            public String[] listNotificationInterests() {
                return new String[] { "RES_REGISTER", "RES_LOGIN", "RES_UPDATE_PASSWORD" };
            }

            public void handNotification(INotification n) {
                answers.put(n.getName(), n);
            }

            public void handleException(SoftException e) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends {action, name, password, then key/value pairs} to command as a screen would; gives "SUCCESS STATUS". */
    private String ask(String result, ComplexCmd command, String action, String password, String... more) throws Exception {
        JSONObject request = new JSONObject().put("action", action).put("name", "ann").put("password", password);
        // more holds keys and values in turn; an odd count makes more[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            request.put(more[i], more[i + 1]);
        }
        answers.remove(result);
        // The command is registered again on each call under CMD_ plus the action, so each ask
        // runs the command object it was given.
        Facede.getInstance().registerCommand("account", "CMD_" + action, command);
        Facede.getInstance().sendNotification(new Notification("CMD_" + action, "account", request));
        waitFor(() -> answers.containsKey(result));
        Map<?, ?> answer = (Map<?, ?>) answers.get(result).getObj();
        // A success with an empty STATUS reads as "true "; a refusal gives false followed by the
        // server's message.
        return answer.get("SUCCESS") + " " + answer.get("STATUS");
    }

    @Test
    public void registerLogInChangeThePasswordAndLogInAgain() throws Exception {
        assertEquals("true ", ask("RES_REGISTER", new RegisterCommand(), "register", "pw1", "nick_name", "Ann",
                "sex", "1", "birth", "1990-05-20", "height", "168", "weight", "60"));
        assertEquals("true ", ask("RES_LOGIN", new LoginCommand(), "login", "pw1"));
        // Login saves the session under PARAM_SESSION, with the server's uid 1 and the fields
        // given at registration.
        Session session = (Session) PreferenceUtil2.getObject(app, "PARAM_SESSION");
        assertEquals("1 Ann 1 1990-05-20 168 60", session.getUid() + " " + session.getNick_name() + " "
                + session.getSex() + " " + session.getBirth() + " " + session.getHeight() + " " + session.getWeight());
        assertEquals("Ann", app.getSession().getNick_name());

        // The wrong old password must be refused before the right one changes the password to pw2.
        assertEquals("false wrong name or password", ask("RES_UPDATE_PASSWORD", new UpdatePasswordCmd(), "update_password",
                "bad", "new_password", "pw2"));
        assertEquals("true ", ask("RES_UPDATE_PASSWORD", new UpdatePasswordCmd(), "update_password", "pw1",
                "new_password", "pw2"));
        // A fresh empty session shows that the refused login with the old password fills in
        // nothing, while the login with pw2 brings back uid 1.
        app.setSession(new Session(false, 0, null, null, null, "", ""));
        assertEquals("false wrong name or password", ask("RES_LOGIN", new LoginCommand(), "login", "pw1"));
        assertEquals(null, app.getSession().getNick_name());
        assertEquals("true ", ask("RES_LOGIN", new LoginCommand(), "login", "pw2"));
        assertEquals(1, app.getSession().getUid());
    }
}
