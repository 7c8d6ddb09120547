package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The report cards of the employees tab (activity, learning progress, average test score), each a
 * result row whose tap goes to [listener].
 */
internal class MyTeamResultListAdapter(
    private val listener: OnComponentClickListener
) : ComponentAdapter() {

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        MyTeamResultItemHolder(parent, listener)
}
