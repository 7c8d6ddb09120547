/*
 * Holds the styling values the markdown spans read while laying out and drawing. ElberexBuilder
 * collects them with chained setters, and build() copies them into immutable properties, so later
 * builder changes do not reach a built theme. The drawables are single shared instances; each span
 * sets their bounds just before drawing them.
 */
package com.elberex.core.utils.markdown.spans

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

/**
 * How the app draws markdown: link/accent colour, block quotes (bar drawable, margin, text size),
 * list bullets and numbers (drawables, margin, spacing, number text) and heading sizes (px).
 */
class ElberexMarkwonTheme private constructor(builder: ElberexBuilder) {

    val accentColor: Int = builder.accentColor
    val blockListNumberTextColor: Int = builder.blockListNumberTextColor
    /**
     * 0 (the default) keeps the paint's size when numbers are drawn.
     */
    val blockListNumberTextSize: Float = builder.blockListNumberTextSize
    /**
     * One drawable object is reused for every quote line; only its bounds change per draw.
     */
    val blockQuoteDrawable: Drawable? = builder.blockQuoteDrawable
    val blockQuoteMargin: Int = builder.blockQuoteMargin
    val blockQuoteTextSize: Float = builder.blockQuoteTextSize
    val blockListDrawable: Drawable? = builder.blockListDrawable
    val blockListNumberDrawable: Drawable? = builder.blockListNumberDrawable
    /**
     * Also caps the marker size of list items; 0 lets the marker take the full line height.
     */
    val blockListMargin: Int = builder.blockListMargin
    /**
     * ElberexTextSpan splits this value between descent and bottom using integer halves, so 10
     * adds 5 to each and 7 adds 3.
     */
    val blockListSpace: Int = builder.blockListSpace
    /**
     * Levels are read through headingSize, which clamps the index: level 0 or below uses h1, and
     * level 5 uses h3.
     */
    private val headingSizes = floatArrayOf(builder.h1Size, builder.h2Size, builder.h3Size)

    /** The text size of a heading level (1-based); levels past 3 use the level-3 size. */
    fun headingSize(level: Int): Float = headingSizes[(level - 1).coerceIn(0, headingSizes.lastIndex)]

    /**
     * The defaults are a blue accent, black numbers, no drawables, and zero sizes and margins. The
     * spans treat a zero size as "keep the current text size".
     */
    class ElberexBuilder(@Suppress("UNUSED_PARAMETER") context: Context) {
        internal var accentColor = Color.BLUE
        internal var blockListNumberTextColor = Color.BLACK
        internal var blockListNumberTextSize = 0f
        internal var blockQuoteDrawable: Drawable? = null
        internal var blockQuoteMargin = 0
        internal var blockQuoteTextSize = 0f
        internal var blockListDrawable: Drawable? = null
        internal var blockListNumberDrawable: Drawable? = null
        internal var blockListMargin = 0
        internal var blockListSpace = 0
        internal var h1Size = 0f
        internal var h2Size = 0f
        internal var h3Size = 0f

        fun accentColor(color: Int) = apply { accentColor = color }
        fun blockListNumberTextColor(color: Int) = apply { blockListNumberTextColor = color }
        fun blockListNumberTextSize(size: Number) = apply { blockListNumberTextSize = size.toFloat() }
        fun blockQuoteDrawable(drawable: Drawable?) = apply { blockQuoteDrawable = drawable }
        /**
         * The Number setters accept Int or Float dimensions. Margins and spacing are truncated by
         * toInt, so 12.7 becomes 12.
         */
        fun blockQuoteMargin(margin: Number) = apply { blockQuoteMargin = margin.toInt() }
        fun blockQuoteTextSize(size: Number) = apply { blockQuoteTextSize = size.toFloat() }
        fun blockListDrawable(drawable: Drawable?) = apply { blockListDrawable = drawable }
        fun blockListNumberDrawable(drawable: Drawable?) = apply { blockListNumberDrawable = drawable }
        fun blockListMargin(margin: Number) = apply { blockListMargin = margin.toInt() }
        fun blockListSpace(space: Number) = apply { blockListSpace = space.toInt() }
        fun h1Size(size: Number) = apply { h1Size = size.toFloat() }
        fun h2Size(size: Number) = apply { h2Size = size.toFloat() }
        fun h3Size(size: Number) = apply { h3Size = size.toFloat() }
        fun build() = ElberexMarkwonTheme(this)
    }
}
