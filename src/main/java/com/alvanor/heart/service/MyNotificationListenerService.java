/*
 * Notification listener that relays messages from selected apps to the wristband.
 * onNotificationPosted checks a per-device CLOSE_ALL switch and per-app switches keyed by the
 * bound device id, then hands a match to handleNotification. That method reads the title and text
 * from the extras, drops status-only texts and empty ones, and builds a label:title:text string.
 * It skips a repeat of the last string within one second before NumberUtil.sendMessage sends it
 * with type 2. Creating the listener also starts BluetoothService, and destroying it asks for the
 * listener to be started again.
 */
package com.alvanor.heart.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.util.imp.log.Logs;

/**
 * 
 * 实现判断通知栏通知消息的监听类
 * 
 * */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MyNotificationListenerService extends NotificationListenerService {

    private boolean enabled = true;

    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public void onCreate() {
        super.onCreate();
        Logs.logPint("8888", "+++++++++++++读取通知栏的服务已经启动+++++++++");
        startBluetoothService();
    }

    public void onDestroy() {
        super.onDestroy();
        Logs.logPint("8888", "++++++++读取通知栏的服务已经死亡+++++++");
        Intent localIntent = new Intent(this, MyNotificationListenerService.class);
        startService(localIntent);
    }

    private void startBluetoothService() {
        Intent localIntent = new Intent(MyNotificationListenerService.this, BluetoothService.class);
        startService(localIntent);
    }

    /**
     * 获取通知打印出APP的消息
     * */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Session session = ZeronerMyApplication.getInstance().getSession();

        // 输出包名
        Log.d("devlog", "onNotificationPosted: " + sbn.getPackageName());

        // CLOSE_ALL defaults to false, so with nothing stored the per-app checks below are still
        // reached.
        if(PreferenceUtil.getDeviceBoolean(this, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "CLOSE_ALL", false)){
            return;
        }

        // Per-app switches default to true, package names are matched with contains, and only the
        // first matching branch runs.
        if (PreferenceUtil.getDeviceBoolean(this, session.getBluetoothDeviceId(), "FACEBOOK", true)
                && (sbn.getPackageName().contains("com.facebook.katana") || sbn.getPackageName().contains("com.facebook.orca"))) {

            handleNotification(notification, "Facebook");

        } else if (PreferenceUtil.getDeviceBoolean(this, session.getBluetoothDeviceId(), "TWITTER", true)
                && sbn.getPackageName().contains("com.twitter.android")) {

            handleNotification(notification, "Twitter");

        } else if (PreferenceUtil.getDeviceBoolean(this, session.getBluetoothDeviceId(), "WHATAPP", true)
                && sbn.getPackageName().contains("com.whatsapp")) {

            handleNotification(notification, "WhatsApp");

        } else if (PreferenceUtil.getDeviceBoolean(this, session.getBluetoothDeviceId(), "SKYPE", true)
                && (sbn.getPackageName().contains("com.skype.rover") || sbn.getPackageName().contains("com.skype.raider"))) {

            // For this app only PRIORITY_MAX notifications are relayed; lower-priority ones from
            // the same package are dropped without trying later branches.
            if (notification.priority == Notification.PRIORITY_MAX)
                handleNotification(notification, "Skype");

        } else if (PreferenceUtil.getDeviceBoolean(this, session.getBluetoothDeviceId(), "GMAIL", true)
                && sbn.getPackageName().contains("com.google.android.gm")) {
            handleNotification(notification, "G-mail");


        } else if (sbn.getPackageName().contains("com.alvanor.heart")) {
            // This app's own notifications use an empty label, so the text has no label prefix,
            // and only CLOSE_ALL can suppress them.
            handleNotification(notification, "");
        }
    }

    /**
     * 判断是否是重复的消息
     * */
    private boolean isDuplicate(String text) {
        // A repeat of the same text 600 ms after the last sent message counts as a duplicate.
        // After 1000 ms or more, or with different text, it is sent. abs also covers a clock that
        // moved backwards.
        if (Math.abs(System.currentTimeMillis() - lastNotifyTime) < 1000) {
            if (lastNotifyText.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skype、WeChat 的状态类消息判断
     */
    private boolean isIgnoredStatus(String appName, String notifyText) {
        // && binds tighter than ||, so each label is paired with its own tests. English status
        // words are compared case-insensitively by upper-casing, the Chinese ones exactly, and the
        // WeChat texts by contains.
        return appName.equals("Skype")
                && (notifyText.toUpperCase().equals("AVAILABLE") || notifyText.toUpperCase().equals("NOT CONNECTED"))
                || appName.equals("Skype")
                && (notifyText.equals("在线") || notifyText.equals("未接通"))
                || appName.equals("WeChat")
                && notifyText.toUpperCase().contains("RUNNING")
                || appName.equals("WeChat")
                && notifyText.contains("正在运行");
    }

    /**
     * Text and time of the last message sent, for the duplicate check.
     */
    long lastNotifyTime = 0;

    /**
     * Both fields are updated only after a message passes every check, so dropped notifications
     * never restart the duplicate window; the initial time of 0 keeps the first message from ever
     * counting as a duplicate.
     */
    String lastNotifyText = "";

    /**
     * 处理获取到的消息
     * */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void handleNotification(Notification notification, String appName) {

        Bundle extras = notification.extras;
        // Notifications without extras carry no title or text to relay, so they are skipped.
        if (extras == null || extras.isEmpty()) {
            return;
        }

        CharSequence notifyDetailTitle = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence notifyDetailText = extras.getCharSequence(Notification.EXTRA_TEXT);
        // The summary text is the fallback when EXTRA_TEXT is missing.
        if (notifyDetailText == null) {
            notifyDetailText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
        }

        /****** gmail 显示的是整段内容 ******/
        if (appName.equals("G-mail")) {
            // For the mail label the big text, when present, replaces the short text, with
            // newlines turned into colons so it stays on one line.
            CharSequence notifyLine = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (notifyLine != null) {
                notifyDetailText = notifyLine.toString().replace("\n", ":");
            }
        }

        // A null text becomes empty here and is then dropped by the empty check after the status
        // filter.
        String notifyDetail = notifyDetailText == null ? "" : notifyDetailText.toString().trim();

        // 忽略一些状态的判断
        if (isIgnoredStatus(appName, notifyDetail)) {
            return;
        }
        if (NumberUtil.isEmpty(notifyDetail)) {
            return;
        }
        Logs.logPint("通知的消息:", "标题:" + notifyDetailTitle + "," + "内容:" + notifyDetail);

        // Label L, title Hi and text Ok give L:Hi:Ok; with an empty label the result is Hi:Ok, and
        // a null title is appended as the word null.
        String title = appName;
        if (!NumberUtil.isEmpty(appName)) {
            title += ":";
        }
        title += notifyDetailTitle;
        title += ":";
        title += notifyDetail;

        if (isDuplicate(title)) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        lastNotifyText = title;

        NumberUtil.sendMessage(this, title, 2);
    }

    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
