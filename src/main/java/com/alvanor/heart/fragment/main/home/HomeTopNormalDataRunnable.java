/*
 * Holds one chart payload (value type, x and y points, name, unit, suffix) fixed at construction
 * and passes it unchanged to the fragment's webView.loadWebViewData when run. It has no visibility
 * check, so the load happens whenever the task runs.
 */
package com.alvanor.heart.fragment.main.home;

import com.alvanor.heart.ui.BraceletWebView$WebViewDataType;

class HomeTopNormalDataRunnable implements Runnable {
	final HomeTopNormalFragment fragment;
	final BraceletWebView$WebViewDataType valueType;
	final String xPoint;
	final String[] yPoint;
	final String name;
	final String unit;
	final String suffix;

    HomeTopNormalDataRunnable(HomeTopNormalFragment fragment, BraceletWebView$WebViewDataType
                                      valueType, String xPoint, String[] yPoint, String name, String unit, String
	    suffix) {
		this.fragment = fragment;
		this.valueType = valueType;
		this.xPoint = xPoint;
		this.yPoint = yPoint;
		this.name = name;
		this.unit = unit;
		this.suffix = suffix;
	}

	@Override
	public void run() {
		fragment.webView.loadWebViewData(valueType, xPoint,  yPoint, name, unit,  suffix);
		        }
}
