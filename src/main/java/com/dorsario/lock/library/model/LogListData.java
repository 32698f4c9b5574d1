/*
 * Holds a list of log entries, each with a type, user id and timestamp, together with a separate
 * total count, and gives text forms of both through toString.
 */
package com.dorsario.lock.library.model;

import java.util.ArrayList;
import java.util.List;

public class LogListData {
    /**
     * total is set independently of items and does not change when entries are added.
     */
    public final List<LogItem> items = new ArrayList<LogItem>();
    public int total = 0;   // items总条数

    public static class LogItem {
        public int type = 0;
        public int uid = 0;         // 用户id
        public long timestamp = 0;

        public LogItem(int type, int uid, long timestamp) {
            this.type = type;
            this.uid = uid;
            this.timestamp = timestamp;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "type='" + type + '\'' +
                    ", uid=" + uid +
                    '\'' +", timestamp=" + timestamp +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Data{" +
                "total='" + total + '\'' +
                ", items=" + items +
                '}';
    }
}
