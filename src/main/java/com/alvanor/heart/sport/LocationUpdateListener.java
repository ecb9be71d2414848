/*
 * Receives location fixes for DrinkStore, stops further updates after the first fix and hands that
 * fix to the store; the provider and status callbacks only log.
 */
package com.alvanor.heart.sport;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class LocationUpdateListener implements LocationListener {
    final DrinkStore drinkStore;

    LocationUpdateListener(DrinkStore drinkStore) {
        this.drinkStore = drinkStore;
    }

    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
        // Without a manager there is nothing to unregister, and the location is still passed on.
        if (this.drinkStore.locationManager != null) {
            this.drinkStore.locationManager.removeUpdates(this.drinkStore.locationListener);
        }
        this.drinkStore.updateLocation(location);
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
        Log.i("hinteen", "onProviderDisabled");
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
        Log.i("hinteen", "onProviderEnabled");
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i("hinteen", "onStatusChanged");
    }
}
