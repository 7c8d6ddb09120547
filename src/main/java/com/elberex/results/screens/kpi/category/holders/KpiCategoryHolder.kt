/*
 * Binds one KPI category row from a ComponentData bag: the title, an optional rating icon, the
 * amount with its unit, and a description that may carry a timestamp. refreshState reads each
 * component by class, updates only the views that component drives, and then hands off to
 * setDescription. A click on the row reports the data bound at that moment.
 */
package com.elberex.results.screens.kpi.category.holders

import android.view.View
import android.widget.TextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountFloatComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.InRatingComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.getFormattedString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.trimTrailingZero
import com.elberex.results.R_2

internal class KpiCategoryHolder(view: View, listener: OnComponentClickListener) : ComponentHolder(view) {

    private val categoryDescription: TextView by lazy { itemView.findViewById<TextView>(R_2.id.category_description) }
    private val categoryTitle: TextView by lazy { itemView.findViewById<TextView>(R_2.id.category_title) }
    /**
     * Reading this during construction forces the title lookup and keeps the layout's own
     * drawables. Rows without a rating can then clear them, and later rebinds of this recycled
     * holder can put them back.
     */
    private val ratingDrawables = categoryTitle.compoundDrawables
    private val categoryAmountUnit: TextView by lazy { itemView.findViewById<TextView>(R_2.id.category_amount_unit) }
    private val categoryAmount: TextView by lazy { itemView.findViewById<TextView>(R_2.id.category_amount) }
    val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    init {
        itemView.setOnClickListener {
            // actualData is read at click time, so the click reports whichever item is bound then.
            listener.onComponentClick(actualData)
        }
    }

    private fun setDescription(actualData: ComponentData) {
        val stringBuilder = StringBuilder()
        val description = (actualData.data.get(DescriptionComponent::class.java) as? DescriptionComponent)?.description
        val timeMills = (actualData.data.get(TimestampComponent::class.java) as? TimestampComponent)?.timeMs
        // With no description the view is hidden and any timestamp is ignored; a timestamp is
        // added only after a description, joined by a comma.
        description?.let {
            categoryDescription.visibility = View.VISIBLE
            stringBuilder
                .append(description)
            timeMills?.let {
                stringBuilder.append(", ${timeHandler.getRelativeDateWithTime(itemView.context, timeMills)}")
            }
            categoryDescription.text = stringBuilder.toString()
        } ?: run {
            categoryDescription.visibility = View.GONE
        }
    }

    override fun refreshState(actualData: ComponentData) {
        categoryTitle.text = (actualData.data.get(TitleComponent::class.java) as? TitleComponent)?.title.orEmpty()
        // The four stored drawables go back in the left, top, right, bottom order in which
        // compoundDrawables returned them.
        if (!actualData.contains(InRatingComponent)) categoryTitle.setCompoundDrawables(null, null, null, null)
        else categoryTitle.setCompoundDrawables(ratingDrawables[0], ratingDrawables[1], ratingDrawables[2], ratingDrawables[3])
        val countFloatValue = actualData.data.get(CountFloatComponent::class.java) as? CountFloatComponent
        countFloatValue?.let { countFloat ->
            if (countFloat.value == 1F) {
                categoryAmountUnit.visibility = View.GONE
                categoryAmount.text = String.format(
                    "%s%s",
                    getFormattedString(countFloat.value).trimTrailingZero(),
                    countFloat.text
                )
            } else {
                categoryAmountUnit.visibility = View.VISIBLE
                categoryAmount.text = getFormattedString(countFloat.value).trimTrailingZero()
                categoryAmountUnit.text = countFloat.text
            }
        }
        setDescription(actualData)
    }
}
