/*
 * Vertical layout that creates its two children in code: a text view ellipsized at the end, and a
 * toggle text below it. A tap on the toggle flips the flag through setExpanded and then tells the
 * listener. applyState is the one place that turns the flag into the line limit and the toggle's
 * label. It runs at construction, after each setText and after each setExpanded. The toggle's
 * visibility is settled later, in a posted task, once the text view has a layout.
 */
package com.elberex.commonresources.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elberex.commonresources.R_2;

/**
 * A long text shown cut to a few lines, with an expand / roll up button under it. The text itself
 * is the child R.id.expand_text; the listener hears each toggle.
 */
public class ExpandableTextView extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(TextView textView, boolean isExpanded);
    }

    /**
     * The line limit while collapsed. It is also the line count above which the text counts as
     * cut.
     */
    private static final int COLLAPSED_LINES = 4;

    private final TextView textView;
    private final TextView toggle;
    private boolean expanded;
    @Nullable
    private OnExpandListener onExpandListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setId(R_2.id.expand_text);
        textView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        toggle = new TextView(context);
        toggle.setId(R_2.id.expand_button);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggle.setOnClickListener(v -> {
            // The flag changes before the listener runs, so the listener receives the new state.
            setExpanded(!expanded);
            if (onExpandListener != null) onExpandListener.onExpand(textView, expanded);
        });
        applyState();
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setText(@Nullable CharSequence text) {
        textView.setText(text);
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        applyState();
    }

    public void setOnExpandListener(@Nullable OnExpandListener listener) {
        this.onExpandListener = listener;
    }

    private void applyState() {
        // Integer.MAX_VALUE lifts the line limit while expanded.
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        toggle.setText(expanded ? R_2.string.common_roll_up_button : R_2.string.common_expand_button);
        // The button is only offered when the text is longer than the collapsed lines.
        textView.post(() -> {
            // Posted so that the check runs after the text view has laid out with the new line
            // limit. While getLayout() is still null the text counts as not cut, so a collapsed
            // toggle is hidden.
            android.text.Layout layout = textView.getLayout();
            // Either test marks the text as cut: more laid-out lines than the limit, or an
            // ellipsis on the last laid-out line. For example, 6 lines shown with a limit of 4 end
            // in an ellipsized fourth line.
            boolean cut = layout != null && (layout.getLineCount() > COLLAPSED_LINES
                    || (layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0));
            // While expanded the toggle stays visible, so the text can always be rolled up again.
            toggle.setVisibility(expanded || cut ? VISIBLE : GONE);
        });
    }
}
