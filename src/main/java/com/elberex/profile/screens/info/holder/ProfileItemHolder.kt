/*
 * Draws one profile section: a title, a nested list of KeyValue rows with dividers and no
 * scrolling of its own, and an expand/roll-up toggle. For the forms, groups and myGroups sections
 * that have more than minCount rows, only the first minCount rows show until the toggle is tapped.
 * Each tap switches between the full list and the shortened one, flips the button text, and
 * reports the new state and adapter position through the expand callback. All other sections show
 * every row and hide the toggle.
 */
package com.elberex.profile.screens.info.holder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ProfileKeys
import com.elberex.core.data.api.KeyValue
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.profile.screens.info.InfoPresenter
import com.elberex.profile.screens.info.adapter.FormsAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class ProfileItemHolder(
    view: View, presenter: InfoPresenter,
    private val profileKeys: ProfileKeys,
    private val minCount: Int,
    expand: (position: Int, isExpanded: Boolean) -> Unit
) : ScreenViewHolder<Widget, InfoPresenter>(view, presenter)
{
    private val adapter = FormsAdapter(presenter)

    private val formList by lazy { itemView.findViewById<RecyclerView>(R_2.id.form_list) }
    private val expandView by lazy { itemView.findViewById<TextView>(R_2.id.expand) }
    private val categoryTitle by lazy { itemView.findViewById<TextView>(R_2.id.category_title) }
    /**
     * Assigned only in refreshState's collapsible branch; the toggle listener reads it, which is
     * only possible while the toggle is visible.
     */
    private lateinit var list: WidgetList<KeyValue>
    /**
     * Stays set across rebinds, so a recycled holder brings its last state to the next section it
     * draws.
     */
    var isExpanded = false;

    init {
        formList.layoutManager = LinearLayoutManager(view.context)
        formList.adapter = adapter
        // With nested scrolling off, drags scroll the outer profile list instead of this inner
        // one.
        formList.isNestedScrollingEnabled = false
        val itemDecorator = DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(view.context, R_2.drawable.profile_divider)
            ?.let { itemDecorator.setDrawable(it) }
        formList.addItemDecoration(itemDecorator)
        expandView.setOnClickListener {
            // With minCount rows or fewer, nothing is hidden; for example, 3 rows with minCount 3
            // returns without toggling.
            if (list.size <= minCount) return@setOnClickListener
            isExpanded = !isExpanded
            expand(getAdapterPosition(), isExpanded)
            if (isExpanded){
                adapter.items = list
                expandView.setText(R_2.string.common_roll_up_button)
            } else {
                expandView.setText(R_2.string.common_expand_button)
                // subList(0, minCount) is a view of the first rows; 10 rows with minCount 3 shows
                // rows 0 to 2.
                adapter.items = list.subList(0, minCount)
            }
        }
    }

    override fun refreshState(actualData: Widget) {
        categoryTitle.setText(actualData.name)
        // This cast is unchecked; if data is not a WidgetList, only the title updates and the
        // nested list keeps the rows from the previous bind.
        val list = actualData.data as? WidgetList<KeyValue> ?: return
        // && binds tighter than ||, so the toggle is hidden when the name matches none of the
        // three keys, or when there are minCount rows or fewer; a groups section with 2 rows and
        // minCount 3 shows both rows with no toggle.
        if (actualData.name != (profileKeys.forms) && actualData.name != (profileKeys.groups) && actualData.name != (profileKeys.myGroups) || list.size <= minCount){
            expandView.visibility = View.GONE
            adapter.items = list
        } else {
            expandView.visibility = View.VISIBLE
            this.list = list
            if (isExpanded){
                adapter.items = list
                expandView.setText(R_2.string.common_roll_up_button)
            } else {
                expandView.setText(R_2.string.common_expand_button)
                adapter.items = list.subList(0, minCount)
            }
        }
    }
}
