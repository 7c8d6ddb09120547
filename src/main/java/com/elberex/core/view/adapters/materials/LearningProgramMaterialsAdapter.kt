package com.elberex.core.view.adapters.materials

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.MaterialListItemComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The list of materials of a program or of a module's levels: an item that holds a
 * [ListComponent] is a group (a header row followed by its materials), any other item is a material
 * row. A tap on a material that has a [ClickableComponent] goes to the listener.
 */
class LearningProgramMaterialsAdapter(
    private val listener: OnComponentClickListener
) : ComponentAdapter() {

    override fun setItems(newItems: List<ComponentData>?) {
        super.setItems(newItems.orEmpty().flatMap { item ->
            val group = item[ListComponent::class.java]
            if (group == null) listOf(item) else listOf(item) + group.value
        })
    }

    override fun getItemViewType(position: Int): Int =
        if (getItem(position)?.let { ListComponent::class.java in it } == true) TYPE_HEADER else TYPE_MATERIAL

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        if (type == TYPE_HEADER) {
            HeaderHolder(inflateView(parent, R_2.layout.item_header_training))
        } else {
            MaterialListItemComponentHolder(
                inflateView(parent, R_2.layout.material_holder_grid_ds),
                object : OnComponentClickListener {
                    override fun onComponentClick(item: ComponentData, argument: String?) {
                        if (ClickableComponent::class.java in item) listener.onComponentClick(item, argument)
                    }
                }
            )
        }

    /** A group's title and how many materials it holds. */
    private class HeaderHolder(view: View) : ComponentHolder(view) {
        private val title: TextView? = view.findViewById(R_2.id.title)
        private val count: TextView? = view.findViewById(R_2.id.count)

        override fun refreshState(actualData: ComponentData?) {
            actualData ?: return
            title?.text = actualData[TitleComponent::class.java]?.title
            count?.text = actualData[ListComponent::class.java]?.value?.size?.takeIf { it > 0 }?.toString()
        }
    }

    private companion object {
        const val TYPE_HEADER = 1
        const val TYPE_MATERIAL = 2
    }
}
