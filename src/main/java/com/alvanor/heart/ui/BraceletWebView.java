package com.alvanor.heart.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A chart drawn by the local page html/chart.html: loadWebViewData keeps the values and loads the
 * page, and once it has loaded BraceletWebViewClient hands them to the page's loadChart.
 */
public class BraceletWebView extends WebView {
    /** JSON array text of the values. */
    String chartData;
    /** JSON array text of the x labels; any other text lets the page label by the mode. */
    String chartLabels;
    String chartUnit;
    String chartTitle;
    /** The least value of the top line; 0 lets the values decide. */
    String chartMax;
    /** DAY, WEEK, MONTH or YEAR. */
    String chartMode;

    @SuppressLint("SetJavaScriptEnabled")
    public BraceletWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // The local page is read as UTF-8.
        settings.setDefaultTextEncodingName("utf-8");
        // Transparent, so the layout behind shows around the chart.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        setWebViewClient(new BraceletWebViewClient(this));
    }

    /**
     * Shows a chart of the period type: y[0] the values (a JSON array), x their labels (a JSON
     * array, or other text to label by the type), name the title, unit the values' unit and suffix
     * a text shown after the title (the period).
     */
    public void loadWebViewData(BraceletWebView$WebViewDataType type, String x, String[] y, String name,
                                String unit, String suffix) {
        chartMode = type.name();
        chartLabels = x;
        // Only y[0] is used; y must hold at least one element.
        chartData = y[0];
        chartTitle = name + " " + suffix;
        chartUnit = unit;
        // Always 0, so the values decide the top line.
        chartMax = "0";
        // The values are handed to the page only after it has loaded.
        loadUrl("file:///android_asset/html/chart.html");
    }

    /** Calls the page's loadChart with the values. */
    void loadChart(String data, String labels, String unit, String title, String max, String mode) {
        // data and max go into the script as they are, so they must be a valid JSON array and
        // number. The other values are quoted as JavaScript strings.
        loadUrl("javascript:loadChart(" + data + "," + JSONObject.quote(labels) + "," + JSONObject.quote(unit)
                + "," + JSONObject.quote(title) + "," + max + "," + JSONObject.quote(mode) + ")");
    }
}
