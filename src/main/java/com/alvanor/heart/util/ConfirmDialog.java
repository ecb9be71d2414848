package com.alvanor.heart.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvanor.heart.R;

/**
 * A dialog showing a message with a confirm button. The confirm listener does the work and
 * dismisses the dialog itself.
 */
public class ConfirmDialog extends Dialog {

    private final TextView messageText;
    private final Button confirmButton;

    public ConfirmDialog(Context context) {
        super(context);
        // The layout must be set before findViewById, or both fields come back null.
        setContentView(R.layout.dialog_confirm);
        messageText = (TextView) findViewById(R.id.confirm_message);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
