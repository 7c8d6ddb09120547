/*
 * Binds one transaction row: the title, the points with a sign and a unit, and a description line
 * joined from the time and the comment. The time handler comes from the application assembly when
 * the holder is created. A tap anywhere on the row sends the bound item to the listener without a
 * tag.
 */
package com.elberex.results.screens.kpi.details.adapter.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.getFormattedString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.trimTrailingZero
import com.elberex.results.R_2

class KpiDetailsTransactionHolder(view: View, listener: OnComponentClickListener) : ComponentHolder(view) {

    private val timeHandler: ElberexTimeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    private val kpiActionTitle: TextView by lazy { itemView.findViewById<TextView>(R_2.id.kpi_action_title) }
    private val kpiActionPointsUnit: TextView by lazy { itemView.findViewById<TextView>(R_2.id.kpi_action_points_unit) }
    private val kpiActionPoints: TextView by lazy { itemView.findViewById<TextView>(R_2.id.kpi_action_points) }
    private val kpiActionDescription: TextView by lazy { itemView.findViewById<TextView>(R_2.id.kpi_action_description) }

    init {
        // actualData is read when the tap happens, so the click reports the item currently bound
        // to this row.
        itemView.setOnClickListener { listener.onComponentClick(actualData) }
    }

    override fun refreshState(actualData: ComponentData) {
        // A missing title shows as empty, and both points texts are cleared before the optional
        // CountFloatComponent fills them, so a reused row shows no old values.
        kpiActionTitle.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title ?: ""
        kpiActionPoints.text = ""
        kpiActionPointsUnit.text = ""
        (actualData.data[CountFloatComponent::class.java] as? CountFloatComponent)?.let {
            // Only values above zero get a leading "+"; zero gets no sign.
            kpiActionPoints.text = "${if (it.value > 0f) "+" else ""}${trimTrailingZero(it.value.getFormattedString())}"
            kpiActionPointsUnit.text = it.text
        }

        // The description is built as "time, comment": a time T and a comment C give "T, C", a
        // comment alone gives just "C", and a time alone gives just "T".
        val builder = StringBuilder()
        (actualData.data[TimestampComponent::class.java] as? TimestampComponent)?.let { builder.append(timeHandler.getTime(itemView.context, it.timeMs)) }
        (actualData.data[CommentComponent::class.java] as? CommentComponent)?.let {
            val comment = it.comment
            // A null or empty comment is skipped, so no dangling separator is added.
            if (comment != null && comment.isNotEmpty()) {
                if (builder.isNotEmpty()) {
                    builder.append(", ")
                }
                builder.append(comment)
            }
        }

        // With neither a time nor a comment the view is hidden; its old text stays but is not
        // visible.
        if (builder.isEmpty()) {
            kpiActionDescription.visibility = View.GONE
        } else {
            kpiActionDescription.visibility = View.VISIBLE
            kpiActionDescription.text = builder.toString()
        }
    }
}
