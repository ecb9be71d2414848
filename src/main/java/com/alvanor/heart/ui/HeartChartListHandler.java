/*
 * Handler that redraws its HeartChartList when it gets message 0x1234; it ignores any other
 * message code.
 */
package com.alvanor.heart.ui;

import android.os.Handler;
import android.os.Message;

class HeartChartListHandler extends Handler {

    final HeartChartList chartList;

    HeartChartListHandler(HeartChartList heartchartlist) {
        chartList = heartchartlist;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0x1234) {
            chartList.invalidate();
        }
    }
}
