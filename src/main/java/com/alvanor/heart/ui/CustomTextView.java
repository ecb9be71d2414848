package com.alvanor.heart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view of the day's sleep score.
 */
public class CustomTextView extends TextView {

    /**
     * Acts as a plain TextView; both constructors only pass their arguments on.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
