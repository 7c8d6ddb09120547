/*
 * Shows one learning item through a MaterialComponentView and turns a tap on the row into a
 * "learning_items" widget click that carries the item's id and its bound ComponentData.
 */
package com.elberex.profile.screens.dashboard.adapter.learning_items

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class LearningItemsItemHolder(
    view: View,
    val clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<ComponentData>(view) {
    private val materialView: MaterialComponentView = view.findViewById(R_2.id.material_view)

    init {
        itemView.setOnClickListener {
            // Taps before the first onBind are ignored, as are taps on items without an
            // IdComponent id.
            actualData?.let {
                (actualData?.data?.get(IdComponent::class.java) as? IdComponent)?.id?.let { id ->
                    clickListener.onWidgetClick("learning_items", id, it)
                }
            }
        }
    }

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)
        materialView.setMaterial(actualData)
    }
}
