package com.pelmenex.android_pelmenex_ble.model;

/**
 * The supertype of the results parsed from the band's replies.
 */
public class Result {
}
