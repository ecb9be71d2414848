package com.alvanor.heart.adapter;

import android.view.View;

/**
 * Click on a row's right view (its delete or unbind button), shared by the group and device
 * adapters.
 */
public  interface OnItemClickListener {
    public void onRightViewClick(View v, int position);
}
