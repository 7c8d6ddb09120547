/*
 * Supplies a holder for each list row that needs one. The type and presenter arguments are not
 * used, so every row is built from the same layout, and each holder reports clicks to the listener
 * handed to the adapter's constructor.
 */
package com.elberex.profile.screens.deadline_content.adapter

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * Component adapter inflates view and creates holder by [onCreateViewHolder]
 **/
class DeadlineContentAdapter(private val listener: OnComponentClickListener) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {

        return DeadlineContentHolder(
            view = inflateView(parent, R_2.layout.material_holder_phone_grid_ds),
            onComponentClickListener = listener
        )
    }
}
