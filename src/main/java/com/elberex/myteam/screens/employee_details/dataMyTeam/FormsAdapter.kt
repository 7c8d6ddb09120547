/*
 * Feeds a flat list of KeyValue rows into FormHolder views, each inflated from the employee form
 * layout and sharing the adapter's presenter.
 */
package com.elberex.myteam.screens.employee_details.dataMyTeam

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.api.KeyValue
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter

class FormsAdapter(presenter: BaseProfileMainPresenter<*, *, *, *, *>) :
    ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, KeyValue, FormHolder>(presenter) {

    /**
     * Java callers see this property as getRows/setRows. Assigning a list replaces the rows
     * wholesale and redraws every row, and getItemCount and getItem read straight from it.
     */
    @get:JvmName("getRows") @set:JvmName("setRows")
    var items: List<KeyValue> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = items.size

    override fun getItem(position: Int): KeyValue = items[position]

    override fun onCreateViewHolder(
        parent: ViewGroup, type: Int, presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): FormHolder {
        val view = inflateView(parent, R_2.layout.item_form_employee)
        return FormHolder(view, presenter)
    }
}
