package com.dorsario.lock.user.smartdoor.bean;

/**
 * Filled only by deserialization: there are no setters, and the lower-case fields map only to
 * matching JSON names.
 */
public class DeviceDetailBean {

    /**
     * DeviceId : 测试设备里面的mac vfzgangh56globn0
     * Mac : 测试设备mac
     * Type : 测试类型
     * Name : 测试设备名字
     * Model : 型号
     * HardwareVersion : 硬件版本
     * FirmwareVersion : 固件版本
     */

    private String DeviceId;
    private String Mac;
    private String Type;
    private String Name;
    /**
     * This and the next two fields start lower-case, unlike the capitalized JSON keys in the note
     * above, so they map only if the JSON uses lower-case names.
     */
    private String model;
    private String hardwareVersion;
    private String firmwareVersion;

    /**
     * 获取设备ID
     * @return
     */
    public String getDeviceId() {
        return DeviceId;
    }

    /**
     * 获取设备类型
     * @return
     */
    public String getType() {
        return Type;
    }

    /**
     * 获取设备的MAC地址
     * @return
     */
    public String getMac() {
        return Mac;
    }

    /**
     * 获取设备名
     * @return
     */
    public String getName() {
        return Name;
    }

    /**
     * 获取设备的型号
     * @return
     */
    public String getModel() {
        return model;
    }

    /**
     * 获取设备的硬件版本
     * @return
     */
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * 获取设备的固件版本
     * @return
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

}
