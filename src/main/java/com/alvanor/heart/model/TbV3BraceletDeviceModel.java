/*
 * Maps one bound band to a row of the table named in the annotation. The no-argument constructor
 * is used when the database fills the fields. The seven-argument one leaves id at 0 and
 * bluetoothDeviceModel null, which setBluetoothDeviceModel fills afterwards.
 */
package com.alvanor.heart.model;

import org.aiven.framework.controller.database.annotation.Table;

/**
 * A band the user has bound (table tb_v3_bracelet_device). bluetoothDeviceModel is the band's model
 * ("I6HR" etc.), addTime "yyyy-MM-dd", enable "1" for the band in use and "0" for the others.
 */
@Table(name = "tb_v3_bracelet_device")
public class TbV3BraceletDeviceModel {

    private int id;
    private String bluetoothDeviceName;
    private String bluetoothDeviceId;
    private String bluetoothDeviceVersion;
    private String bluetoothDeviceModel;
    private String path;
    /**
     * Fixed-width "yyyy-MM-dd" strings sort in the same order as the dates they hold, so addTime
     * can be ordered as text.
     */
    private String addTime;
    private String uid;
    /**
     * enable is a String, so test it with "1".equals(enable); == compares references and can miss
     * an equal value.
     */
    private String enable;

    /** For the database, which fills the fields. */
    public TbV3BraceletDeviceModel() {
    }

    /**
     * All seven parameters are Strings and there is no model parameter, so path comes right after
     * version; a swapped argument still compiles.
     */
    public TbV3BraceletDeviceModel(String bluetoothDeviceName, String bluetoothDeviceId, String bluetoothDeviceVersion,
            String path, String addTime, String uid, String enable) {
        this.bluetoothDeviceName = bluetoothDeviceName;
        this.bluetoothDeviceId = bluetoothDeviceId;
        this.bluetoothDeviceVersion = bluetoothDeviceVersion;
        this.path = path;
        this.addTime = addTime;
        this.uid = uid;
        this.enable = enable;
    }

    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public String getBluetoothDeviceVersion() {
        return bluetoothDeviceVersion;
    }

    public void setBluetoothDeviceVersion(String bluetoothDeviceVersion) {
        this.bluetoothDeviceVersion = bluetoothDeviceVersion;
    }

    public void setBluetoothDeviceModel(String bluetoothDeviceModel) {
        this.bluetoothDeviceModel = bluetoothDeviceModel;
    }

    public String getBluetoothDeviceModel() {
        return bluetoothDeviceModel;
    }

    public String getPath() {
        return path;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getUid() {
        return uid;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
