package com.alvanor.heart.fragment.main.home;

import com.alvanor.heart.ui.BraceletWebView$WebViewDataType;

/**
 * Holds the arguments captured at creation time and passes them to the web view later. It does not
 * check visibility.
 */
class HomeTopNormalDataRunnable implements Runnable {
	final HomeTopNormalFragment fragment;
	final BraceletWebView$WebViewDataType valueType;
	final String key;
	final String[] sleep;
	final String date;
	final String todayStep;
	final String averageStep;

    HomeTopNormalDataRunnable(HomeTopNormalFragment fragment, BraceletWebView$WebViewDataType
                                      valueType, String key, String[] sleep, String date, String todayStep, String
	    averageStep) {
		this.fragment = fragment;
		this.valueType = valueType;
		this.key = key;
		this.sleep = sleep;
		this.date = date;
		this.todayStep = todayStep;
		this.averageStep = averageStep;
	}

	@Override
	public void run() {
		// Must run on the main thread, because WebView calls require it.
		fragment.webView.loadWebViewData(valueType, key,  sleep, date, todayStep,  averageStep);
		        }
}
