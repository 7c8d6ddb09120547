/*
 * Binds one component entry to its material view. On a tap, it sends the entry's IdComponent id
 * under the "entities_with_passing_date" key, together with the entry itself.
 */
package com.elberex.profile.screens.dashboard.adapter.deadline_content

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class DeadlineContentItemHolder(
  view: View,
  clickListener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<ComponentData>(view) {
  private val materialView: MaterialComponentView = view.findViewById(R_2.id.material_view)

  init {
    // The listener reads actualData when the tap happens rather than when the holder is built, so
    // a recycled holder reports the entry it currently holds. A tap does nothing when no entry is
    // bound or when the entry carries no IdComponent.
    itemView.setOnClickListener {
      actualData
        ?.data
        ?.get(IdComponent::class.java)
        ?.let { it as? IdComponent }
        ?.let { clickListener.onWidgetClick("entities_with_passing_date", it.id, actualData) }
    }
  }

  override fun onBind(actualData: ComponentData) {
    super.onBind(actualData)
    materialView.setMaterial(actualData)
  }
}
