/*
 * Supplies tip strings to JavaScript in the sleep information page: the page calls getdata with a
 * key and gets the matching localized string from the fragment's resources.
 */
package com.alvanor.heart.fragment.main.home;

import android.webkit.JavascriptInterface;

import com.alvanor.heart.R;

public class HomeTopSleepMonthFragment$DemoJavaScriptInterface {

    final HomeTopSleepMonthFragment fragment;

    HomeTopSleepMonthFragment$DemoJavaScriptInterface(HomeTopSleepMonthFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * WebView calls this from its own JavaScript thread, not the UI thread; the method only reads
     * string resources.
     */
    @JavascriptInterface
    public String getdata(String key) {
        String data;
        // Any unknown key, null excepted, returns the fourth tip; a null key throws
        // NullPointerException.
        if (key.equals("tip")) {
            data = this.fragment.getResources().getString(R.string.sleep_tip);
        } else if (key.equals("title")) {
            data = this.fragment.getResources().getString(R.string.sleep_detail_tip_title);
        } else if (key.equals("one")) {
            data = this.fragment.getString(R.string.sleep_detail_tip_one);
        } else if (key.equals("twe")) {
            data = this.fragment.getString(R.string.sleep_detail_tip_twe);
        } else if (key.equals("three")) {
            data = this.fragment.getString(R.string.sleep_detail_tip_three);
        } else {
            data = this.fragment.getString(R.string.sleep_detail_tip_four);
        }
        return data;
    }

}
