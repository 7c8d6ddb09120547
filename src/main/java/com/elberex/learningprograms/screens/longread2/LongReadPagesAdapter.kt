/*
 * Shows a long read as RecyclerView rows, one per page, where each page is drawn either as HTML in
 * a web view or as markdown in a nested list, depending on the page's type. Each holder reports
 * reading progress, image taps and next-page taps through its own callback. The adapter turns that
 * holder into its current position and page, then calls its single listener. Progress comes from
 * the scroll position; once it reaches 1 the button is enabled and stays enabled until the holder
 * is bound again.
 */
package com.elberex.learningprograms.screens.longread2

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.dp
import com.elberex.core.app.BaseApp
import com.elberex.core.loadDataWithBaseURL
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.links.LinkHandler
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexMarkdownAdapter
import com.elberex.core.view.webview.ScrollableWebView
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.model.LongReadPageModel

import io.noties.markwon.recycler.MarkwonAdapter

import kotlin.math.min

internal class LongReadPagesAdapter(
        private val webAssetProvider: WebViewAssetLoaderProvider,
        val listener: (page: LongReadPageModel, action: Action, pos: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val itemList: MutableList<LongReadPageModel> = mutableListOf()

    /**
     * The setter copies the given elements into itemList, so later changes to the caller's list
     * are not seen until items is set again; notifyDataSetChanged then redraws every row.
     */
    var items: List<LongReadPageModel>
        get() = itemList
        set(value) {
            itemList.clear()
            itemList.addAll(value)
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TypeHtml -> {
                val view = inflater.inflate(R_2.layout.item_longread2_page, parent, false)
                // The position is read when the callback fires, not when the holder is created,
                // because a holder is reused for different pages; NO_POSITION means the holder is
                // no longer tied to a page, so the event is dropped.
                LongReadPageHolder(view, webAssetProvider) { holder, action ->
                    val pos = holder.absoluteAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.invoke(items[pos], action, pos)
                    }
                }
            }
            TypeMarkdown -> {
                val view = inflater.inflate(R_2.layout.item_markdown_longread_page, parent, false)
                MarkdownLongReadPageHolder(view) { holder, action ->
                    val pos = holder.absoluteAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        listener.invoke(items[pos], action, pos)
                    }
                }
            }
            else -> error("unknown holder type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = items[position]
        when (holder) {
            is LongReadPageHolder -> {
                holder.bind(itemData)
            }
            is MarkdownLongReadPageHolder -> {
                holder.bind(itemData)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when covers both model types without an else, so adding a new type fails to compile here
     * until a view type is assigned to it.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.let {
        when (it) {
            LongReadPageModel.Type.Html -> TypeHtml
            LongReadPageModel.Type.Markdown -> TypeMarkdown
        }
    }

    sealed class Action {
        /**
         * page is the adapter position of the reporting holder, and progress lies between 0 and 1.
         */
        class Progress(val page: Int, val progress: Float) : Action()
        class Image(val url: String) : Action()
        class NextPage(val page: Int) : Action()
    }

    class LongReadPageHolder(
        view: View,
        private val webAssetProvider: WebViewAssetLoaderProvider,
        private val listener: (holder: LongReadPageHolder, action: Action) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val content: ScrollableWebView = view.findViewById(R_2.id.content)
        private val button: ElberexButtonView = view.findViewById(R_2.id.button)
        private val buttonDescription: TextView = view.findViewById(R_2.id.button_description)

        /**
         * contentHeight of a web view is in density-independent units, so it is multiplied by this
         * density to compare with the view's pixel height and scrollY.
         */
        private val density = itemView.resources.displayMetrics.density

        internal var webViewForLinks: WebView? = null
        val linkHandler = BaseApp.getApplication().getAssembly().getInstance(LinkHandler::class.java)

        private val onScrollListener = object : ScrollableWebView.OnScrollChangeListener {
            override fun onScrollChanged(scrollableWebView: ScrollableWebView, l: Int, t: Int) {
                val height = (content.contentHeight * content.scaleY)
                if (height > 0) {
                    // Example: contentHeight 1000, scaleY 1, density 2, view height 800 gives
                    // maxScroll = 2000 - 800 - 4 = 1196; a scrollY of 1150 gives about 0.96, which
                    // is above 0.95 and so reports 1.
                    val maxScroll = (height * density - content.height - density * 2).toInt()
                    // Near the end (over 95%) or nothing to scroll counts as fully read
                    val progress = if (maxScroll > 0) {
                        min(content.scrollY.toFloat() / maxScroll, 1f).let { progress ->
                            if (progress > 0.95f) 1f
                            else progress
                        }
                    } else {
                        1f
                    }
                    // The listener gets an event on every scroll change, even when the value
                    // repeats.
                    listener.invoke(this@LongReadPageHolder, Action.Progress(absoluteAdapterPosition, progress))
                    // The OR keeps the button enabled once it has been enabled, even if the reader
                    // scrolls back up.
                    button.isEnabled = button.isEnabled || progress >= 1f
                } else {
                    // Content not measured yet, retry shortly
                    content.postDelayed({ onScrollChanged(scrollableWebView, l, t) }, 100L)
                }
            }
        }

        init {
            content.settings.javaScriptEnabled = true
            content.settings.domStorageEnabled = true
            content.settings.textZoom = 100
            content.settings.builtInZoomControls = false
            content.settings.displayZoomControls = false
            content.settings.setSupportZoom(false)
            content.settings.setSupportMultipleWindows(true)
            // The item view's context must be an Activity, otherwise this cast throws; the
            // Activity's content root is handed to the chrome client.
            val contentRoot = (itemView.context as Activity).findViewById<ViewGroup>(android.R.id.content)
            content.setWebChromeClient(
                LongReadPageWebChromeClient(
                    this,
                    contentRoot,
                    content
                )
            )
            content.setWebViewClient(object : WebViewClient() {

                override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                    // The asset loader serves URLs it recognises from local assets; a null result
                    // falls back to the web view's default loading.
                    return webAssetProvider.getAssetLoader().shouldInterceptRequest(request.url)
                            ?: super.shouldInterceptRequest(view, request)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // The link handler decides every navigation; a true result keeps the web view
                    // from loading the URL itself.
                    return linkHandler.handle(request?.url.toString())
                }
            })
            content.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Progress is recomputed when the view is attached, so a page too short to
                    // scroll is counted as read and its button is enabled without any scroll
                    // event.
                    onScrollListener.onScrollChanged(content, content.scrollX, content.scrollY)
                }

                override fun onViewDetachedFromWindow(v: View) {

                }
            })
            content.setOnScrollChangeListener(onScrollListener)
            // The name given here must match the object called by the onClick attribute that bind
            // injects into image tags.
            content.addJavascriptInterface(ImagePreviewWebInterface(this), "elberexImagePreview")

            button.setOnClickListener {
                listener.invoke(this@LongReadPageHolder, Action.NextPage(absoluteAdapterPosition))
            }
        }

        fun bind(item: LongReadPageModel) {
            // Every image tag gets a click handler that reports its source to the JS interface
            val title = TextUtils.htmlEncode(item.title.toString())
            // The title is HTML-encoded before it goes into the heading. The lookahead matches
            // "<img" only when it is followed by whitespace, "/" or ">", so "<img src=a>" becomes
            // "<img onClick={...} src=a>" while a tag such as "<imgx" is left alone.
            val html = "<h1 style=\"padding: 0 ${itemView.context.dp(4)}px;\">${title}</h1>" +
                    item.content.replace(
                        Regex("<img(?=[\\s/>])"),
                        "<img onClick={elberexImagePreview.onImageClick(this.src);}"
                    )
            content.loadDataWithBaseURL(html)

            buttonDescription.text = item.nextPage
            // A null nextPage marks the last page, so the button reads as finish and the
            // description is hidden.
            if (item.nextPage == null) {
                button.setText(R_2.string.common_finish_button)
                buttonDescription.visibility = View.GONE
            } else {
                button.setText(R_2.string.common_next_page_button)
                buttonDescription.visibility = View.VISIBLE
            }
            // Starting from the stored progress keeps a page that was already read unlocked when
            // it is bound again.
            button.isEnabled = item.progress >= 1f
        }

        fun onImageClick(url: String) {
            listener.invoke(this, Action.Image(url))
        }

        class ImagePreviewWebInterface(val holder: LongReadPageHolder) {

            @JavascriptInterface
            fun onImageClick(url: String) {
                // Methods marked @JavascriptInterface are not called on the main thread, so the
                // call is posted to the item view before it reaches the holder and the listener.
                holder.itemView.post { holder.onImageClick(url) }
            }
        }
    }

    class MarkdownLongReadPageHolder(
        view: View,
        private val listener: (holder: MarkdownLongReadPageHolder, action: Action) -> Unit
    ) : RecyclerView.ViewHolder(view),
        ElberexMarkdownAdapter.OnImageClickListener {

        private val content: RecyclerView = view.findViewById(R_2.id.content)

        private val button: ElberexButtonView = view.findViewById(R_2.id.button)
        private val buttonDescription: TextView = view.findViewById(R_2.id.button_description)

        private val adapter: MarkwonAdapter = ElberexMarkdownAdapter.invoke(this)
        private val markdownFormatter = BaseApp.getApplication().getAssembly().getInstance(
            MarkdownFormatter::class.java)

        private val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The scroll range is 0 until the list has content laid out; in that case the
                // check is retried after 100 ms.
                val height = content.computeVerticalScrollRange()
                if (height > 0) {
                    // Progress is measured at the bottom edge of the visible area, with no 95%
                    // threshold. Example: offset 300, extent 700, range 1000 gives 1.0, and a page
                    // that fits on screen gives 1 right away.
                    val progress =
                        ((recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent()).toFloat() / height).let { min(it, 1f) }
                    listener.invoke(this@MarkdownLongReadPageHolder, Action.Progress(absoluteAdapterPosition, progress))
                    button.isEnabled = button.isEnabled || progress >= 1f
                } else content.postDelayed({ onScrollStateChanged(recyclerView, newState) }, 100L)
            }
        }

        init {
            content.adapter = adapter
            content.layoutManager = LinearLayoutManager(itemView.context)
            content.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // This is the same attach-time check as in the HTML holder, so a short
                    // markdown page can be counted as read without scrolling.
                    onScrollListener.onScrollStateChanged(content, content.scrollState)
                }

                override fun onViewDetachedFromWindow(v: View) {

                }
            })
            content.addOnScrollListener(onScrollListener)

            button.setOnClickListener {
                listener.invoke(this@MarkdownLongReadPageHolder, Action.NextPage(absoluteAdapterPosition))
            }
        }

        fun bind(item: LongReadPageModel) {
            buttonDescription.text = item.nextPage
            if (item.nextPage == null) {
                button.setText(R_2.string.common_finish_button)
                buttonDescription.visibility = View.GONE
            } else {
                button.setText(R_2.string.common_next_page_button)
                buttonDescription.visibility = View.VISIBLE
            }
            button.isEnabled = item.progress >= 1f
            adapter.run {
                // The title is prepended as a markdown level-one heading, followed by a blank line
                // and the page body.
                setMarkdown(markdownFormatter.getMarkdown(), "# ${item.title} #\n\n${item.content}")
                notifyDataSetChanged()
            }
            // Progress is re-evaluated once the new content is laid out so a short page counts as
            // read without scrolling.
            content.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself, so only the first layout after this bind
                    // re-checks progress and repeated binds do not pile up listeners.
                    v.removeOnLayoutChangeListener(this)
                    onScrollListener.onScrollStateChanged(content, content.scrollState)
                }
            })
            // Requesting a layout makes sure a layout pass runs, and with it the listener above,
            // even when the view's size does not change.
            content.requestLayout()
        }

        override fun onImageClick(url: String) {
            listener.invoke(this@MarkdownLongReadPageHolder, Action.Image(url))
        }
    }

    companion object {
        /**
         * These are the view type ids returned by getItemViewType and matched in
         * onCreateViewHolder.
         */
        private const val TypeHtml = 0
        private const val TypeMarkdown = 1
    }
}
