package com.alvanor.heart.command;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders map entries whose keys look like "hour:minute" by the first number and then the second,
 * both compared as integers rather than as text; BottomHeartCmd.sortEntriesToArrays uses it.
 */
class EntryKeyComparator implements Comparator<Map.Entry<String, Object>> {
    final BottomHeartCmd cmd;

    EntryKeyComparator(BottomHeartCmd bottomHeartCmd) {
        this.cmd = bottomHeartCmd;
    }

    @Override
    public int compare(Map.Entry<String, Object> mapEnt, Map.Entry<String, Object> mapEnt1) {
        // Only the first two parts of a split key are read. The second part is read only when the
        // first parts are equal.
        String[] num1 = mapEnt.getKey().split(":");
        String[] num2 = mapEnt1.getKey().split(":");

        if (Integer.parseInt(num1[0]) == Integer.parseInt(num2[0])) {
            // Example: "8:15" against "8:40" gives 15 - 40 = -25, so "8:15" sorts first.
            return Integer.parseInt(num1[1]) - Integer.parseInt(num2[1]);
        } else {
            return Integer.parseInt(num1[0]) - Integer.parseInt(num2[0]);
        }
    }
}
