/*
 * Binds a group header row of an expandable material list: a title from the TitleComponent, a
 * status reduced from the StatusComponent, and an expand or roll-up toggle. A tap on the toggle
 * does not change state here; it reports the adapter position and the current expanded flag to the
 * callback, which decides what to do. The toggle label only changes when refreshState runs again
 * after that.
 */
package com.elberex.core.screens.material_list

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

open class ExpandableMaterialGroupHolder(
    itemView: View,
    expandClickListener: (position: Int, isExpanded: Boolean) -> Unit,
) : ExpandableViewHolder<Presenter<*, *, *, *>>(itemView, emptyPresenter) {

    private val title: StatusTextView = itemView.findViewById(R_2.id.title)
    private val expand: TextView = itemView.findViewById(R_2.id.expand)

    init {
        // The string provider is set at creation, before any bind calls setStatus.
        title.setStringProvider(CommonResourcesStringProvider(itemView.context))
        expand.setOnClickListener {
            expandClickListener.invoke(
                adapterPosition,
                isExpanded
            )
        }
    }

    override fun refreshState(actualData: Any?) {
        if (actualData !is ComponentData) return

        // Smart-cast to ComponentData, so this resolves to the open overload below, which
        // subclasses can override.
        refreshState(actualData)
    }

    open fun refreshState(componentData: ComponentData) {
        val titleComponent = componentData.data[TitleComponent::class.java] as? TitleComponent
        titleComponent?.let { title.text = it.title }

        // Success wins over failure; anything else falls back to assigned
        val status = componentData.data[StatusComponent::class.java] as? StatusComponent
        // The else branch yields null so that the elvis below also applies ASSIGNED when the
        // component is present but matches neither case. For example, [FAILURE, SUCCESS] shows
        // SUCCESS, and an empty list shows ASSIGNED.
        status?.let {
            when {
                it.statusMaterials.any { status -> status == StatusMaterial.SUCCESS } ->
                    title.setStatus(StatusMaterial.SUCCESS)

                it.statusMaterials.any { status -> status == StatusMaterial.FAILURE } ->
                    title.setStatus(StatusMaterial.FAILURE)

                else -> null
            }
        } ?: title.setStatus(StatusMaterial.ASSIGNED)

        // When the group cannot expand, the toggle is removed from layout with GONE instead of
        // just hidden.
        if (canExpand()) {
            expand.visibility = View.VISIBLE
            // The label names the action a tap would take, so an expanded group shows the roll-up
            // text.
            if (isExpanded) expand.setText(R_2.string.common_roll_up_button)
            else expand.setText(R_2.string.common_expand_button)
        } else expand.visibility = View.GONE
    }
}
