/*
 * Shows tag chips wrapped across lines by a left-aligned FlowLayoutManager, or a card with the
 * selected tag inside a formatted label. Views are found eagerly at construction. A card click
 * asks the presenter to clear the filter, and both areas appear with a fade-in.
 */
package com.elberex.core.view.adapters.tags

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.SelectedTagComponent
import com.elberex.core.data.TagChipsComponent
import com.elberex.core.string
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.Alignment
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.flowlayoutmanager.FlowLayoutManager
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class GridChipsHolder<P>(
    view: View,
    presenter: P,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : ScreenViewHolder<ComponentData, P>(view, presenter)
        where P : Presenter<*, *, *, *>, P : ChipListener {

    private val tagAdapter: ChipsAdapter<P> = ChipsAdapter(presenter)
    private val selectedCard: CardView = itemView.findViewById(R_2.id.selected_card)
    private val tagsList: RecyclerView = itemView.findViewById(R_2.id.tags_list)
    private val selected: TextView = itemView.findViewById(R_2.id.selected)
    private val selectedTag: FrameLayout = itemView.findViewById(R_2.id.selected_tag)

    init {
        selectedCard.setOnClickListener {
            presenter.onClearFilterClick()
        }

        tagsList.apply {
            adapter = tagAdapter
            addOnScrollListener(HorizontalScrollListener(scrollListener))
            // Auto-measure lets the flow layout size the list to its wrapped rows.
            layoutManager = FlowLayoutManager().apply {
                setAlignment(Alignment.LEFT)
                isAutoMeasureEnabled = true
            }
            // Tells the RecyclerView that changes to the adapter's content don't change the list's
            // own size.
            setHasFixedSize(true)
        }
    }

    /**
     * Nothing changes unless a TagChipsComponent with non-null chips is present, so the selection
     * state is only checked in that case.
     */
    override fun refreshState(actualData: ComponentData) {
        val component = actualData.data[TagChipsComponent::class.java] as? TagChipsComponent
        if (component != null) {
            val chips = component.chips
            if (chips != null) {
                tagAdapter.set(chips)

                // Presence alone decides. A SelectedTagComponent with a null title still shows the
                // card, formatted with an empty string.
                if (actualData.data[SelectedTagComponent::class.java] is SelectedTagComponent) {
                    tagsList.isInvisible = true

                    val selectedTagComponent = actualData
                        .data[SelectedTagComponent::class.java] as? SelectedTagComponent
                    val selectedTitle = selectedTagComponent?.selectedTitle ?: ""

                    selected.text = string(R_2.string.common_materials_with_tag_s_text, selectedTitle)

                    ViewUtils.fadeIn(selectedTag)
                } else {
                    selectedTag.isInvisible = true
                    // The selected area is hidden first, then the chip list fades in in its place.
                    ViewUtils.fadeIn(tagsList)
                }
            }
        }
    }
}
