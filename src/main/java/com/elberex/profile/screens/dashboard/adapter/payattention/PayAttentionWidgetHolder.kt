/*
 * Shows a pay attention card: a title plus reminder rows rebuilt from a PayAttentionModel on every
 * bind. Tapping the card reports "pay_attention" with no item. Tapping a row reports the same key
 * with that row's item. Each item subtype picks its own icon, title string and plural description
 * for its row.
 */
package com.elberex.profile.screens.dashboard.adapter.payattention

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.profile.R_2
import com.elberex.profile.models.PayAttentionModel
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class PayAttentionWidgetHolder(
    view: View,
    private val listener: DashboardAdapter.WidgetClickListener
) : CommonWidgetHolder<WidgetData>(view) {

    /**
     * Created once from the holder's context and reused for every row on every bind.
     */
    private val layoutInflater = LayoutInflater.from(itemView.context)
    private val title: TextView = itemView.findViewById(R_2.id.title)
    private val container: ViewGroup = itemView.findViewById(R_2.id.item_container)


    init {
        itemView.setOnClickListener {
            listener.onWidgetClick(
                "pay_attention", null, null
            )
        }
    }

    override fun onBind(actualData: WidgetData) {
        super.onBind(actualData)

        // Data of any other WidgetData type returns right after super.onBind, which leaves the
        // title and rows from the previous bind on screen.
        val model = actualData as? PayAttentionModel ?: return

        // An empty name falls back to the default pay attention text.
        title.text = model.name.ifEmpty {
            itemView.context.getString(R_2.string.common_widgets_pay_attention_text)
        }

        // Rows are cleared first because the holder is reused. Without this, each bind would
        // append to the rows from earlier binds.
        container.removeAllViews()

        // An empty items list leaves the container empty. Each click lambda captures its own item,
        // so every row reports the item it shows.
        model.items.forEach { item ->
            val view = createItemView(item) {
                listener.onWidgetClick(
                    "pay_attention",
                    null, item
                )
            }
            container.addView(view)
        }
    }

    private fun createItemView(item: PayAttentionModel.Item, onClick: () -> Unit): View {

        val context = itemView.context

        // Passing container with attachToRoot false gives the row the container's layout params
        // without adding it. onBind adds it afterwards.
        val view =
            layoutInflater.inflate(R_2.layout.item_widget_pay_attention_item, container, false)

        val image = view.findViewById<ImageView>(R_2.id.image)
        val title = view.findViewById<TextView>(R_2.id.title)
        val description = view.findViewById<TextView>(R_2.id.description)


        when (item) {
            is PayAttentionModel.Item.LearningItemDeadline -> {
                image.setImageResource(R_2.drawable.ic_dashboard_program_deadline)
                title.text =
                    context.getString(R_2.string.common_widget_pay_attention_pass_until_tomorrow_text)

                // The count is passed twice: once to choose the plural form and once as the format
                // argument. For example, a count of 3 selects the form for 3 and writes 3 into it.
                description.text =
                    context.resources.getQuantityString(
                        R_2.plurals.common_d_materials_text,
                        item.count,
                        item.count
                    )
            }
            is PayAttentionModel.Item.EventsToday -> {
                image.setImageResource(R_2.drawable.ic_dashboard_events_today)
                title.text =
                    context.getString(R_2.string.common_widget_pay_attention_events_today_text)
                description.text =
                    context.resources.getQuantityString(
                        R_2.plurals.events_total_number_of_events_text,
                        item.count,
                        item.count
                    )
            }

            is PayAttentionModel.Item.EventsAvailable -> {
                image.setImageResource(R_2.drawable.ic_dashboard_events_available)
                title.text = context.getString(R_2.string.common_widget_pay_attention_sign_up_text)
                description.text =
                    context.resources.getQuantityString(
                        R_2.plurals.events_total_number_of_events_text,
                        item.count,
                        item.count
                    )
            }
        }

        // The row handles its own tap, so a tap on a row reports the item rather than the
        // card-level click.
        view.setOnClickListener {
            onClick()
        }

        return view
    }
}
