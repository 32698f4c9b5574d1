/*
 * Gson target for a push payload, mapping the JSON key "Type" to an int.
 */
package com.dorsario.lock.jpush;

import com.google.gson.annotations.SerializedName;

public class PushTypeBean {
    @SerializedName("Type")
    public int type;
}
