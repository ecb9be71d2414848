package com.alvanor.heart.ui;

/**
 * Moves the wheel in steps of 10 pixels every 5 ms, covering five item heights.
 */
class WheelScrollTask implements Runnable {

    final WheelView wheel;
    final int direction;

    WheelScrollTask(WheelView wheelview, int direction) {
        wheel = wheelview;
        this.direction = direction;
    }

    @Override
    public void run() {
        int offset;
        // The sign of direction picks the way. Zero or negative moves items upward by negative
        // offsets.
        for (offset = 0; offset < wheel.itemHeight * 5; offset += 10) {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
            wheel.moveItems(direction <= 0 ? -offset : offset);
        }

        // last offset that was applied in the loop
        int lastOffset;
        if (direction > 0) {
            // The loop exits after offset has passed its last used value, so 10 is taken back. With an
            // itemHeight of 40, offset ends at 200 and 190 was applied.
            lastOffset = offset - 10;
        } else {
            lastOffset = -offset + 10;
        }
        wheel.finishMove(lastOffset);
        wheel.updateSelection();
    }
}
