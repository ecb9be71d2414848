/*
 * Centered loading dialog with a message line, built non-cancelable so only its own back-key
 * handling closes it.
 */
package com.alvanor.heart.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvanor.heart.R;

public class LoadingDialog extends Dialog {

    private Context context;
    private boolean finishOnBack = false;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        setCancelable(false);
        setContentView(R.layout.dialog_custom_process);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    /**
     * Returns this so calls can be chained; if the layout has no message TextView, the text is
     * left unchanged.
     */
    public LoadingDialog setMessage(int resid) {
        TextView tvLoadingMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        if (tvLoadingMsg != null)
            tvLoadingMsg.setText(resid);
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Since the dialog is not cancelable, default back handling would not close it, so back
        // dismisses it here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            // The cast needs an Activity context whenever this flag is true.
            if (finishOnBack)
                ((Activity) context).finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
