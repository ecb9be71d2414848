/*
 * Fling animation for a BarChartView, run on a worker thread. Each frame it decays the velocity,
 * adds it to the view's scrollOffset, clamps the result through constrainOffset and posts a
 * redraw, pacing itself at about one frame per 20 ms.
 */
package com.alvanor.heart.ui;

class BarChartScroller implements Runnable {

    float velocity;
    boolean running;
    final BarChartView chartView;

    BarChartScroller(BarChartView chartView, float velocity) {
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
            // The int cast truncates, so a start of 40 runs 36, 32, 28 … 5, 4. The frame that
            // drops below 5 still moves the view, and the loop ends after that frame's pause.
            if (Math.abs(velocity) < 5F) {
                running = false;
            }
            long frameEnd = System.currentTimeMillis();
            // A frame that took 20 ms or more starts the next frame at once.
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
