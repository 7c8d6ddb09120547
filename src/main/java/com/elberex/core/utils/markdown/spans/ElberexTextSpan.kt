package com.elberex.core.utils.markdown.spans

import android.text.style.LineHeightSpan
import android.graphics.Paint

/**
 * A paragraph: the theme's list spacing is added below it, so paragraphs stand apart.
 */
class ElberexTextSpan(private val theme: ElberexMarkwonTheme) : LineHeightSpan {
    override fun chooseHeight(
        text: CharSequence?, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt
    ) {
        if (text != null && end == text.length || text?.getOrNull(end - 1) == '\n') {
            fm.descent += theme.blockListSpace / 2
            fm.bottom += theme.blockListSpace / 2
        }
    }
}
