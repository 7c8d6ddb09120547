/*
 * Lists profile Widget sections and draws each one with a ProfileItemHolder, which holds its own
 * nested list of form rows. The adapter keeps one expanded flag per position, and holders update
 * it through a callback when the user expands or rolls up a section. Assigning items resets every
 * flag to false.
 */
package com.elberex.profile.screens.info.adapter

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ProfileKeys
import com.elberex.core.view.results_widget.Widget
import com.elberex.profile.screens.info.InfoPresenter
import com.elberex.profile.screens.info.holder.ProfileItemHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class InfoAdapter(
    presenter: InfoPresenter,
    private val profileKeys: ProfileKeys,
    private val minCount: Int
) : ListAdapter<InfoPresenter, Widget, ScreenViewHolder<Widget, InfoPresenter>>(presenter) {

    var items: List<Widget> = mutableListOf()
        @JvmName("getWidgetItems") get
        @JvmName("setWidgetItems") set(value) {
            field = value;
            // Builds a Boolean array the size of the new list, with every slot false; three
            // widgets give [false, false, false]. expanded is lateinit, so items must be assigned
            // before any holder callback writes to it.
            expanded = kotlin.arrayOfNulls<Boolean>(value.size).map { false }.toTypedArray()
            notifyDataSetChanged()
        }
    private lateinit var expanded: Array<Boolean>

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: InfoPresenter
    ): ScreenViewHolder<Widget, InfoPresenter> {
        return ProfileItemHolder(view = inflateView(parent,
                R_2.layout.item_profile_data),
            presenter = presenter,
            profileKeys = profileKeys,
            minCount = minCount
        ) { position: Int, isExpanded: Boolean ->
            expanded[position] = isExpanded;
        }
    }

    override fun getItem(position: Int): Widget? = items[position]

    /**
     * Using the widget id as the view type means widgets with different ids never share recycled
     * holders, even though every type gets the same holder class.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].id
    }

    override fun getItemCount(): Int = items.size
}
