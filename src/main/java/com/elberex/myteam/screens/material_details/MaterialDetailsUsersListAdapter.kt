/*
 * Shows a material's users in expandable status groups, building either a user row or a group
 * header from the view type. Clicking a group header toggles that group open or closed.
 */
package com.elberex.myteam.screens.material_details

import com.elberex.myteam.R
import android.view.ViewGroup
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.material_list.ExpandableMaterialGroupHolder
import com.elberex.core.screens.material_list.ExpandableMaterialsComponentAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class MaterialDetailsUsersListAdapter(
    minimalVisibleCount: Int,
    private val clickListener: OnComponentClickListener
) : ExpandableMaterialsComponentAdapter(minimalVisibleCount, clickListener) {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> {
        // view type 3 is a user row, everything else is a status group header
        return if (type == 3) {
            // User rows get the screen's click listener, while headers get the toggle callback
            // below instead.
            MaterialListItemComponentHolder(inflateView(parent, R.layout.item_materials_user_list_item), clickListener)
        } else
            ExpandableMaterialGroupHolder(
                inflateView(
                    parent,
                    R.layout.item_statused_expandable_group
                )
            ) { index: Int, expanded: Boolean ->

                if (expanded) {
                    // The expanded flag is the group's current state, so a click collapses an open
                    // group and expands a closed one.
                    collapseGroup(index)
                } else {
                    expandGroup(index)
                }
            }
    }


}
