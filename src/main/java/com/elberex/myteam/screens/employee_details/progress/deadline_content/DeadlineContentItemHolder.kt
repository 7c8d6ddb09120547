/*
 * Binds one deadline item card. The card is drawn with MaterialComponentView, and a tap reports
 * the item's id to the presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.deadline_content

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class DeadlineContentItemHolder(
  view: View,
  presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ScreenViewHolder<ComponentData, BaseProfileMainPresenter<*, *, *, *, *>>(view, presenter) {

  private val materialView: MaterialComponentView = view.findViewById(R_2.id.material_view)

  init {
    // The id comes from the item's IdComponent. If that component is missing or its id is null,
    // the tap does nothing.
    itemView.setOnClickListener {
      (actualData.data.get(IdComponent::class.java) as? IdComponent)?.id?.let { id ->
        presenter.onWidgetClick("entities_with_passing_date", id, actualData)
      }
    }
  }

  override fun refreshState(actualData: ComponentData) {
    // All drawing is delegated to the material view. The click handler reads actualData at tap
    // time, so it always uses the latest bound item.
    materialView.setMaterial(actualData)
  }
}
