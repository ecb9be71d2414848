/*
 * Fling animation for a SleepBarChartView, run on a worker thread. Each frame it decays the
 * velocity, adds it to scrollOffset, clamps through constrainOffset and posts a redraw, aiming at
 * about 20 ms per frame.
 */
package com.alvanor.heart.ui;

class SleepBarChartScroller implements Runnable {

    float velocity;
    boolean running;
    final SleepBarChartView chartView;

    SleepBarChartScroller(SleepBarChartView chartView, float velocity) {
        this.chartView = chartView;
        running = true;
        this.velocity = velocity;
    }

    @Override
    public void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();
            // fling slows down by 10% per frame
            velocity = (int) (0.9F * velocity);
            chartView.scrollOffset = chartView.scrollOffset + velocity;
            chartView.constrainOffset();
            chartView.postInvalidate();
            // The int truncation speeds the decay, so 12 becomes 10, then 9. The frame that falls
            // below 5 is still applied before the loop ends.
            if (Math.abs(velocity) < 5F) {
                running = false;
            }
            long frameEnd = System.currentTimeMillis();
            // Only the time left in the 20 ms budget is slept, so slow frames are not delayed
            // further.
            if (frameEnd - frameStart < 20L) {
                try {
                    Thread.sleep(20L - (frameEnd - frameStart));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
