package com.alvanor.heart.util;

import android.app.Application;

import com.alvanor.heart.model.Session;

import java.io.File;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * The application: holds the signed-in session (kept as the preference PARAM_SESSION), the
 * database, the band's connection state, and relays CMD_PROJECT_PUBLIC as RES_PROJECT_PUBLIC.
 */
public class ZeronerMyApplication extends Application {

    /** Folder for downloads such as the update apk. */
    public static String appDir;

    private static ZeronerMyApplication instance;

    private Session session;
    private FinalDb db;
    private final ConnectState connectState = new ConnectState();

    public static ZeronerMyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance() works from here on; before onCreate it gives null.
        instance = this;
        File dir = getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, and the internal
        // files folder is used instead.
        appDir = (dir != null ? dir : getFilesDir()).getAbsolutePath();
        // null when nothing is stored or it cannot be read back; an object of another class stored
        // here would throw ClassCastException.
        session = (Session) PreferenceUtil2.getObject(this, "PARAM_SESSION");
        if (session == null) {
            // Nobody signed in yet: no profile, and height and weight "" so the guide offers its
            // defaults.
            session = new Session(false, 0, null, null, null, "", "");
        }
        // NumberUtil.sendMessage posts CMD_PROJECT_PUBLIC, and this command relays it.
        Facede.getInstance().registerCommand(null, "CMD_PROJECT_PUBLIC", new PublicRelayCmd());
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        // Not stored; saveSession keeps it across restarts.
        this.session = session;
    }

    /** Sets the session and stores it, so it is there again after a restart. */
    public void saveSession(Session session) {
        setSession(session);
        PreferenceUtil2.saveObject(this, "PARAM_SESSION", session);
    }

    public FinalDb getDb() {
        // The database is opened on first use, not in onCreate.
        if (db == null) {
            db = FinalDb.create(this, "heart.db");
        }
        return db;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    /** Whether the band is connected, and whether a binding is under way. */
    public static class ConnectState {
        private boolean connect;
        private boolean binding;

        public boolean isConnect() {
            return connect;
        }

        public void setConnect(boolean connect) {
            this.connect = connect;
        }

        public boolean isBinding() {
            return binding;
        }

        public void setIsBinding(boolean binding) {
            this.binding = binding;
        }
    }

    /** Re-sends a CMD_PROJECT_PUBLIC notification as RES_PROJECT_PUBLIC with the same type and object. */
    public static class PublicRelayCmd extends ComplexCmd {
        @Override
        public void excute(INotification n) {
            // Mediator name, type and object pass through unchanged; only the notification name
            // differs.
            addComplexResult(new Notification("RES_PROJECT_PUBLIC", n.getMediatorName(), n.getType(), n.getObj()));
        }
    }
}
