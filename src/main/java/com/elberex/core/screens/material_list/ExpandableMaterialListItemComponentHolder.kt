/*
 * Binds one material row of the expandable list to an AbstractMaterialComponentView. It sets the
 * material, its status and its checked state on each bind. When a listener is given, a tap
 * anywhere on the row passes the data bound at the time of the tap, if it is ComponentData.
 */
package com.elberex.core.screens.material_list

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.AbstractMaterialComponentView
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

open class ExpandableMaterialListItemComponentHolder(
    itemView: View,
    listener: OnComponentClickListener? = null
) : ExpandableViewHolder<Presenter<*, *, *, *>>(itemView, emptyPresenter) {

    private val materialView: AbstractMaterialComponentView =
        itemView.findViewById(R_2.id.material_view)

    init {
        // Likes are hidden once, at creation, not on every bind.
        materialView.showLikes(false, 0)
        // Without a listener the row gets no click handler at all.
        listener?.let {
            itemView.setOnClickListener {
                (actualData as? ComponentData)?.let { componentData ->
                    listener.onComponentClick(componentData)
                }
            }
        }
    }

    override fun refreshState(actualData: Any?) {
        if (actualData !is ComponentData) return

        materialView.setMaterial(actualData)
        // The status is shown from the data alone, with an empty first argument.
        materialView.showStatus(emptyList(), actualData)
        materialView.setIsChecked(actualData)
    }
}
