package com.alvanor.heart.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alvanor.heart.R;

/**
 * An action sheet at the bottom of the screen showing the given layout. Its views are found
 * through getWindow(); the view with id cancel closes it.
 */
public class IosActionDialog extends Dialog implements View.OnClickListener {

    public IosActionDialog(Context context, int layoutRes) {
        super(context);
        // This must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout must hold a view with id cancel, or this throws NullPointerException.
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
