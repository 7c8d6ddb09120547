/*
 * Blocks touch handling of a RecyclerView behind a flag. Scrolling started from code is untouched,
 * since only the two touch methods check the flag.
 */
package com.elberex.certification.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler view whose scrolling by touch can be switched off.
 */
public class LimitedRecyclerView extends RecyclerView {

    private boolean scrollEnabled = true;

    public LimitedRecyclerView(@NonNull Context context) {
        super(context);
    }

    public LimitedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When disabled, the list never takes a gesture away from its rows, so the rows still get
        // their touches.
        return scrollEnabled && super.onInterceptTouchEvent(e);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves the touch unconsumed and skips the list's own drag tracking, so
        // nothing scrolls and a parent view may take the gesture.
        return scrollEnabled && super.onTouchEvent(e);
    }
}
