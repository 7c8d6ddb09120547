/*
 * Binds one favorite entry to its material view and handles two tap targets. Both targets send the
 * entry's IdComponent id under the "favorites" key, and both do nothing when no entry or id is
 * present.
 */
package com.elberex.profile.screens.dashboard.adapter.favorites

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.view.MaterialComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class FavoritesItemHolder(
    view: View,
    val clickListener: DashboardAdapter.WidgetClickListener,
    val callback: (Int) -> Unit
) : CommonWidgetHolder<ComponentData>(view) {

    init {
        // A tap on the card container passes FavoriteClickArguments plus a trailing callback. When
        // the listener invokes that callback, the holder's current adapter position goes to the
        // adapter's removal callback. A position of -1, which RecyclerView uses for a holder no
        // longer in an adapter, is skipped.
        itemView.findViewById<View>(R_2.id.favorite_card_container).setOnClickListener {
            actualData?.data?.get(IdComponent::class.java)?.let { it as? IdComponent }?.also { data ->
                clickListener.onWidgetClick(
                    "favorites",
                    data.id,
                    FavoriteClickArguments(actualData!!, "favorites")
                ) {
                    absoluteAdapterPosition.takeIf { it != -1 }?.let(callback)
                }

            }
        }

        // A tap elsewhere on the row passes the bound entry itself, with no removal callback.
        itemView.setOnClickListener {
            actualData?.data?.get(IdComponent::class.java)?.let { it as? IdComponent }?.also { data ->
                clickListener.onWidgetClick("favorites", data.id, actualData)
            }
        }
    }

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)
        itemView.findViewById<MaterialComponentView>(R_2.id.material_view).setMaterial(actualData)

    }
}
