package com.elberex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal step bar of the verification screens (step {@code progress} of {@code max}).
 * Written in Java because its users set max and progress both as properties and with setters.
 */
public class DrawableProgressView extends ProgressBar {

    public DrawableProgressView(Context context) {
        this(context, null);
    }

    public DrawableProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }

    public DrawableProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(false);
    }
}
