/*
 * Handler for HeartChart redraws: message 0x1234, as sent by HeartChartDataLoader, invalidates the
 * chart.
 */
package com.alvanor.heart.ui;

import android.os.Handler;
import android.os.Message;

class HeartChartRefreshHandler extends Handler {

    final HeartChart chart;

    HeartChartRefreshHandler(HeartChart heartchart) {
        chart = heartchart;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0x1234) {
            chart.invalidate();
        }
    }
}
