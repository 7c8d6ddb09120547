/*
 * Builds a Markwon recycler adapter whose single entry renders every markdown node into a plain
 * TextView. During binding, link spans whose target ends in a picture extension are replaced with
 * click spans that pass the link to the caller's listener. All other links keep their normal
 * spans.
 */
package com.elberex.core.view

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.noties.markwon.Markwon
import io.noties.markwon.recycler.MarkwonAdapter
import org.commonmark.node.Node

/**
 * A RecyclerView adapter of markdown (Markwon's adapter, one row per block). Links to pictures
 * (png, jpg, gif, webp) are reported to the listener instead of being opened.
 */
object ElberexMarkdownAdapter {

    interface OnImageClickListener {
        fun onImageClick(url: String)
    }

    /**
     * Lets callers write ElberexMarkdownAdapter(listener) as if it were a constructor; each call
     * builds a new adapter.
     */
    operator fun invoke(listener: OnImageClickListener): MarkwonAdapter =
        MarkwonAdapter.builder(TextEntry(listener)).build()

    private class TextEntry(private val listener: OnImageClickListener) : MarkwonAdapter.Entry<Node, MarkwonAdapter.Holder>() {

        override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): MarkwonAdapter.Holder {
            val textView = TextView(parent.context)
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Without a movement method, the text view would not pass taps on to the clickable
            // spans.
            textView.movementMethod = LinkMovementMethod.getInstance()
            return MarkwonAdapter.Holder(textView)
        }

        override fun bindHolder(markwon: Markwon, holder: MarkwonAdapter.Holder, node: Node) {
            // The rendered text is copied into a SpannableStringBuilder so that spans can be
            // removed from it and added to it.
            val text = SpannableStringBuilder(markwon.render(node))
            text.getSpans(0, text.length, URLSpan::class.java).filter { isImage(it.url) }.forEach { span ->
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                text.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = listener.onImageClick(span.url)
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            markwon.setParsedMarkdown(holder.itemView as TextView, text)
        }

        // The query part is cut off and case is ignored: "pics/A.PNG?w=2" becomes "pics/a.png" and
        // counts as a picture. A null URL gives false.
        private fun isImage(url: String?): Boolean =
            url?.substringBefore('?')?.lowercase()?.let { path ->
                IMAGE_EXTENSIONS.any { path.endsWith(it) }
            } == true
    }

    private val IMAGE_EXTENSIONS = listOf(".png", ".jpg", ".jpeg", ".gif", ".webp")
}
