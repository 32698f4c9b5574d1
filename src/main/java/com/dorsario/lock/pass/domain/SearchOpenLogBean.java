package com.dorsario.lock.pass.domain;

/**
 * The last open of a lock as kept in table open_log: where (lat, lon) and when (time, seconds).
 */
public class SearchOpenLogBean {
    public String mac;
    public String name;
    public double lat;
    public double lon;
    public long time;
}
