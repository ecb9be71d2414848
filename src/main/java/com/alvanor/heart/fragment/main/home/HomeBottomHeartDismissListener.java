/*
 * Click listener that dismisses the dialog passed at construction; the fragment is kept as a field
 * but onClick does not use it.
 */
package com.alvanor.heart.fragment.main.home;

import android.app.Dialog;
import android.view.View;

class HomeBottomHeartDismissListener implements View.OnClickListener {
    final HomeBottomHeartFragment fragment;
    final Dialog dialog;

    HomeBottomHeartDismissListener(HomeBottomHeartFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
