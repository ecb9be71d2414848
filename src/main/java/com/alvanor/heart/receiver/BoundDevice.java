/*
 * Plain holder that pairs a device id and display name with its DeviceInfo. The fields are set
 * only by the three-argument constructor, and the no-argument constructor leaves all three null.
 */
package com.alvanor.heart.receiver;

/**
 * 绑定设备的实体
 */
public class BoundDevice {
    //设备id
    private String deviceId;
    //设备名字
    private String deviceName;
    //设备
    private DeviceInfo device;

    /**
     * 获取设备名称
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * 获取设备
     */
    public DeviceInfo getDevice() {
        return device;
    }

    public BoundDevice() {
    }
    /*
     * 绑定设备的构造方法
     */
    public BoundDevice(String deviceId, String deviceName, DeviceInfo device) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.device = device;
    }
}
