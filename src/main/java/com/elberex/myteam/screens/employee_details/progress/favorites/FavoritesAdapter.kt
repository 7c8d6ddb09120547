/*
 * Lists favorite components and removes a row when a holder's click completion reports its
 * position.
 */
package com.elberex.myteam.screens.employee_details.progress.favorites

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class FavoritesAdapter(val listener: BaseProfileMainPresenter<*, *, *, *, *>) : ComponentAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        FavoriteHolder(
            inflateView(parent, R_2.layout.material_holder_ds),
            listener
        ) {
            // The backing list must shrink before notifyItemRemoved so that the item count already
            // matches; for example, removing position 2 from five items leaves four, and the rows
            // at 3 and 4 move up to 2 and 3.
            items.removeAt(it)
            notifyItemRemoved(it)
        }
}
