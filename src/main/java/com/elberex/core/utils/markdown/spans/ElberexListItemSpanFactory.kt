/*
 * Creates one leading-margin span per list item. Markwon's render props decide whether the item is
 * ordered and what number it has, and the span draws the bullet or number drawable in the theme's
 * margin.
 */
package com.elberex.core.utils.markdown.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.SpanFactory
import io.noties.markwon.core.CoreProps

/**
 * List items: a bullet drawable, or for ordered lists a number drawn on the number drawable, in
 * the theme's margin.
 */
class ElberexListItemSpanFactory(private val theme: ElberexMarkwonTheme) : SpanFactory {

    override fun getSpans(configuration: MarkwonConfiguration, props: RenderProps): Any {
        val ordered = CoreProps.LIST_ITEM_TYPE.get(props) == CoreProps.ListItemType.ORDERED
        // An ordered item without a number in the props is shown as 1. Bullet items get null,
        // which selects the bullet drawable.
        val number = if (ordered) CoreProps.ORDERED_LIST_ITEM_NUMBER.get(props) ?: 1 else null
        return ItemSpan(theme, number)
    }

    private class ItemSpan(private val theme: ElberexMarkwonTheme, private val number: Int?) : LeadingMarginSpan {

        override fun getLeadingMargin(first: Boolean): Int = theme.blockListMargin

        override fun drawLeadingMargin(
            c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
            text: CharSequence?, start: Int, end: Int, first: Boolean, layout: Layout?
        ) {
            // Only the first line of an item gets a marker; wrapped lines just keep the margin.
            if (!first) return
            val drawable = (if (number != null) theme.blockListNumberDrawable else theme.blockListDrawable)
            // The marker is square: the line height, capped by the margin when the margin is
            // positive. For example, top 0, bottom 60 and margin 40 give 40, placed at top 10.
            val size = (bottom - top).coerceAtMost(theme.blockListMargin.takeIf { it > 0 } ?: (bottom - top))
            // In right-to-left text the marker extends leftwards from x.
            val left = if (dir > 0) x else x - size
            val centerTop = top + (bottom - top - size) / 2
            drawable?.setBounds(left, centerTop, left + size, centerTop + size)
            drawable?.draw(c)
            if (number != null) {
                // The paint is shared with the text, so colour, size and alignment are saved here
                // and restored after the number is drawn.
                val oldColor = p.color
                val oldSize = p.textSize
                val oldAlign = p.textAlign
                p.color = theme.blockListNumberTextColor
                if (theme.blockListNumberTextSize > 0) p.textSize = theme.blockListNumberTextSize
                p.textAlign = Paint.Align.CENTER
                // Centred horizontally on the marker and drawn on the line's text baseline.
                c.drawText(number.toString(), left + size / 2f, baseline.toFloat(), p)
                p.color = oldColor
                p.textSize = oldSize
                p.textAlign = oldAlign
            }
        }
    }
}
