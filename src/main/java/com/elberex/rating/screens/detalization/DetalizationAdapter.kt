/*
 * Lays out a user's rating details as one flat list. setData stores the head and the groups, and
 * rebuild flattens them into rows: the head, then each group's title followed by its visible
 * materials. The view type of each row comes from its class. Expanding or collapsing a group only
 * changes the expanded set, then rebuilds and redraws every row. The group holders read groups and
 * expanded directly to decide whether the button shows and what it says.
 */
package com.elberex.rating.screens.detalization

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.rating.R_2
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.screens.detalization.holders.ItemHolder
import com.elberex.rating.screens.detalization.holders.ProfileHeaderHolder
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * The rows of a user's rating details: the head (place, points, badges, KPI), then each group of
 * materials with its title. A collapsed group shows at most minSectionCount materials; the title
 * offers to show the rest when there are more.
 */
class DetalizationAdapter(
    private val presenter: DetalizationPresenter,
    private val scrollListener: HorizontalScrollListener.ScrollEventListener,
    private val minSectionCount: Int,
    private val timeHandler: TimeHandler
) : RecyclerView.Adapter<ScreenViewHolder<Any, DetalizationPresenter>>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_MATERIAL = 1
        const val TYPE_GROUP = 2
    }

    private var header: HeaderBean? = null
    /**
     * LinkedHashMap keeps the groups in the order of the map given to setData, which is the order
     * they appear on screen.
     */
    private val groups = LinkedHashMap<Category, List<RatingMaterialModel>>()
    /**
     * Categories shown in full; the other groups show only their first minSectionCount materials.
     */
    private val expanded = mutableSetOf<Category>()
    private val rows = mutableListOf<Any>()

    fun setData(headerBean: HeaderBean, map: Map<Category, List<RatingMaterialModel>>) {
        header = headerBean
        groups.clear()
        groups.putAll(map)
        expanded.clear()
        // The starting expanded state comes from each category's own isExpanded flag. Later taps
        // change only this set, not the flag.
        expanded.addAll(map.keys.filter { it.isExpanded })
        rebuild()
        notifyDataSetChanged()
    }

    /**
     * The whole list is rebuilt and redrawn, not just this group's rows.
     */
    fun expand(category: Category, position: Int) {
        expanded += category
        rebuild()
        notifyDataSetChanged()
    }

    fun collapse(category: Category, position: Int) {
        expanded -= category
        rebuild()
        notifyDataSetChanged()
    }

    private fun rebuild() {
        rows.clear()
        header?.let { rows += it }
        groups.forEach { (category, items) ->
            rows += category
            // With minSectionCount 3, a collapsed group of 5 materials adds its title and its
            // first 3 materials; expanded, it adds all 5. A group of 3 or fewer shows all of them
            // either way.
            rows.addAll(if (category in expanded) items else items.take(minSectionCount))
        }
    }

    override fun getItemCount(): Int = rows.size

    /**
     * getOrNull keeps an out-of-range position from throwing; such a position falls through to the
     * material type.
     */
    override fun getItemViewType(position: Int): Int = when (rows.getOrNull(position)) {
        is HeaderBean -> TYPE_HEADER
        is Category -> TYPE_GROUP
        else -> TYPE_MATERIAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenViewHolder<Any, DetalizationPresenter> {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> ProfileHeaderHolder(
                inflater.inflate(R_2.layout.item_rating_profile_header, parent, false), presenter, scrollListener
            )
            TYPE_GROUP -> GroupHolder(inflater.inflate(R_2.layout.item_rating_material_group, parent, false))
            else -> ItemHolder(inflater.inflate(R_2.layout.item_rating_material, parent, false), presenter, timeHandler)
        }
    }

    override fun onBindViewHolder(holder: ScreenViewHolder<Any, DetalizationPresenter>, position: Int) {
        holder.bind(rows[position])
    }

    /** The title of a group of materials, with "show all"/"roll up" when it has more than fit. */
    private inner class GroupHolder(view: View) : ScreenViewHolder<Any, DetalizationPresenter>(view, presenter) {
        private val title: TextView = view.findViewById(R_2.id.title)
        private val expand: TextView = view.findViewById(R_2.id.expand)

        init {
            expand.setOnClickListener {
                // The click does nothing unless the data bound to this holder is a Category.
                val category = actualData as? Category ?: return@setOnClickListener
                presenter.onExpandClick(category, bindingAdapterPosition)
            }
        }

        override fun refreshState(data: Any) {
            val category = data as Category
            title.text = category.title
            // The button shows only when the group has more materials than fit collapsed, e.g. 4
            // materials with minSectionCount 3. A category missing from groups counts as 0.
            val canExpand = (groups[category]?.size ?: 0) > minSectionCount
            expand.visibility = if (canExpand) View.VISIBLE else View.GONE
            expand.setText(
                if (category in expanded) com.elberex.core.R_2.string.common_roll_up_button
                else com.elberex.core.R_2.string.common_expand_button
            )
        }
    }
}
