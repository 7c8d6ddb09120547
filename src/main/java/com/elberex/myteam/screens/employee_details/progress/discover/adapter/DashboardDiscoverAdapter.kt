/*
 * Binds an array of Discover cards to DashboardDiscoverHolder rows, each inflated from the
 * discover card layout and given the shared presenter.
 */
package com.elberex.myteam.screens.employee_details.progress.discover.adapter

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.view.results_widget.Discover
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter

class DashboardDiscoverAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, Discover, DashboardDiscoverHolder>(presenter) {

    /**
     * Starts empty, so the list shows zero rows until setItems runs; each assignment then redraws
     * every row at once, with no diffing against the old array.
     */
    var items: Array<Discover> = arrayOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: BaseProfileMainPresenter<*, *, *, *, *>) = DashboardDiscoverHolder(
        inflateView(parent, R_2.layout.item_dashboard_discover),
        presenter
    )

    override fun getItem(position: Int): Discover = items[position]

    override fun getItemCount(): Int {
        return items.size
    }

}
