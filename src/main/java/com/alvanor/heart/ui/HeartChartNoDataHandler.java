/*
 * Handler that invalidates its HeartChartNoData view when it gets message 0x1234; other codes do
 * nothing.
 */
package com.alvanor.heart.ui;

import android.os.Handler;
import android.os.Message;

class HeartChartNoDataHandler extends Handler {

    final HeartChartNoData chart;

    HeartChartNoDataHandler(HeartChartNoData heartchartnodata) {
        chart = heartchartnodata;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0x1234) {
            chart.invalidate();
        }
    }
}
