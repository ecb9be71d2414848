package com.alvanor.heart.ui;

/**
 * Moves the wheel in steps of 10 pixels every 5 ms, covering five item heights.
 */
class WheelScrollTask implements Runnable {

    final WheelView wheel;
    final int direction;

    WheelScrollTask(WheelView wheelview, int i) {
        wheel = wheelview;
        direction = i;
    }

    @Override
    public void run() {
        int j;
        // The sign of direction picks the way. Zero or negative moves items upward by negative
        // offsets.
        for (j = 0; j < wheel.itemHeight * 5; j += 10) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
            wheel.moveItems(direction <= 0 ? j * -1 : j);
        }

        WheelView wheelview = wheel;
        // last offset that was applied in the loop
        int k;
        if (direction > 0) {
            // The loop exits after j has passed its last used value, so 10 is taken back. With an
            // itemHeight of 40, j ends at 200 and 190 was applied.
            k = j - 10;
        } else {
            k = j * -1 + 10;
        }
        wheelview.finishMove(k);
        wheel.updateSelection();
    }
}
