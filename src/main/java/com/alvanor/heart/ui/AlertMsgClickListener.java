/*
 * Click handler for an alert view. It opens the TargetSetting screen from the view's own context,
 * then pops the app's activity stack.
 */
package com.alvanor.heart.ui;

import android.content.Intent;
import android.view.View;

import com.alvanor.heart.activity.common.TargetSetting;
import com.alvanor.heart.util.ActivityStack;

class AlertMsgClickListener implements View.OnClickListener {

    final AlertMsgView alertView;

    AlertMsgClickListener(AlertMsgView alertmsgview) {
        alertView = alertmsgview;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(alertView.getContext(),  TargetSetting.class);
        // Needed when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alertView.getContext().startActivity(intent);
        // Runs only after startActivity has already asked for the new screen.
        ActivityStack.getInstance().popActivity();
    }
}
