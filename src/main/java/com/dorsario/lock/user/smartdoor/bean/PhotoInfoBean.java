/*
 * Read-only holder for a mobile number, name and photo URL; with no setters, only reflection can
 * fill its private fields.
 */
package com.dorsario.lock.user.smartdoor.bean;

public class PhotoInfoBean {
    private String mobile;
    private String Name;
    private String PhotoUrl;

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return Name;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }
}
