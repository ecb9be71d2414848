package com.alvanor.heart.ui;

import android.os.Message;

/**
 * Scrolls every wheel item one pixel at a time over |distance| pixels, then reports the item at
 * the center.
 */
class WheelAutoScrollTask implements Runnable {

    final WheelView wheel;
    final int distance;

    WheelAutoScrollTask(WheelView wheelview, int distance) {
        wheel = wheelview;
        this.distance = distance;
    }

    @Override
    public void run() {
        // The absolute distance and its sign; zero counts as negative.
        int steps = distance <= 0 ? -distance : distance;
        int sign = distance <= 0 ? -1 : 1;
        // Runs |distance| single-pixel steps, and each step asks the handler to redraw.
        for (; steps > 0; steps--) {
            for (WheelItem item : wheel.items) {
                item.scrollBy(sign);
            }
            Message message = new Message();
            message.what = 1;
            wheel.handler.sendMessage(message);
            try {
                Thread.sleep(2L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Here steps is always 0, so this final pass adds no extra movement.
        for (WheelItem item : wheel.items) {
            item.scrollBy(steps * sign);
        }
        Message message = new Message();
        message.what = 1;
        wheel.handler.sendMessage(message);
        try {
            Thread.sleep(2L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // report the first item that ended up in the center
        for (WheelItem item : wheel.items) {
            if (item.isInCenter()) {
                if (wheel.listener != null) {
                    wheel.listener.onPicked(item.index, item.text);
                }
                break;
            }
        }
    }
}
