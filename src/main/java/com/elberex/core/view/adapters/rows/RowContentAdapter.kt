package com.elberex.core.view.adapters.rows

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.MaterialListItemComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The material cards of one horizontal row of a category. A tap on a card goes to the presenter
 * when it listens for component clicks. On tablets the cards are wider.
 */
class RowContentAdapter<P : Presenter<*, *, *, *>>(
    presenter: P,
    private val isTablet: Boolean
) : ComponentAdapter(presenter) {

    fun set(items: List<ComponentData>) {
        setItems(items)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R_2.layout.material_holder_grid_ds)
        val density = parent.resources.displayMetrics.density
        view.layoutParams = view.layoutParams.apply { width = ((if (isTablet) 320 else 260) * density).toInt() }
        return MaterialListItemComponentHolder(view, presenter as? OnComponentClickListener)
    }
}
