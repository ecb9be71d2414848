package com.alvanor.heart.ui;

/**
 * 刷新回调
 */
public interface CircleRefreshCallback {

    /**
     * 下拉刷新
     */
    void onRefresh();

    /**
     * 刷新完毕
     */
    void onRefreshComplete();
}
