/*
 * Holds a lock's parsed open log: the firmware version plus the openings in the order they are
 * added. items starts empty, so it is never null for a new list.
 */
package com.dorsario.lock.library.domain;

import java.util.ArrayList;
import java.util.Date;

/** The open log a lock returns ("03"): its firmware version and one entry per opening. */
public class KeyLogList {
    public String version;
    public ArrayList<Entry> items = new ArrayList<>();

    public static class Entry {
        /** Who opened (may be null). */
        public String name;
        /** When (may be null). */
        public Date time;

        public Entry(String name, Date time) {
            this.name = name;
            this.time = time;
        }
    }
}
