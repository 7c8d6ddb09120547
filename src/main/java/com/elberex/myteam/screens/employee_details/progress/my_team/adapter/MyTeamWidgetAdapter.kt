/*
 * Feeds an array of User items into a list, creating each row as a MyTeamItemHolder inflated from
 * item_myteam_user and bound with the presenter handed to ListAdapter. Replacing the array redraws
 * the whole list.
 */
package com.elberex.myteam.screens.employee_details.progress.my_team.adapter

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.User
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.progress.my_team.MyTeamItemHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class MyTeamWidgetAdapter(
        presenter: BaseProfileMainPresenter<*, *, *, *, *>,
        val isTablet: Boolean
): ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, User, ScreenViewHolder<User, BaseProfileMainPresenter<*, *, *, *, *>>>(presenter){

    /**
     * Assigning a new array calls notifyDataSetChanged, so every row rebinds. Changing elements of
     * the current array in place does not refresh the list.
     */
    var data: Array<User> = emptyArray()
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Position must lie in 0 until data.size, or the array access throws.
     */
    override fun getItem(position: Int): User {
        return data[position]
    }

    override fun onCreateViewHolder(
            parent: ViewGroup?,
            type: Int,
            presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): ScreenViewHolder<User, BaseProfileMainPresenter<*, *, *, *, *>> {
        return MyTeamItemHolder(inflateView(parent, R_2.layout.item_myteam_user), presenter)
    }
}
