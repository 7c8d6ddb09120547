package com.elberex.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring split into coloured sectors in proportion to their values out of {@link #getMaxCount()};
 * what is left of the maximum stays grey. Written in Java because its users set the maximum both
 * as a property and with setMaxCount.
 */
public class ArcSectorDiagram extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<SectorItem> values = new ArrayList<>();
    private float maxCount = 100f;
    private float progress = 1f;

    public ArcSectorDiagram(Context context) {
        this(context, null);
    }

    public ArcSectorDiagram(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSectorDiagram(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 6);
    }

    public float getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setMaxCount(int maxCount) {
        setMaxCount((float) maxCount);
    }

    public void setValues(List<SectorItem> items) {
        setValues(items, true);
    }

    /** Shows the sectors, growing them from zero when {@code animate}. */
    public void setValues(List<SectorItem> items, boolean animate) {
        values.clear();
        values.addAll(items);
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(500);
            animator.addUpdateListener(a -> {
                progress = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            progress = 1f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        bounds.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        if (maxCount <= 0) return;
        float start = -90f;
        for (SectorItem item : values) {
            float sweep = 360f * item.getValue() / maxCount * progress;
            if (sweep <= 0) continue;
            paint.setColor(item.getColor());
            canvas.drawArc(bounds, start, sweep, false, paint);
            start += sweep;
        }
    }
}
