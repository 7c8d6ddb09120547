/*
 * Shows one material row: a title, a sector diagram of not-started, failed and succeeded counts
 * against the total, optional warning and deadline badges, and a passed-of-total line. The adapter
 * creates it with a click callback and calls bind each time the row is shown, so bind rewrites
 * every view from the item.
 */
package com.elberex.myteam.screens.materials_tab.material_list.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.view.ArcSectorDiagram
import com.elberex.core.view.SectorItem
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.models.MaterialItemModel

class MaterialHolder(view: View, listener: MaterialHolder.() -> Unit): RecyclerView.ViewHolder(view) {

    private val title = itemView.findViewById<TextView>(MyTeamResources.id.title_training)
    private val deadlineIcon = itemView.findViewById<View>(MyTeamResources.id.deadline)
    private val deadlineCount = itemView.findViewById<TextView>(MyTeamResources.id.deadline_count)
    private val warningIcon = itemView.findViewById<View>(MyTeamResources.id.warning)
    private val warningCount = itemView.findViewById<TextView>(MyTeamResources.id.warning_count)
    private val diagram = itemView.findViewById<ArcSectorDiagram>(MyTeamResources.id.diagram)
    private val description = itemView.findViewById<TextView>(MyTeamResources.id.count_employees)

    /**
     * The listener runs with this holder as receiver, so it can read the holder's state, such as
     * its adapter position, at click time.
     */
    init {
        view.setOnClickListener { listener() }
    }

    fun bind(item: MaterialItemModel) {

        val context = itemView.context

        title.text = item.name
        // The total becomes the diagram's maximum before the three sector values are set, which
        // are drawn without animation.
        diagram.maxCount = item.progress.total
        diagram.setValues(
            listOf(
                SectorItem(context, MyTeamResources.color.appointed, item.progress.notStarted.toFloat()),
                SectorItem(context, MyTeamResources.color.wrong, item.progress.failed.toFloat()),
                SectorItem(context, MyTeamResources.color.correct, item.progress.success.toFloat()),
            ),
            animate = false
        )

        // Both branches set visibility because holders are reused; otherwise a badge shown for an
        // earlier item would stay on a row whose count is zero.
        if (item.deadline.warningCount > 0) {
            warningIcon.visibility = View.VISIBLE
            warningCount.visibility = View.VISIBLE
            warningCount.text = item.deadline.warningCount.toString()
        } else {
            warningIcon.visibility = View.GONE
            warningCount.visibility = View.GONE
        }

        if (item.deadline.deadlineCount > 0) {
            deadlineIcon.visibility = View.VISIBLE
            deadlineCount.visibility = View.VISIBLE
            deadlineCount.text = item.deadline.deadlineCount.toString()
        } else {
            deadlineIcon.visibility = View.GONE
            deadlineCount.visibility = View.GONE
        }

        // The string gets success, then total, as its format arguments, for example 4 and 10.
        description.text = context.getString(
            MyTeamResources.string.myteam_cource_all_usrs_passed_text,
            item.progress.success,
            item.progress.total
        )

    }

}
