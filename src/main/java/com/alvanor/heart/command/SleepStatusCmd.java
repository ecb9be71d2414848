/*
 * Loads a sleep summary for the requested period on a background SleepStatusTask and posts the
 * filled map back as RES_GET_SLEEP_STATUS. minutesBetween is the helper the task uses for
 * clock-time gaps.
 */
package com.alvanor.heart.command;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

public class SleepStatusCmd extends ComplexCmd {
    private INotification notification;

    @Override
    public void excute(INotification notification) {
        this.notification = notification;
        doRunNewThread(notification.getObj(), new SleepStatusTask(this, notification));
    }


    /**
     * Returns the minutes from start to end on a 1440-minute clock, wrapping past midnight when
     * end is smaller. Example: start 1380 and end 420 give -960, so the result is 1440 - 960 =
     * 480. Equal values give 0. For inputs from 0 to 1439 the result stays in 0 to 1439.
     */
    final int minutesBetween(int start, int end) {
        int during = end - start;
        if (during < 0) {
            try {
                during = Math.abs(during);
                during = 1440 - during;
                return during;
            } catch (Exception e) {
                e.printStackTrace();
            }
            during = 0;
        }
        return during;
    }

    @Override
    public void handleCompleted(Object obj) {
        addComplexResult(new Notification("RES_GET_SLEEP_STATUS",
                notification.getMediatorName(), obj));
    }
}
