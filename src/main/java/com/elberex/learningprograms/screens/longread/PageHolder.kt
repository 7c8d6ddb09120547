/*
 * Binds one long-read page as a vertical list. A ConcatAdapter stacks three parts in order: the
 * tag title, the markdown description, and an info and button footer. refreshState splits the
 * page's ComponentData across these parts and shows a skeleton until a DescriptionComponent is
 * present. Inner item clicks and image clicks go to the outer listener. A scroll listener turns
 * the reading position into a ProgressComponent, which it sends with the "scroll" argument. The
 * listener is attached only after markdown is set, and onHolderVisible lets the owner request a
 * report when the page comes into view.
 */
package com.elberex.learningprograms.screens.longread

import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.InfoComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TagComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.utils.markdown.MarkdownFormatter
import com.elberex.core.view.ElberexMarkdownAdapter
import com.elberex.core.view.layoutmanagers.FooterLinearLayoutManager
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import io.noties.markwon.recycler.MarkwonAdapter

class PageHolder(
    view: View,
    private val clickListener: OnComponentClickListener
) : ComponentHolder(view), ElberexMarkdownAdapter.OnImageClickListener, OnComponentClickListener {

    private val content by lazy { view.findViewById<RecyclerView>(R_2.id.content) }
    private val skeletonView by lazy { view.findViewById<View>(R_2.id.skeleton_placeholder) }

    private val titleAdapter = LongreadAdapter(this)
    private val markdownAdapter: MarkwonAdapter = ElberexMarkdownAdapter(this)
    private val buttonAdapter = LongreadAdapter(this)

    /**
     * ISOLATED_STABLE_IDS keeps each sub-adapter's ids apart. Turning off view type isolation lets
     * the two LongreadAdapters share view types and recycled views.
     */
    private val adapter = ConcatAdapter(
        ConcatAdapter.Config.Builder()
            .setStableIdMode(ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS)
            .setIsolateViewTypes(false)
            .build(),
        titleAdapter,
        markdownAdapter,
        buttonAdapter
    )

    private val markdownFormatter by lazy {
        BaseApp.getApplication().assembly.getInstance(MarkdownFormatter::class.java)
    }

    init {
        content.adapter = adapter
        content.layoutManager = FooterLinearLayoutManager(itemView.context)
    }

    override fun refreshState(actualData: ComponentData) {
        // Detached first so that rebinding never registers the listener twice; it is reattached
        // below only when a description exists.
        content.removeOnScrollListener(scrollListener)
        if (actualData.data[DescriptionComponent::class.java] is DescriptionComponent) {
            skeletonView.gone()
        } else {
            skeletonView.visible()
        }
        // The safe cast gives null when the page has no tag.
        titleAdapter.setItems(
            listOf(
                ComponentData {
                    +(actualData.data[TagComponent::class.java] as? TagComponent)
                }
            )
        )

        buttonAdapter.setItems(
            listOf(
                ComponentData {
                    +(actualData.data[InfoComponent::class.java] as? InfoComponent)
                    +(actualData.data[ButtonComponent::class.java] as? ButtonComponent)
                }
            )
        )
        (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)
            ?.let { descriptionComponent ->
                markdownAdapter.setMarkdown(markdownFormatter.getMarkdown(), descriptionComponent.description)
                markdownAdapter.notifyDataSetChanged()
                // Posted so it runs after the new markdown has had a chance to lay out. The report
                // that follows then uses the real child positions and scroll range.
                itemView.post {
                    content.addOnScrollListener(scrollListener)
                    scrollListener.onScrollStateChanged(content, content.scrollState)
                }
            }
    }

    /**
     * An image tap is sent as a new ComponentData that holds only an ImageComponent for the URL,
     * with the argument "image_click".
     */
    override fun onImageClick(url: String) {
        clickListener.onComponentClick(
            ComponentData {
                +ImageComponent(
                    image = Image(url)
                )
            },
            "image_click"
        )
    }

    /**
     * The whole page's data is forwarded instead of the clicked inner item, and the argument is
     * kept as it came.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        clickListener.onComponentClick(actualData, argument)
    }

    /**
     * Triggers a progress report as if scrolling had just stopped, so a page that has just come
     * into view reports without the user touching it.
     */
    fun onHolderVisible() {
        scrollListener.onScrollStateChanged(content, RecyclerView.SCROLL_STATE_IDLE)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // An empty content list has no last child, so nothing is reported.
            val lastChild = recyclerView.getChildAt(recyclerView.childCount - 1) ?: return
            val isMeasuredOnEnd =
                (recyclerView.layoutManager?.getPosition(lastChild) == adapter.itemCount - 1)

            // Progress is reported only while this page is the completely visible one
            val currentScrolledPercent = itemView.parent.let { view ->
                val layoutManager = (view as? RecyclerView)?.layoutManager
                if (layoutManager is LinearLayoutManager) layoutManager else null
            }?.let {
                // The outer pager's last completely visible position must equal this holder's
                // position; otherwise the result is null and the elvis return skips the report.
                if (it.findLastCompletelyVisibleItemPosition() == absoluteAdapterPosition) {
                    // Once the last item of the concatenated list is laid out, the page counts as
                    // fully read.
                    if (isMeasuredOnEnd) {
                        100f
                    } else {
                        // Progress is the bottom edge of the viewport divided by the total content
                        // height. For example, with extent 800, offset 400 and range 2000, the
                        // result is (800 + 400) / 2000 × 100 = 60.
                        recyclerView.computeVerticalScrollRange().let { scrollRange ->
                            (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) /
                                (scrollRange * 1f) * 100f
                        }
                    }
                } else {
                    null
                }
            } ?: return

            // The page data gains a ProgressComponent capped at 100 out of 100, and the updated
            // page goes to the listener as "scroll".
            actualData?.let { description ->
                description += ProgressComponent(
                    currentProgress = minOf(currentScrolledPercent, 100f),
                    maxProgress = 100f
                )
                clickListener.onComponentClick(description, "scroll")
            }
        }
    }
}
