/*
 * A counter text view that shows its count, or "99+" for larger counts, and hides itself at zero
 * or below. Every change goes through setCount, so the text and the visibility always match count.
 */
package com.elberex.commonresources.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/** A round counter (e.g. new items, unread messages): shows the count, hidden at zero. */
public class CounterBadge extends AppCompatTextView {

    /**
     * The largest count shown as a plain number.
     */
    private static final int MAX_SHOWN = 99;

    private int count;

    public CounterBadge(Context context) {
        super(context);
        // Each constructor ends with setCount(0), so a new badge starts hidden with "0", replacing
        // any text set in XML.
        setCount(0);
    }

    public CounterBadge(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setCount(0);
    }

    public CounterBadge(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCount(0);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        // For example, 150 shows "99+", while 99 and 42 show as they are.
        setText(count > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(count));
        // GONE rather than INVISIBLE, so a hidden badge takes no space in its layout; negative
        // counts hide it too.
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
