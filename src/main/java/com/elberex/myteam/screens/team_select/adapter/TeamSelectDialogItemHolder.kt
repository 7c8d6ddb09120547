/*
 * Binds one team picker row to a RecyclerView item view. A click on the row passes the holder
 * itself to onCLick. bind fills the title and description from the item and its parent flag, and
 * setSelected toggles the title's checked state.
 */
package com.elberex.myteam.screens.team_select.adapter

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.R
import com.elberex.myteam.screens.team_select.TeamSelectItemModel

class TeamSelectDialogItemHolder(
    view: View,
    private val onCLick: (TeamSelectDialogItemHolder) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val titleView: CompoundButton = view.findViewById(R.id.title)
    private val descriptionView: TextView = view.findViewById(R.id.description)
    private val parentView: View = view.findViewById(R.id.parent_icon)

    init {
        // The listener is set once per holder, so it stays in place when the holder is bound to
        // another item.
        view.setOnClickListener {
            onCLick(this)
        }
    }

    fun bind(it: TeamSelectItemModel, isParent: Boolean) {
        if (isParent) {
            parentView.visibility = View.VISIBLE
        } else {
            parentView.visibility = View.GONE
        }

        when (it) {
            is TeamSelectItemModel.Email -> {
                titleView.setText(R.string.myteam_team_title_text)
                // The count is passed twice: once to pick the plural form and once as the format
                // argument.
                descriptionView.text = itemView.context.resources.getQuantityString(
                    R.plurals.common_d_employee_text,
                    it.usersCount,
                    it.usersCount
                )
            }
            is TeamSelectItemModel.Group -> {
                // A parent row gets a "... / " prefix, so a group named Sales shows as "... /
                // Sales".
                titleView.text = if (isParent) "... / ${it.name}" else it.name
                descriptionView.text = listOfNotNull(
                    itemView.context.resources.getQuantityString(
                        R.plurals.common_d_employee_text,
                        it.usersCount,
                        it.usersCount
                    ),
                    if (!isParent && it.groupsCount > 0) {
                        // Only non-parent rows with at least one subgroup show the team count.
                        // Otherwise listOfNotNull drops the null, and the description holds only
                        // the employee count with no separator.
                        itemView.context.resources.getQuantityString(
                            R.plurals.myteam_drilldown_teams_count_text,
                            it.groupsCount,
                            it.groupsCount
                        )
                    } else {
                        null
                    }
                ).joinToString(" · ", "", "")
            }
        }
    }

    fun setSelected(value: Boolean) {
        titleView.isChecked = value
    }
}
