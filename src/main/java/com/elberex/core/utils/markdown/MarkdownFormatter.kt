/*
 * Singleton that builds one Markwon instance whose paragraph, heading, link, block quote and list
 * item spans all share one theme. The Context and the link opener come lazily from the
 * application's assembly. Markwon itself is built on the first call to withTextView, format or
 * getMarkdown. Every link span gets the shared linkResolver, which addLinkListener writes into,
 * and the resolver's fallback is OpenLinkAction.open.
 */
package com.elberex.core.utils.markdown

import android.content.Context
import android.text.Spanned
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.app.OpenLinkAction
import com.elberex.core.color
import com.elberex.core.dp
import com.elberex.core.sp
import com.elberex.core.utils.markdown.spans.ElberexBlockQuoteSpan
import com.elberex.core.utils.markdown.spans.ElberexHeadingSpan
import com.elberex.core.utils.markdown.spans.ElberexLinkSpan
import com.elberex.core.utils.markdown.spans.ElberexListItemSpanFactory
import com.elberex.core.utils.markdown.spans.ElberexMarkwonTheme
import com.elberex.core.utils.markdown.spans.ElberexTextSpan
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.core.CoreProps
import javax.inject.Singleton
import org.commonmark.node.BlockQuote
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak

@Singleton
public class MarkdownFormatter {

    private val context: Context by lazy {
        BaseApp.getApplication().assembly
            .getInstance(Context::class.java)
    }

    private val linkHandler: OpenLinkAction by lazy {
        BaseApp.getApplication().assembly
            .getInstance(OpenLinkAction::class.java)
    }

    /**
     * Lazy because build() runs configure, which passes theme and linkResolver into the span
     * factories. Both are declared below, so an eager build here would run before they are set.
     */
    private val markdownInstance by lazy {
        Markwon
            .builder(context)
            .apply { configure() }
            .build()
    }

    /**
     * Built eagerly, but linkHandler is only resolved when a click reaches the resolver's default
     * listener.
     */
    private val linkResolver = ElberexLinkResolver { url -> linkHandler.open(url) }

    /**
     * Built when the formatter is constructed, so the lazy context is resolved at that moment. The
     * assembly must already be able to supply a Context then.
     */
    private val theme = ElberexMarkwonTheme.ElberexBuilder(context)
        .accentColor(context.color(R_2.color.primary))
        .blockListNumberTextColor(context.color(R_2.color.headline_text_light))
        .blockListNumberTextSize(context.sp(10F))
        .blockQuoteDrawable(
            ContextCompat.getDrawable(context, R_2.drawable.ic_markdown_block_quote)
        )
        .blockQuoteMargin(context.dp(16))
        .blockQuoteTextSize(context.sp(16F))
        .blockListDrawable(
            ContextCompat.getDrawable(context, R_2.drawable.ic_markdown_block_list)
        )
        .blockListNumberDrawable(
            ContextCompat.getDrawable(context, R_2.drawable.ic_markdown_block_list_number)
        )
        .blockListMargin(context.dp(30))
        .blockListSpace(context.dp(16))
        .h1Size(context.sp(20F))
        .h2Size(context.sp(16F))
        .h3Size(context.sp(16F))
        .build()

    @Suppress("LongMethod")
    private fun Markwon.Builder.configure() {
        usePlugin(object : AbstractMarkwonPlugin() {
            override fun configureVisitor(builder: MarkwonVisitor.Builder) {
                super.configureVisitor(builder)

                // Every soft or hard line break becomes a forced new line
                builder
                    .on(SoftLineBreak::class.java) { visitor, _ -> visitor.forceNewLine() }
                    .on(HardLineBreak::class.java) { visitor, _ -> visitor.forceNewLine() }
            }

            override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
                super.configureSpansFactory(builder)
                builder.setFactory(BlockQuote::class.java) { _, _ ->
                    ElberexBlockQuoteSpan(theme)
                }
                // The level is the heading's number of hashes, for example 3 for "###". require
                // throws if the prop is unset.
                builder.setFactory(Heading::class.java) { _, props ->
                    ElberexHeadingSpan(
                        theme = theme,
                        level = CoreProps.HEADING_LEVEL.require(props).toInt()
                    )
                }
                // The destination is read per link node, while the resolver is the same shared
                // instance that addLinkListener updates.
                builder.setFactory(Link::class.java) { _, props ->
                    ElberexLinkSpan(
                        theme = theme,
                        link = CoreProps.LINK_DESTINATION.require(props),
                        linkResolver = linkResolver
                    )
                }
                builder.setFactory(Paragraph::class.java) { _, _ ->
                    ElberexTextSpan(theme)
                }
                // List items get a factory instance rather than a lambda. It is created with the
                // same theme each time the spans factory is configured.
                builder.setFactory(
                    ListItem::class.java,
                    ElberexListItemSpanFactory(theme)
                )
            }
        })
    }

    /**
     * Parses text and sets the result on textView. format returns the same kind of Spanned without
     * touching any view.
     */
    public fun withTextView(textView: TextView, text: String) {
        markdownInstance.setMarkdown(textView, text)
    }

    public fun format(text: String): Spanned {
        return markdownInstance.toMarkdown(text)
    }

    public fun getMarkdown(): Markwon = markdownInstance

    /**
     * The listener is stored on widget, replacing any earlier one. It also serves views whose
     * direct parent is widget, as long as they carry no tag of their own.
     */
    public fun addLinkListener(widget: View, listener: ElberexLinkResolver.LinkListener) {
        linkResolver.addLinkListener(widget, listener)
    }
}
