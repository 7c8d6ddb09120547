/*
 * Binds the header row of the KPI category list: the button title, the balance, the rating points
 * and the period the data covers. refreshState first hides the optional views, then shows each one
 * only when its component is present, so a recycled holder does not keep showing old values. The
 * period comes from two timestamped entries in the item's ListComponent, picked out by the type
 * strings below. Clicking the all-actions view reports the bound data to the listener.
 */
package com.elberex.results.screens.kpi.category.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.visible
import com.elberex.results.R_2

/**
 * Type strings that tag the entries for the start and end of the period; the companion object
 * exposes the same values to code outside this file.
 */
private const val START_UPDATE = "start_update"
private const val LAST_UPDATE = "last_update"

internal class KpiCategoryTitleHolder(view: View, listener: OnComponentClickListener) : ComponentHolder(view) {

    val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    private val allActionsTitleView: TextView by lazy { itemView.findViewById<TextView>(R_2.id.all_actions_title) }
    private val balanceTitleView: TextView by lazy { itemView.findViewById<TextView>(R_2.id.balance_title) }
    private val pointsCount: TextView by lazy {
        itemView.findViewById<TextView>(R_2.id.points_count)
    }

    private val ratingPointsTitle: TextView by lazy { itemView.findViewById<TextView>(R_2.id.rating_points) }
    private val ratingPointsCount: TextView by lazy { itemView.findViewById<TextView>(R_2.id.rating_points_count) }

    private val allActions: View by lazy { itemView.findViewById<View>(R_2.id.all_actions) }
    private val dateRound: TextView by lazy { itemView.findViewById<TextView>(R_2.id.date_round) }

    init {
        allActions.setOnClickListener {
            listener.onComponentClick(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        (actualData.data.get(ButtonComponent::class.java) as? ButtonComponent)?.let {
            // Without a ButtonComponent, the text from the previous binding stays.
            allActionsTitleView.text = it.text
        }

        balanceTitleView.gone()
        pointsCount.gone()
        ratingPointsCount.gone()
        ratingPointsTitle.gone()
        (actualData.data.get(CountFloatComponent::class.java) as? CountFloatComponent)?.let {
            val title = (actualData.data.get(TitleComponent::class.java) as? TitleComponent)?.title
                ?: itemView.context.getString(R_2.string.myresults_kpi_your_balance_text)
            balanceTitleView.text = title
            pointsCount.text = it.text.orEmpty()
            balanceTitleView.visible()
            pointsCount.visible()
        }

        // The rating count needs both the InRatingComponent flag and a CountComponent.
        if (actualData.contains(InRatingComponent)) {
            (actualData.data.get(CountComponent::class.java) as? CountComponent)?.let {
                ratingPointsCount.text = it.value.toString()
                ratingPointsCount.visible()
                ratingPointsTitle.visible()
            }
        }

        val startDate = getTimeFromData(START_UPDATE)
        val endDate = getTimeFromData(LAST_UPDATE)
        // Zero means the timestamp was not found. The period is hidden only when both are missing,
        // so if just one is missing, 0L is still passed to the formatter.
        if (endDate == 0L && startDate == 0L) {
            dateRound.visibility = View.GONE
        } else {
            val sameMonth =  timeHandler.getMonth(startDate ) == timeHandler.getMonth(endDate )
            val sameYear =  timeHandler.getYear(startDate ) ==  timeHandler.getYear(endDate )
            // The first two branches give the same result, so only the year comparison decides the
            // format. Within one year the start date is shown without its year, across years it is
            // shown with it, and the end date always shows its year.
            val date = when {
                sameMonth && sameYear -> timeHandler.getDateWithoutYear(itemView.context, startDate)
                !sameMonth && sameYear -> timeHandler.getDateWithoutYear(itemView.context, startDate)
                else -> timeHandler.getDateWithYear(itemView.context, startDate)
            }

            val time = timeHandler.getDateWithYear(itemView.context, endDate)
            dateRound.visibility = View.VISIBLE
            dateRound.text = String.format(
                itemView.context.getString(R_2.string.myresults_kpi_data_for_period_from_s_to_s_text, date, time)
            )
        }
    }

    /**
     * Takes the first ListComponent item whose TypeStringComponent matches the type, so any later
     * duplicates are ignored, and returns that item's timestamp. A missing list, match or
     * timestamp gives 0L.
     */
    private fun getTimeFromData(type: String): Long {
        ((actualData.data.get(ListComponent::class.java) as? ListComponent)?.items?.firstOrNull {
            (it.data.get(TypeStringComponent::class.java) as? TypeStringComponent)?.type == type
        }?.data?.get(TimestampComponent::class.java) as? TimestampComponent)?.let {
            return it.timeMs
        }
        return 0L
    }

    companion object{
        const val StartUpdate = START_UPDATE
        const val LastUpdate = LAST_UPDATE
    }
}
