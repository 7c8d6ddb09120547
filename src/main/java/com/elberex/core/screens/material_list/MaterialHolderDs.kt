/*
 * Binds a ComponentData item to a MaterialComponentView row and passes the same item to a
 * MaterialClickListener when the row is clicked.
 */
package com.elberex.core.screens.material_list

import android.view.View

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.view.MaterialComponentView
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class MaterialHolderDs(
        itemView: View,
        clickListener: MaterialClickListener,
        presenter: Presenter<*, *, *, *>
) : ExpandableViewHolder<Presenter<*, *, *, *>>(itemView, presenter) {

    /**
     * The view is looked up once, on first use.
     */
    private val materialView: MaterialComponentView by lazy {
        itemView.findViewById<MaterialComponentView>(R_2.id.material_view)
    }

    init {
        itemView.setOnClickListener { clickListener.onClick(data);
        }
    }

    /**
     * Casts the inherited actualData on every read, so a click before the first bind would fail
     * this cast.
     */
    val data: ComponentData
        get() = actualData as ComponentData

    /**
     * Reads the item through data, not through the parameter.
     */
    override fun refreshState(actualData: Any) {
        materialView.setMaterial(data)
    }

    fun getString(resId: Int): String {
        return itemView.context.getString(resId)
    }

}
