/*
 * Stores drink records for the current session's user and device in the application's FinalDb and
 * keeps an in-memory list of the enabled ones. findDrinks builds the query, refreshDrinks copies
 * its result into the cached list, and the save, update and delete methods write single records,
 * printing and swallowing any exception. A LocationUpdateListener created with this store calls
 * back into updateLocation.
 */
package com.alvanor.heart.sport;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.TbV3DrinkModel;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;

public class DrinkStore {
    private static DrinkStore instance = null;
    LocationManager locationManager;
    private List<TbV3DrinkModel> drinks = null;
    private Calendar calendar = null;
    private int enableFilter = 1;
    private String lastKey = "";
    /**
     * The listener unregisters itself through this field after its first fix.
     */
    LocationListener locationListener = new LocationUpdateListener(this);

    public static DrinkStore getInstance() {
        if (instance == null) {
            instance = new DrinkStore();
        }
        return instance;
    }

    void updateLocation(Location location) {
        if (location != null) {
            location.getLatitude();
            location.getLongitude();
        } else {
            Calendar.getInstance().setTimeInMillis(System.currentTimeMillis());
        }
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getDb();
    }

    /**
     * An enable value of 2 drops the enable condition and returns every record for the user and
     * device; any other value, such as 1, keeps only records whose enable column equals it.
     * Returns null when the query fails.
     */
    public List<TbV3DrinkModel> findDrinks(int enable) {
        List<TbV3DrinkModel> drinkList = null;
        try {
            Session session = ZeronerMyApplication.getInstance().getSession();
            String where = enable == 2
                    ? " uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "'"
                    : " uid='" + session.getUid() + "' and bluetoothDeviceId='" + session.getBluetoothDeviceId() + "' and enable=" + enable;
            drinkList = getDb().findAllByWhere(TbV3DrinkModel.class, where);
            Log.d("loadData", "loadData888: " + drinkList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drinkList;
    }

    public void saveDrink(TbV3DrinkModel model) {
        try {
            if (getDb() != null) {
                getDb().save(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllDrinks() {
        try {
            getDb().deleteByWhere(TbV3DrinkModel.class, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDrink(TbV3DrinkModel drinkModel) {
        try {
            getDb().update(drinkModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshDrinks() {
        // Only enabled records are cached; a failed query returns null and leaves the previous
        // cache untouched instead of clearing it.
        List<TbV3DrinkModel> refreshed = findDrinks(1);
        if (refreshed != null) {
            if (drinks == null) {
                drinks = new ArrayList<>();
            }
            drinks.clear();
            drinks.addAll(refreshed);
        }
    }

    public void deleteDrink(TbV3DrinkModel drinkModel) {
        try {
            getDb().delete(drinkModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
