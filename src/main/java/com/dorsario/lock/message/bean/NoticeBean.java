/*
 * Gson target for one notice. The SerializedName keys map the server's capitalised JSON names onto
 * these fields.
 */
package com.dorsario.lock.message.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One notice or system message as the server lists it. CreateTime is in seconds.
 */
public class NoticeBean {
    @SerializedName("Id")
    public int id;

    @SerializedName("Title")
    public String title;

    @SerializedName("Content")
    public String content;

    @SerializedName("LinkUrl")
    public String linkUrl;

    /**
     * A reply without CreateTime leaves 0.
     */
    @SerializedName("CreateTime")
    public long createTime;
}
