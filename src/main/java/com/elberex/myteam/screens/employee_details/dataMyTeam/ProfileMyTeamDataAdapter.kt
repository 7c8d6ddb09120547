/*
 * Lists a profile's widgets, using a LastActivityHolder for widgets with id 14 and a
 * ProfileItemHolder for all others, and remembers for each position whether its category is
 * expanded. Holders report expansion through the callback given at creation. onBindViewHolder
 * hands the stored flag back before binding, so a holder reused for another position takes on that
 * position's state.
 */
package com.elberex.myteam.screens.employee_details.dataMyTeam

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ProfileKeys
import com.elberex.core.view.results_widget.Widget
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class ProfileMyTeamDataAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    private val profileKeys: ProfileKeys,
    private val minCount: Int
) :
    ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, Widget, ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>>(
        presenter
    ) {
    @get:JvmName("getRows") @set:JvmName("setRows")
    var items: List<Widget> = ArrayList()
        set(value) {
            field = value
            // A new list resets every position to collapsed. For example, assigning four widgets
            // yields four false entries, so any earlier expansion is dropped.
            expanded = Array(value.size) { _ ->
                false
            }
            notifyDataSetChanged()
        }
    private lateinit var expanded: Array<Boolean>

    override fun onCreateViewHolder(
        parent: ViewGroup, type: Int, presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>> {
        // view type 14 is the last-activity widget
        if (type == 14) {
            val view = inflateView(parent, R_2.layout.item_widget_last_activity)
            return LastActivityHolder(view, presenter)
        }

        val view = inflateView(parent, R_2.layout.item_profile_data)
        return ProfileItemHolder(view, presenter, profileKeys, minCount) { position, isExpanded ->
            expanded[position] = isExpanded
        }
    }

    override fun getItem(position: Int): Widget {
        return items[position]
    }

    override fun onBindViewHolder(
        holder: ScreenViewHolder<Widget, BaseProfileMainPresenter<*, *, *, *, *>>,
        position: Int
    ) {
        if (holder is ProfileItemHolder) {
            // Set before super.onBindViewHolder, so the binding sees this position's flag rather
            // than one left over from a row the holder showed before.
            holder.isExpanded = expanded[position]
        }
        super.onBindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // The widget id serves as the view type, which onCreateViewHolder tests against 14.
        return items[position].id
    }

    override fun getItemCount(): Int = items.size
}
