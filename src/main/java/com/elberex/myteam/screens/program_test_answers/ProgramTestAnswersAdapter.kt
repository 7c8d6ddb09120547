/*
 * Lists test answers as groups, each followed by its questions. setItems flattens the input,
 * getItemViewType marks entries carrying a ListComponent as groups, and onCreateViewHolder maps
 * each type to its holder.
 */
package com.elberex.myteam.screens.program_test_answers

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.myteam.R_2
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class ProgramTestAnswersAdapter : ComponentAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>? {
        return when (type) {
            // Group rows reuse the core expandable group layout, but the holder hides the expand
            // control.
            TypeGroup -> MaterialGroupComponentHolder(inflateView(parent, com.elberex.core.R_2.layout.item_statused_expandable_group))
            TypeItem -> MaterialItemComponentHolder(inflateView(parent, R_2.layout.answer_layout))
            else -> null
        }
    }

    override fun getItemViewType(position: Int): Int {
        val componentData = items[position]
        // Nested items normally have no ListComponent and so get TypeItem; a nested item that does
        // carry one is drawn as a group.
        return if (componentData.data[ListComponent::class.java] is ListComponent)
            TypeGroup
        else
            TypeItem
    }

    // Flattens each group into the group entry followed by its items; entries without a list are skipped
    override fun setItems(items: MutableList<ComponentData>) {
        val arrayList = arrayListOf<ComponentData>()
        for (item in items) {
            val listComponent = item.data[ListComponent::class.java] as? ListComponent
            // Example: group A with items a1 and a2, followed by group B with a list of size 0,
            // gives [A, a1, a2, B].
            val componentDatas: List<ComponentData> = listComponent?.items?.let {
                listOf(item) + it
            } ?: listOf()
            arrayList.addAll(componentDatas)
        }
        super.setItems(arrayList)
    }

    companion object {
        const val TypeGroup = 1
        const val TypeItem = 2
    }
}
