package com.alvanor.heart.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvanor.heart.R;

/**
 * The sport clock reminder: its title and a button that opens the sport targets
 * (AlertMsgClickListener). Shown in a window of its own, above other apps when the context is
 * not a screen (the band service).
 */
public class AlertMsgView extends LinearLayout implements View.OnClickListener {

    private final Dialog dialog;
    /**
     * Opening the targets is left to AlertMsgClickListener; onClick only closes the dialog first.
     */
    private final View.OnClickListener openTargets = new AlertMsgClickListener(this);

    public AlertMsgView(Context context) {
        super(context);
        inflate(context, R.layout.h10_alert_msg, this);
        findViewById(R.id.h10_alertButton).setOnClickListener(this);
        dialog = new Dialog(context);
        // Must come before setContentView, or the dialog shows a title bar above the reminder.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        // Outside an Activity there is no window token, so the dialog needs an overlay window
        // type; this needs the draw-over-other-apps permission.
        if (!(context instanceof Activity)) {
            // From API 26 only TYPE_APPLICATION_OVERLAY is allowed for overlays; older versions
            // use TYPE_PHONE.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE);
        }
    }

    /** Shows the reminder with the given title. */
    public void show(String title) {
        ((TextView) findViewById(R.id.h10_alertTitle)).setText(title);
        dialog.show();
    }

    /** The button closes the reminder, then opens the targets. */
    @Override
    public void onClick(View v) {
        // Dismissed first so the reminder is not left above the targets.
        dialog.dismiss();
        openTargets.onClick(v);
    }
}
