/*
 * Adds list formatting to the text that Html.fromHtml builds: a stack of open lists tracks nesting
 * and numbering, each opening item tag leaves a zero-width mark where its text begins, and the
 * closing tag swaps that mark for a bullet or margin span over the item's text. The stack is held
 * in the instance between calls.
 */
package com.elberex.core.utils

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import org.xml.sax.XMLReader

/**
 * Draws the lists of server HTML, which Android's HTML parser does not know: `ul`/`ol`/`li` are
 * renamed (by [customizeListTags]) to custom tags that this handler turns into bullets or numbers.
 */
class CustomTagHandler : Html.TagHandler {

    /**
     * index counts the items already numbered in an ordered list.
     */
    private class ListLevel(val ordered: Boolean, var index: Int = 0)

    /**
     * Marks where an item's text begins; level is the list depth when it opened.
     */
    private class ItemStart(val level: Int)

    private val lists = ArrayDeque<ListLevel>()

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        when (tag.lowercase()) {
            // A closing tag pops the innermost list; a stray close on an empty stack is ignored.
            TAG_UL -> if (opening) lists.addLast(ListLevel(false)) else lists.removeLastOrNull()
            TAG_OL -> if (opening) lists.addLast(ListLevel(true)) else lists.removeLastOrNull()
            TAG_LI -> if (opening) startItem(output) else endItem(output)
        }
    }

    private fun startItem(output: Editable) {
        // Each item starts on its own line.
        if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
        val level = lists.lastOrNull()
        if (level?.ordered == true) {
            // The first item of an ordered list gets "1. ", the second "2. ".
            level.index++
            output.append("${level.index}. ")
        }
        // SPAN_MARK_MARK keeps the zero-length mark before text appended later.
        output.setSpan(ItemStart(lists.size), output.length, output.length, Spannable.SPAN_MARK_MARK)
    }

    private fun endItem(output: Editable) {
        if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
        // The last mark belongs to the innermost open item, so nested items close in order.
        val mark = output.getSpans(0, output.length, ItemStart::class.java).lastOrNull() ?: return
        val start = output.getSpanStart(mark)
        output.removeSpan(mark)
        if (start == output.length) return
        // Depth 2 gives 40 px; an item outside any list still gets 20.
        val indent = INDENT * mark.level.coerceAtLeast(1)
        val span = if (lists.lastOrNull()?.ordered == true) LeadingMarginSpan.Standard(indent) else BulletSpan(indent)
        output.setSpan(span, start, output.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        /**
         * The renaming drops attributes, e.g. <ul class="a"> becomes <elberex_ul>.
         */
        private const val TAG_UL = "elberex_ul"
        private const val TAG_OL = "elberex_ol"
        private const val TAG_LI = "elberex_li"
        private const val INDENT = 20

        /** Renames the list tags so they reach [CustomTagHandler]. */
        fun customizeListTags(html: String): String = html
            .replace(Regex("<(/?)ul(\\s[^>]*)?>", RegexOption.IGNORE_CASE), "<$1$TAG_UL>")
            .replace(Regex("<(/?)ol(\\s[^>]*)?>", RegexOption.IGNORE_CASE), "<$1$TAG_OL>")
            .replace(Regex("<(/?)li(\\s[^>]*)?>", RegexOption.IGNORE_CASE), "<$1$TAG_LI>")
    }
}
