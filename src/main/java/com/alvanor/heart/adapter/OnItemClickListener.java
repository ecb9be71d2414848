package com.alvanor.heart.adapter;

import android.view.View;

/**
 * Row click callback shared by the group and device adapters.
 */
public  interface OnItemClickListener {
    public void onItemClick2(View v, int position);
}
