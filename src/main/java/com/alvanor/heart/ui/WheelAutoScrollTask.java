package com.alvanor.heart.ui;

import android.os.Message;

import java.util.Iterator;

/**
 * Scrolls every wheel item one pixel at a time over |distance| pixels, then reports the item at
 * the center.
 */
class WheelAutoScrollTask implements Runnable {

    final WheelView wheel;
    final int distance;

    WheelAutoScrollTask(WheelView wheelview, int i) {
        wheel = wheelview;
        distance = i;
    }

    @Override
    public void run() {
        // The absolute distance. j holds the sign, and zero counts as negative.
        int i = distance <= 0 ? distance * -1 : distance;
        int j = distance <= 0 ? -1 : 1;
        // Runs |distance| single-pixel steps, and each step asks the handler to redraw.
        for (; i > 0; i--) {
            for (Iterator iterator = wheel.items.iterator(); iterator.hasNext(); ((WheelItem) iterator.next()).scrollBy(1 * j)) ;
            Message message = new Message();
            message.what = 1;
            wheel.handler.sendMessage(message);
            try {
                Thread.sleep(2L);
            } catch (InterruptedException interruptedexception1) {
                interruptedexception1.printStackTrace();
            }
        }

        // Here i is always 0, so this final pass adds no extra movement.
        for (Iterator iterator1 = wheel.items.iterator(); iterator1.hasNext(); ((WheelItem) iterator1.next()).scrollBy(i * j)) ;
        Message message1 = new Message();
        message1.what = 1;
        wheel.handler.sendMessage(message1);
        try {
            Thread.sleep(2L);
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
        // report the first item that ended up in the center
        for (Iterator iterator2 = wheel.items.iterator(); iterator2.hasNext(); ) {
            WheelItem wheelitem = (WheelItem) iterator2.next();
            if (wheelitem.isInCenter()) {
                if (wheel.listener != null) {
                    wheel.listener.onPicked(wheelitem.index, wheelitem.text);
                }
                break;
            }
        }
    }
}
