/*
 * Lists answers grouped by category. setItems flattens each category into rows, getItemViewType
 * marks rows as category or item, and onCreateViewHolder builds the matching holder.
 */
package com.elberex.myteam.screens.answers.adapter

import android.view.View
import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EmptyComponentHolder
import com.elberex.myteam.MyTeamResources
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class AnswersAdapter : ComponentAdapter() {

    companion object {
        const val CATEGORY = 1
        const val ITEM = 2
    }

    override fun getItemViewType(position: Int): Int {
        // A row counts as a category when it carries a ListComponent. Header copies keep their
        // data, so they keep the ListComponent and are typed CATEGORY.
        return if ((getItem(position).data[ListComponent::class.java] as? ListComponent) != null)
            CATEGORY
        else
            ITEM
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return when (type) {
            CATEGORY -> AnswerCategoryHolder(
                inflateView(parent, MyTeamResources.layout.item_statused_expandable_group)
            )
            ITEM -> AnswerItemHolder(
                inflateView(parent, MyTeamResources.layout.answer_layout)
            )
            else -> EmptyComponentHolder(View(parent.context))
        }
    }

    // Flattens each category into its header row followed by its nested items
    override fun setItems(items: List<ComponentData>) {
        val linear =
            items.flatMap { listOf(ComponentData(it.data)) + ((it.data[ListComponent::class.java] as? ListComponent)?.items ?: emptyList()) }
        super.setItems(linear)
    }
}
