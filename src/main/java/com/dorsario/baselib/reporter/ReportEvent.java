/*
 * A plain Gson data holder. The SerializedName annotations fix the JSON keys that the server
 * receives, and the transient id keeps the store's row id out of the uploaded JSON.
 */
package com.dorsario.baselib.reporter;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * One recorded event, as EventStore keeps it and ReportUploader sends it.
 */
public class ReportEvent {
    /** Row id in EventStore; not sent. */
    public transient int id;
    @SerializedName("Currenttime")
    public long currentTime;
    @SerializedName("Longitude")
    public double longitude;
    @SerializedName("Latitude")
    public double latitude;
    @SerializedName("UserId")
    public String UserId;
    @SerializedName("Event")
    public String event;
    @SerializedName("EventTag")
    public String eventTag;
    /**
     * Null when the event had no attributes; by default Gson then leaves the key out.
     */
    @SerializedName("Attribute")
    public JsonObject attribute;
}
