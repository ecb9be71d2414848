/*
 * Shows a marker over the daily sleep chart during a pull. Start and move events reposition the
 * fragment's markLayout, moves also attach it to chartFrame, and release detaches it.
 */
package com.alvanor.heart.fragment.main.home;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvanor.heart.R;
import com.alvanor.heart.ui.OnPullListener;

class DailySleepDragListener implements OnPullListener {
    final DailySleepStatusFragment fragment;

    DailySleepDragListener(DailySleepStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPulling(float mx, float my) {
        fragment.markLayout.setBackgroundResource(R.drawable.ios);
        fragment.markLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // While the no-data layout is visible, the marker is neither moved nor attached.
        if (!fragment.nullDataLayout.isShown()) {
            fragment.updateMarkPosition(mx, my);
            // An addView failure, such as the marker already having a parent from an earlier move,
            // is printed instead of thrown.
            try {
                fragment.chartFrame.addView(fragment.markLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPullRelease() {
        fragment.chartFrame.removeView(fragment.markLayout);
    }

    @Override
    public void onPullStart(float mx, float my) {
        fragment.updateMarkPosition(mx, my);
        fragment.markLayout.requestLayout();
    }
}
