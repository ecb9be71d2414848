/*
 * WebView client that draws the chart when a page finishes loading. It passes the host
 * BraceletWebView's stored data, labels, unit, title, maximum and mode to loadChart. Its other
 * overrides just defer to the default behavior.
 */
package com.alvanor.heart.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 自定义WebViewClient
 */
public class BraceletWebViewClient extends WebViewClient {

    final BraceletWebView webView;

    public BraceletWebViewClient(BraceletWebView braceletwebview) {
        webView = braceletwebview;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every page finish, so a reload draws the chart again from the same fields.
        webView.loadChart(webView.chartData, webView.chartLabels, webView.chartUnit, webView.chartTitle, webView.chartMax, webView.chartMode);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
