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
    public void onPageFinished(WebView webview, String s) {
        super.onPageFinished(webview, s);
        webView.loadChart(webView.chartData, webView.chartLabels, webView.chartUnit, webView.chartTitle, webView.chartMax, webView.chartMode);
    }

    @Override
    public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        super.onPageStarted(webview, s, bitmap);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String s) {
        return super.shouldOverrideUrlLoading(webview, s);
    }
}
