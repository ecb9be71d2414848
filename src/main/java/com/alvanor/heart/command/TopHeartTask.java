/*
 * Returns a map holding SCALE, a double, and HEART_DATA, an int. For a request map carrying a
 * period key, a value and a HeartType, it fills both from HeartRateStore: the total duration and
 * that total divided by the completion count.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.sport.HeartRateStore;
import com.alvanor.heart.util.HeartType;

import java.util.HashMap;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;

class TopHeartTask implements ComplexCmd.OnRunInNewThread<Object> {
    final TopHeartCmd cmd;

    TopHeartTask(TopHeartCmd topHeartCmd) {
        this.cmd = topHeartCmd;
    }

    @Override
    public Object run(Object obj) {
        HashMap<String, Object> dataMap = new HashMap<>();
        try {
            cmd.startTime = System.currentTimeMillis();
            // Defaults are put first, so a null or non-map request, or an exception part way
            // through, still returns both keys with zero values.
            dataMap.put("SCALE", 0d);
            dataMap.put("HEART_DATA", 0);
            if (obj != null && obj instanceof HashMap) {
                HashMap<String, Object> mMap = (HashMap<String, Object>) obj;
                String tag_key = mMap.get("key").toString();
                String tag_value = mMap.get("data_value").toString();
                // This request uses the key "HEART_TYPE", unlike BottomHeartTask, which reads
                // "mHeartType".
                HeartType mHeartType = (HeartType) mMap.get("HEART_TYPE");

                // Both store queries use the same tag, value and type, so the scale divides
                // figures for the same period.
                int totalDuration = HeartRateStore.getInstance().getTotalDuration(tag_key, tag_value, mHeartType);
                int mCount = HeartRateStore.getInstance().getCompletionPercent(tag_key, tag_value, mHeartType);
                // Double division; an mCount of 0 (no day with time in the zone) keeps 0. Example:
                // 120 / 60.0 = 2.0.
                dataMap.put("SCALE", mCount == 0 ? 0d : totalDuration / ((mCount) * 1.0d));
                dataMap.put("HEART_DATA", totalDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataMap;
    }
}
