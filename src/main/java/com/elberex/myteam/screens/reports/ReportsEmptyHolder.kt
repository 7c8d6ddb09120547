package com.elberex.myteam.screens.reports

import android.view.View
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The row of a report group that has nothing in it.
 */
class ReportsEmptyHolder(view: View) : ExpandableViewHolder<Presenter<*, *, *, *>>(view, emptyPresenter) {

    override fun canExpand(): Boolean = false
}
