package com.alvanor.heart.receiver;

/**
 * The device of a BoundDevice; nothing in the app reads or fills it.
 */
public class DeviceInfo {
}
