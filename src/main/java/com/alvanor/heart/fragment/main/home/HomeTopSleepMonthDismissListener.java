/*
 * Click listener that closes the dialog it holds; the fragment passed alongside it is stored but
 * not read when the click is handled.
 */
package com.alvanor.heart.fragment.main.home;

import android.app.Dialog;
import android.view.View;

class HomeTopSleepMonthDismissListener implements View.OnClickListener {
    final HomeTopSleepMonthFragment fragment;
    final Dialog dialog;

    HomeTopSleepMonthDismissListener(HomeTopSleepMonthFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
