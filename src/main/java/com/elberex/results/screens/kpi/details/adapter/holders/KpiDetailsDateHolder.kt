/*
 * Binds a date-group row, showing its timestamp as a relative date with the day, capitalised,
 * through the time handler. The handler is taken from the application assembly when the holder is
 * created.
 */
package com.elberex.results.screens.kpi.details.adapter.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.capitalize
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.results.R_2

class KpiDetailsDateHolder(view: View) : ComponentHolder(view) {

    private val kpiDetailsDate: TextView by lazy { itemView.findViewById<TextView>(R_2.id.kpi_details_date) }
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    override fun refreshState(actualData: ComponentData?) {
        // A null item leaves the previous text in place; only a present item without a timestamp
        // clears it.
        actualData?.let {
            val timestamp = it.data[TimestampComponent::class.java] as? TimestampComponent

            // Without a timestamp the text is cleared, so a recycled holder does not keep the
            // previous row's date.
            if (timestamp != null) {
                kpiDetailsDate.text = timeHandler.getRelativeDateWithDay(itemView.context, timestamp.timeMs).capitalize()
            } else {
                kpiDetailsDate.text = null
            }
        }
    }
}
