/*
 * Reads and writes bracelet device records in the application's FinalDb, matching a device by user
 * id and Bluetooth device id. Each call fetches the database from the application again, and every
 * method prints and swallows exceptions, returning null or doing nothing on failure.
 */
package com.alvanor.heart.sport;

import com.alvanor.heart.model.TbV3BraceletDeviceModel;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.List;

import org.aiven.framework.controller.database.FinalDb;

public class BraceletDeviceStore {
    private static BraceletDeviceStore instance = null;

    public static BraceletDeviceStore getInstance() {
        if (instance == null) {
            instance = new BraceletDeviceStore();
        }
        return instance;
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getDb();
    }

    /**
     * Returns the first record matching both ids, or null when none matches, the database is
     * unavailable or the query fails.
     */
    public TbV3BraceletDeviceModel findDevice(String uid, String bluetoothDeviceId) {
        try {
            if (getDb() != null) {
                List<TbV3BraceletDeviceModel> deviceList = getDb().findAllByWhere(TbV3BraceletDeviceModel.class,
                        " uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "'");
                return deviceList != null && deviceList.size() > 0 ? deviceList.get(0) : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the find and update methods there is no database check here; a missing database
     * surfaces as an exception that is printed and ignored.
     */
    public void deleteDevice(TbV3BraceletDeviceModel braceletDeviceModel) {
        try {
            getDb().delete(braceletDeviceModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the model's fields to the rows matching both given ids.
     */
    public void updateDevice(String uid, String bluetoothDeviceId, TbV3BraceletDeviceModel model) {
        try {
            if (getDb() != null) {
                getDb().update(model, " uid='" + uid + "' and bluetoothDeviceId='" + bluetoothDeviceId + "'");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the database is unavailable or the query fails.
     */
    public List<TbV3BraceletDeviceModel> findAllDevices() {
        try {
            if (getDb() != null) {
                return getDb().findAll(TbV3BraceletDeviceModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveDevice(TbV3BraceletDeviceModel model) {
        try {
            getDb().save(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
