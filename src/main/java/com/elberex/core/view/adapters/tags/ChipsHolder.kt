/*
 * Shows a horizontal strip of tag chips, or a single card with the selected tag when a filter is
 * active. refreshState loads the tags into a ChipsAdapter. SelectedTagComponent then picks which
 * of two areas in the same space is visible: an empty title shows the strip, and a non-empty one
 * hides it and shows the card. Tapping the card gives haptic feedback and asks the presenter to
 * clear the filter.
 */
package com.elberex.core.view.adapters.tags

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.SelectedTagComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import android.view.View

class ChipsHolder<P>(
    view: View,
    presenter: P,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : ScreenViewHolder<ComponentData, P>(view, presenter)
        where P : Presenter<*, *, *, *>, P : ChipListener {

    private val selectedCard: CardView by lazy {
        itemView.findViewById(R_2.id.selected_card)
    }
    private val tagsList: RecyclerView by lazy {
        itemView.findViewById(R_2.id.tags_list)
    }
    private val selectedTag: FrameLayout by lazy {
        itemView.findViewById(R_2.id.selected_tag)
    }
    private val selectedView: TextView by lazy {
        itemView.findViewById(R_2.id.selected)
    }
    private val tagAdapter: ChipsAdapter<P> = ChipsAdapter(presenter)
    /**
     * The !! throws at construction if the application is null.
     */
    private val hapticsService = BaseApp.getApplication()!!
        .assembly.getInstance(HapticsService::class.java)

    init {
        // Reading the lazy selectedCard here resolves it during construction.
        selectedCard.setOnClickListener {
            hapticsService.trigger(it)
            presenter.onClearFilterClick()
        }

        tagsList.apply {
            // With a cache size of zero, no off-screen chip views are kept, so every chip scrolled
            // back into view is rebound through the adapter.
            setItemViewCacheSize(0)
            adapter = tagAdapter
            addOnScrollListener(HorizontalScrollListener(scrollListener))
            layoutManager = LinearLayoutManager(
                view.context,
                RecyclerView.HORIZONTAL,
                false
            )
        }
    }

    /**
     * A missing TagListComponent or null tags keeps the old chips, and a missing
     * SelectedTagComponent or null title leaves visibility unchanged.
     */
    override fun refreshState(actualData: ComponentData) {
        val component = actualData.data[TagListComponent::class.java] as? TagListComponent
        if (component != null) {
            val tags = component.tags
            if (tags != null) {
                tagAdapter.set(tags)
            }
        }
        val selectedTagComponent = actualData
            .data[SelectedTagComponent::class.java] as? SelectedTagComponent
        if (selectedTagComponent != null) {
            val selectedTitle = selectedTagComponent.selectedTitle
            if (selectedTitle != null) {
                if (selectedTitle.isEmpty()) {
                    // isInvisible keeps the hidden view's layout space, so switching between the
                    // card and the strip does not change the row height.
                    selectedTag.isInvisible = true
                    tagsList.isInvisible = false
                } else {
                    val textViewLayoutParams = selectedView.layoutParams
                    val cardParams = selectedCard.layoutParams

                    // Tablets size the card and text to their content, while phones stretch them
                    // to the parent's width; both views get the same width.
                    val params = if (itemView.resources.getBoolean(R_2.bool.is_tablet)) {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    textViewLayoutParams.apply {
                        width =
                            params
                    }
                    cardParams.apply {
                        width = params
                    }

                    // Reassigning the layout params makes the views lay out again with the new
                    // widths.
                    selectedView.layoutParams = textViewLayoutParams
                    selectedCard.layoutParams = cardParams

                    tagsList.isInvisible = true
                    selectedTag.isVisible = true
                    selectedView.text = selectedTitle
                }
            }
        }
    }
}
