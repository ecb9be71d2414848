/*
 * Holds the signed-in user's profile, goals and bound band as plain fields with getters and
 * setters, and is Serializable so the whole object can be kept as one stored value and read back.
 * The constructor fills the identity and body fields, while age, the imperial height and weight,
 * url, the sleep goal and the band id and name keep null or 0 until their setters run. uid and
 * update can only be given through the constructor, and nothing in this class sets runBind, so a
 * newly built session reports false from isRunBind.
 */
package com.alvanor.heart.model;

import java.io.Serializable;

/**
 * The signed-in user: profile, goals and the bound band. Stored as the preference PARAM_SESSION.
 */
public class Session implements Serializable {

    /**
     * Fixed at 1 so a stored session still reads back after compatible field changes; changing it
     * makes sessions written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private boolean update;
    private int uid;
    private String nick_name;
    /** "0" is male, "1" female. */
    private String sex;
    /**
     * birth and age are separate strings and setting one does not recompute the other, so they
     * agree only if both setters are called.
     */
    private String birth;
    private String age;
    /** Centimetres. */
    private String height;
    /** Kilograms. */
    private String weight;
    /**
     * The imperial values sit beside the metric height and weight and are set independently;
     * setHeight and setWeight leave them unchanged, and the reverse.
     */
    private String englishHeight;
    private String englishWeight;
    private String url;
    /** Daily step goal; nothing sets it, so it stays at this default. */
    private int targetSteps = 10000;
    /** Daily sleep goal in minutes. */
    private int targetSleep;
    private String bluetoothDeviceId;
    private String bluetoothDeviceName;
    private boolean runBind;

    /**
     * Leaves age, url, targetSleep and the band id and name at null or 0, and targetSteps at its
     * initial 10000.
     */
    public Session(boolean update, int uid, String nick_name, String sex, String birth, String height, String weight) {
        this.update = update;
        this.uid = uid;
        this.nick_name = nick_name;
        this.sex = sex;
        this.birth = birth;
        this.height = height;
        this.weight = weight;
    }

    public int getUid() {
        return uid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setEnglishHeight(String englishHeight) {
        this.englishHeight = englishHeight;
    }

    public void setEnglishWeight(String englishWeight) {
        this.englishWeight = englishWeight;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTargetSteps() {
        return targetSteps;
    }

    public int getTargetSleep() {
        return targetSleep;
    }

    public void setTargetSleep(int targetSleep) {
        this.targetSleep = targetSleep;
    }

    public String getBluetoothDeviceId() {
        return bluetoothDeviceId;
    }

    public void setBluetoothDeviceId(String bluetoothDeviceId) {
        this.bluetoothDeviceId = bluetoothDeviceId;
    }

    public String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    public void setBluetoothDeviceName(String bluetoothDeviceName) {
        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    public boolean isRunBind() {
        return runBind;
    }
}
