package com.elberex.core.utils.markdown.spans

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.elberex.core.utils.markdown.ElberexLinkResolver

/**
 * A link in the theme's accent colour; a tap goes to the listener the resolver finds for the
 * view.
 */
class ElberexLinkSpan(
    private val theme: ElberexMarkwonTheme,
    val link: String,
    private val linkResolver: ElberexLinkResolver
) : ClickableSpan() {

    override fun onClick(widget: View) {
        linkResolver.getLinkListener(widget).onLinkClick(link)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = theme.accentColor
        ds.isUnderlineText = false
    }
}
