package com.alvanor.heart.service;

import android.content.Context;

import com.pelmenex.android_pelmenex_ble.model.Result;
import com.pelmenex.android_pelmenex_ble.model.WristBand;

/**
 * Callback of the band library (BleGattManager.setCallback), called on the main thread. The
 * defaults do nothing.
 */
public class BaseBraceletService {

    /**
     * The context is not kept. Subclasses override only the callbacks they need.
     */
    public BaseBraceletService(Context context) {
    }

    /** A reply parsed from the band; cmd is the reply's command byte (0x29 gives 41). */
    public void onResult(int cmd, Result result) {
    }

    public void onScanResult(WristBand wristBand) {
    }

    /**
     * The data channel may not be ready yet when this reports true; onChannelReady follows later.
     */
    public void onConnectionChanged(boolean isConnected) {
    }

    /** The write characteristic was found after service discovery. */
    public void onChannelReady() {
    }
}
