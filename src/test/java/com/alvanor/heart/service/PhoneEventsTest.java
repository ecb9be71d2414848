/*
 * Feeds phone-side events into the running service and checks what reaches FakeBand or the
 * notification shade. Posted notifications and SMS inbox changes become 0x31 text frames of the
 * form app:sender:text. Those frames are filtered by the per-band app switches, the
 * forward-nothing switch and the app's own notifications, and each new message goes out once.
 * Sport groups with clock reminders set for now and for five minutes later should show one
 * reminder after ScanTask runs twice.
 */
package com.alvanor.heart.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.alvanor.heart.R;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.sport.SportGroupManager;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 8: phone notifications and SMS go to the band as text frames; sport clock reminders show. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest extends BandServiceTestBase {

    /** The phone's SMS inbox, newest first. */
    public static class Inbox extends ContentProvider {
        /**
         * Inbox rows with index 0 newest; the list is static because Robolectric creates the
         * provider itself, and the test that uses it clears it first.
         */
        static final List<Object[]> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order and returns every row in list order, so the
            // newest message is the cursor's first row.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "address", "body"});
            rows.forEach(cursor::addRow);
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Texts of the 0x31 frames the band received. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (byte[] frame : band.received()) {
            if (frame[2] == 0x31) {
                // Byte 4 is printed as a signed number before the bar, and the text is decoded as
                // UTF-8 from byte 6 on.
                texts.add(frame[4] + "|" + new String(Arrays.copyOfRange(frame, 6, frame.length), StandardCharsets.UTF_8));
            }
        }
        return texts;
    }

    private void post(MyNotificationListenerService listener, String pkg, CharSequence title, int priority) {
        // Every post uses the text "hi", so posts differ only in package, title and priority.
        Notification notification = new Notification.Builder(app).setContentTitle(title).setContentText("hi")
                .setPriority(priority).build();
        // Delivered straight to the listener with id 1 and post time 0, bypassing the system's
        // notification manager.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, 0));
        idle(0);
    }

    @Test
    public void notificationsAndMessagesReachTheBandAsTextFrames() {
        Inbox.rows.clear();
        Inbox.rows.add(new Object[] {1L, "+100", "old"});
        // The inbox is registered under the sms authority before binding, so the service's
        // observer can query it.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        scanAndBind();
        MyNotificationListenerService listener = Robolectric.buildService(MyNotificationListenerService.class).create().get();

        post(listener, "com.twitter.android", "Bob", 0);
        SpannableString bold = new SpannableString("Amy");
        // The title carries a bold span; the frame must still hold its plain text.
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        post(listener, "com.whatsapp", bold, 0);
        post(listener, "com.skype.raider", "Eve", 0);
        // The same post from the same package again, now with priority 2, must add no frame.
        post(listener, "com.skype.raider", "Eve", 2);
        post(listener, "com.alvanor.heart", app.getString(R.string.push_shield), 0);
        // Switches are stored under the band's address; with TWITTER off the next post from that
        // package is dropped, and CLOSE_ALL drops the next post from any package.
        PreferenceUtil.putBoolean(app, ADDRESS, "TWITTER", false);
        post(listener, "com.twitter.android", "Ann", 0);
        PreferenceUtil.putBoolean(app, ADDRESS, "CLOSE_ALL", true);
        post(listener, "com.google.android.gm", "Joe", 0);

        // "Forward nothing" holds for SMS too; once it is off, a new message goes once.
        Inbox.rows.add(0, new Object[] {2L, "+200", "never mind"});
        // The "old" message already in the inbox is never sent, and this one arrives while
        // CLOSE_ALL is on, so it is dropped too.
        app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        idle(0);
        PreferenceUtil.putBoolean(app, ADDRESS, "CLOSE_ALL", false);
        Inbox.rows.add(0, new Object[] {3L, "+200", "see you"});
        app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        idle(0);
        // A second change with no new row must not send "see you" again.
        app.getContentResolver().notifyChange(Uri.parse("content://sms"), null);
        idle(0);
        // Every frame starts with 2 and lists only what passed each filter, in posting order.
        assertEquals(Arrays.asList("2|Twitter:Bob:hi", "2|WhatsApp:Amy:hi", "2|Skype:Eve:hi", "2|SMS:+200:see you"), texts());
    }

    @Test
    public void aSportClockReminderShowsAtItsTime() throws Exception {
        // Reminders are looked up for the session's band, so its address is set first.
        ZeronerMyApplication.getInstance().getSession().setBluetoothDeviceId(ADDRESS);
        Calendar now = Calendar.getInstance();
        // With under five seconds left in the minute, the test waits into the next minute so the
        // reminder minute cannot roll over before ScanTask runs.
        if (now.get(Calendar.SECOND) > 55) {
            Thread.sleep(6000);
            now = Calendar.getInstance();
        }
        // Minute of the day, e.g. 14:30 gives 870; (minute + 5) % 1440 wraps past midnight, so
        // 1438 gives 3.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (int[] typeAndTime : new int[][] {{1, minute}, {2, (minute + 5) % 1440}}) {
            TbV3SportGroupModel group = new TbV3SportGroupModel();
            group.setUid("0");
            group.setBluetoothDeviceId(ADDRESS);
            group.setSportType(typeAndTime[0]);
            // 127 sets all seven weekday bits, so the group applies whatever day today is.
            group.setWeekRepeat(127);
            group.setClockSwitch(1);
            group.setClockTime(typeAndTime[1]);
            SportGroupManager.getInstance().saveGroup(group);
        }

        // Run directly, since startService cancelled the timer; only one reminder may show, so the
        // second run must not repeat it.
        new ScanTask(service).run();
        new ScanTask(service).run();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n != shadowOf(service).getLastForegroundNotification()) shown.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        // Only the walking group, due this minute, shows; the group five minutes ahead does not
        // show yet.
        assertEquals(Arrays.asList(app.getString(R.string.clock_time_title, app.getString(R.string.sport_walking))), shown);
    }
}
