/*
 * refreshState fills the title and count views from the row's data and ignores any data that is
 * not a HeaderComponent.
 */
package com.elberex.core.screens.material_list

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.HeaderComponent
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The header of a level of materials (item_header_training): its title and how many materials
 * it holds.
 */
class LevelHolder(
    itemView: View,
    presenter: Presenter<*, *, *, *>
) : ExpandableViewHolder<Presenter<*, *, *, *>>(itemView, presenter) {

    /**
     * Nullable, so a layout without these ids is skipped silently.
     */
    private val title: TextView? = itemView.findViewById(R_2.id.title)
    private val count: TextView? = itemView.findViewById(R_2.id.count)

    override fun refreshState(actualData: Any?) {
        val header = actualData as? HeaderComponent ?: return
        title?.text = header.title
        // A count of zero or less clears the text instead of showing 0.
        count?.text = header.count.takeIf { it > 0 }?.toString()
    }
}
