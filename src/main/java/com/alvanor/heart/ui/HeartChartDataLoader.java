/*
 * Background task that replays a HeartChart's data into its shown lists. It clears the lists and
 * makes all four paints transparent, then copies every fifth sample with a redraw message and a 5
 * ms pause each time. It stops early if dataVersion changes during the copy.
 */
package com.alvanor.heart.ui;

import android.util.Log;

class HeartChartDataLoader implements Runnable {

    final HeartChart chart;

    HeartChartDataLoader(HeartChart heartchart) {
        chart = heartchart;
    }

    @Override
    public void run() {
        chart.shownData.clear();
        chart.shownIndexes.clear();
        chart.linePaint.setAlpha(0);
        chart.fillPaint.setAlpha(0);
        chart.labelPaint.setAlpha(0);
        chart.markPaint.setAlpha(0);
        // Snapshot of dataVersion, checked again before each sample is copied.
        int version = chart.dataVersion;

        if( chart.heartData != null) {
            for (int index = 0; index < chart.heartData.size(); index += 5) {
                // stop when new data was set meanwhile
                if (version != chart.dataVersion) {
                    Log.d("HeartChart", "run: data dirty.");
                    break;
                }
                try {
                    // The index is recorded even when its sample is null, so shownIndexes can grow
                    // longer than shownData.
                    chart.shownIndexes.add(index);
                    if (chart.heartData.get(index) != null)
                        chart.shownData.add(chart.heartData.get(index));
                    // Always true because index moves in steps of 5, so each sample triggers a redraw
                    // and a 5 ms pause.
                    if (index % 5 == 0) {
                        chart.refreshHandler.sendEmptyMessage(0x1234);
                        Thread.sleep(5L);
                    }
                } catch ( InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        }

        // Sent even after an early stop or when heartData is null, so the cleared chart is always
        // redrawn.
        chart.refreshHandler.sendEmptyMessage(0x1234);
    }
}
