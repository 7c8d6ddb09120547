/*
 * Builds material list rows from component items, all sharing one view type, and gives each row a
 * stable id taken from the item's IdComponent. Row clicks go to the presenter that was passed to
 * the constructor.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.MaterialListItemComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class EmployeesAdapter(
    private val presenter: EmployeesPresenter
) : ComponentAdapter() {

    init {
        // Stable ids must be switched on before any observer is attached, or RecyclerView throws,
        // so this is done in init.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        viewType: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // The presenter parameter is ignored in favour of the constructor's presenter, which must
        // implement OnComponentClickListener or this cast throws.
        return MaterialListItemComponentHolder(
            inflateView(parent, R.layout.item_material_list_component),
            this.presenter as OnComponentClickListener
        )
    }

    override fun getItemId(position: Int): Long {
        // An id of 42 gives 42L. An item with no IdComponent, or with a null id, gets 0, so all
        // such items share one id.
        return getItem(position).data[IdComponent::class.java]?.let {
            (it as? IdComponent)?.id?.toLong()
        } ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }
}
