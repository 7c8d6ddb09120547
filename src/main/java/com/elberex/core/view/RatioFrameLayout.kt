/*
 * Sizes this frame layout's height from its measured width using ratioY / ratioX, 16:9 by default.
 * Both values can be overridden by the rfl_ratio_x and rfl_ratio_y attributes, which init reads
 * once from the attribute-taking constructors.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout
import com.elberex.core.R

class RatioFrameLayout : FrameLayout {

    private var ratioX = 16F
    private var ratioY = 9F

    /**
     * This constructor skips init, so views created in code keep the 16:9 default.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    fun init(context: Context, attrs: AttributeSet?) {
        val styledAttrs = context.obtainStyledAttributes(
            attrs,
            R.styleable.RatioFrameLayout
        )

        try {
            // Unitless values are read as given with getFloat, dimension units are converted to
            // pixels with getDimension; the ratio only matters relative to the other value.
            ratioX = if (styledAttrs.peekValue(R.styleable.RatioFrameLayout_rfl_ratio_x)?.type == TypedValue.TYPE_FLOAT) styledAttrs.getFloat(R.styleable.RatioFrameLayout_rfl_ratio_x, ratioX) else styledAttrs.getDimension(R.styleable.RatioFrameLayout_rfl_ratio_x, ratioX)
            ratioY = if (styledAttrs.peekValue(R.styleable.RatioFrameLayout_rfl_ratio_y)?.type == TypedValue.TYPE_FLOAT) styledAttrs.getFloat(R.styleable.RatioFrameLayout_rfl_ratio_y, ratioY) else styledAttrs.getDimension(R.styleable.RatioFrameLayout_rfl_ratio_y, ratioY)
        } finally {
            // recycle runs in finally so the TypedArray is returned even if reading an attribute
            // throws.
            styledAttrs.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        // A width of 1080 at 16:9 gives 1080 * 9 / 16 = 607.5, truncated to 607. The width's
        // measure mode is reused for the height, so an EXACTLY width yields an exact height.
        val newHeightMeasureSdpec =
            MeasureSpec.makeMeasureSpec((width * ratioY / ratioX).toInt(), widthMode)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSdpec)
    }
}
