/*
 * Shows one favorite component card and reports taps to the presenter under the "favorites" key,
 * but only when the item's data holds an IdComponent; otherwise taps do nothing. The inner card
 * container sends FavoriteClickArguments plus a completion block, while a tap elsewhere on the row
 * sends the raw ComponentData.
 */
package com.elberex.myteam.screens.employee_details.progress.favorites

import android.view.View

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.view.MaterialComponentView
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.profile.WidgetClick

class FavoriteHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    val callback: (Int) -> Unit
) : ComponentHolder(view) {

    private val materialView by lazy { itemView.findViewById<MaterialComponentView>(R_2.id.material_view) }

    init {
        // The completion block reads absoluteAdapterPosition when it runs and skips -1, the value
        // RecyclerView reports when the holder has no bound position, so the removal callback
        // never gets an invalid index.
        itemView.findViewById<View>(R_2.id.favorite_card_container).setOnClickListener {
            (actualData.data[IdComponent::class.java] as? IdComponent)?.let { component ->
                presenter.onWidgetClick(
                    "favorites",
                    component.id,
                    FavoriteClickArguments(actualData, "favorites")
                ) {
                    // Reports the current position back so the item can be removed from the list
                    absoluteAdapterPosition.takeIf { it != -1 }?.let(callback)
                }
            }
        }
        itemView.setOnClickListener {
            (actualData.data[IdComponent::class.java] as? IdComponent)?.let { component ->
                (presenter as WidgetClick).onWidgetClick(
                    "favorites",
                    component.id,
                    actualData
                )
            }
        }
    }

    override fun refreshState(actualData: ComponentData) {
        itemView.findViewById<MaterialComponentView>(R_2.id.material_view)
            .setMaterial(actualData)
    }
}
