package com.alvanor.heart.ui;

/**
 * The period a BraceletWebView chart spans; it picks the chart's mode (hours of a day, days of a
 * week or month, months of a year).
 */
public enum BraceletWebView$WebViewDataType {
    /**
     * The constant name is sent to the chart page as its mode, so renaming one changes what the
     * page receives.
     */
    DAY, WEEK, MONTH, YEAR
}
