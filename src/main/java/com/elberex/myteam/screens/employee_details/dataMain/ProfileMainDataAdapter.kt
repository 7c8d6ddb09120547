/*
 * Feeds a read-only list of Widget rows to ProfileActionHolder, building every row on the
 * item_profile_action layout.
 */
package com.elberex.myteam.screens.employee_details.dataMain

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class ProfileMainDataAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, Widget, ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>>(
    presenter
) {

    /**
     * Java callers see getRows and setRows, and only reassigning the list triggers
     * notifyDataSetChanged.
     */
    @get:JvmName("getRows") @set:JvmName("setRows")
    var items: List<Widget> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The type argument is ignored, so every row gets the same holder and layout whatever its view
     * type.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): ProfileActionHolder {
        val view = inflateView(parent, R_2.layout.item_profile_action)
        return ProfileActionHolder(
            view,
            presenter
        )
    }

    override fun getItem(position: Int): Widget {
        return items[position]
    }

    /**
     * The widget id serves as the view type, so rows with different ids count as different types
     * even though they share one holder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].id
    }

    override fun getItemCount(): Int {
        return items.count()
    }

}
