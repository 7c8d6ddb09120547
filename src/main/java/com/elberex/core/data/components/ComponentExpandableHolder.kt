package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * An expandable-list row bound to a [ComponentData]; rows of other data are left as they are.
 */
abstract class ComponentExpandableHolder(view: View) : ExpandableViewHolder<Presenter<*, *, *, *>>(view, emptyPresenter) {

    override fun refreshState(actualData: Any?) {
        (actualData as? ComponentData)?.let { refreshStateComponent(it) }
    }

    abstract fun refreshStateComponent(actualData: ComponentData)
}
