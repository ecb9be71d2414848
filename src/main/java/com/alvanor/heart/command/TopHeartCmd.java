/*
 * Computes heart-zone totals through a background TopHeartTask and posts the result as
 * RES_GET_TOP_HEART_DATA. It logs the seconds since the task set startTime.
 */
package com.alvanor.heart.command;

import org.aiven.framework.controller.util.imp.log.Logs;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class TopHeartCmd extends ComplexCmd {

    private INotification notification;
    /**
     * Package-private so TopHeartTask can stamp it. handleCompleted reads it for the elapsed-time
     * log.
     */
    long startTime = 0L;

    @Override
    public void excute(INotification notification) {
        this.notification = notification;
        // Runs TopHeartTask with the request object as its parameter.
        doRunNewThread(notification.getObj(), new TopHeartTask(this));
    }

    @Override
    public void handleCompleted(Object obj) {
        Logs.logPint("8888", "HeartTop数据消耗的时间:" + (System.currentTimeMillis() - startTime) / 1000d);
        // The reply is addressed with the original notification's mediator name.
        addComplexResult(new Notification("RES_GET_TOP_HEART_DATA",
                notification.getMediatorName(), obj));
    }

}
