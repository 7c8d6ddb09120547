/*
 * Binds one cart row from a ComponentData bag: each field is looked up by component class, and a
 * missing component leaves that field null. Quantity buttons report clicks to the listener tagged
 * "add" or "remove", while the error close button clears the error locally and re-renders. The
 * presence of lock, error and enabled components switches layout, visibility and opacity.
 */
package com.elberex.gift_store.screens.cart

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.CountComponent
import com.elberex.core.data.ErrorComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.PriceComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.UserInputIntComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.gift_store.R

class CartComponentHolder(view: View, private val clickListener: OnComponentClickListener?) : ComponentHolder(view) {

    private val image = view.findViewById<ElberexImageComponentView>(R.id.image)
    private val title = view.findViewById<TextView>(R.id.title)
    private val date = view.findViewById<TextView>(R.id.date)
    private val price = view.findViewById<TextView>(R.id.price)
    private val count = view.findViewById<TextView>(R.id.count)
    private val countAdd = view.findViewById<View>(R.id.count_add)
    private val countRemove = view.findViewById<View>(R.id.count_remove)
    private val errorLayout = view.findViewById<View>(R.id.error_container)
    private val error = view.findViewById<TextView>(R.id.error)
    private val errorClose = view.findViewById<View>(R.id.error_close)
    private val divider = view.findViewById<View>(R.id.divider)
    private val fixedCount = view.findViewById<TextView>(R.id.count_fixed)
    private val countContainer = view.findViewById<View>(R.id.count_container)

    init {
        // actualData is read when the click happens, so the click reports the item the holder is
        // bound to at that moment, not at construction.
        countAdd.setOnClickListener { clickListener?.onComponentClick(actualData, "add") }
        countRemove.setOnClickListener { clickListener?.onComponentClick(actualData, "remove") }
        errorClose.setOnClickListener {
            // Removes the error only from this data object and redraws; the listener is not
            // called, so no other code is told the error was closed.
            actualData.minusAssign(ErrorComponent::class.java)
            refreshState(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        image.setImage((actualData.data[ImageComponent::class.java] as? ImageComponent)?.image)
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        date.text = (actualData.data[StringDateComponent::class.java] as? StringDateComponent)?.date
        price.text = (actualData.data[PriceComponent::class.java] as? PriceComponent)?.text
        count.text = (actualData.data[UserInputIntComponent::class.java] as? UserInputIntComponent)?.input?.toString()
        fixedCount.text = (actualData.data[CountComponent::class.java] as? CountComponent)?.text
        // Locked items show the fixed count text instead of the add and remove controls.
        if (actualData.contains(IsLockComponent)) {
            fixedCount.visibility = View.VISIBLE
            countContainer.visibility = View.GONE
        } else {
            fixedCount.visibility = View.GONE
            countContainer.visibility = View.VISIBLE
        }
        // With a date, the title's right-to-left constraint is cleared; without one, the title is
        // pinned to the left of the count container and the date is hidden.
        if (date.text?.isNotEmpty() == true) {
            (title.layoutParams as ConstraintLayout.LayoutParams).rightToLeft = ConstraintLayout.LayoutParams.UNSET
            date.visibility = View.VISIBLE
        } else {
            (title.layoutParams as ConstraintLayout.LayoutParams).rightToLeft = R.id.count_container
            date.visibility = View.GONE
        }
        (actualData.data[ErrorComponent::class.java] as? ErrorComponent)?.let { errorComponent ->
            if (errorComponent.code == 7001) {
                errorClose.visibility = View.GONE
            } else {
                errorClose.visibility = View.VISIBLE
            }
            errorLayout.visibility = View.VISIBLE
            error.text = errorComponent.message
        }
        // Needed because holders are reused: without it an error shown for a previous item would
        // stay visible.
        if ((actualData.data[ErrorComponent::class.java] as? ErrorComponent) == null) {
            errorLayout.visibility = View.GONE
        }
        // Items without IsEnabledComponent are dimmed to 0.55 alpha on image and text only; count
        // controls and errors keep full opacity.
        if (actualData.contains(IsEnabledComponent)) {
            image.alpha = 1f
            title.alpha = 1f
            date.alpha = 1f
            price.alpha = 1f
        } else {
            image.alpha = 0.55f
            title.alpha = 0.55f
            date.alpha = 0.55f
            price.alpha = 0.55f
        }
    }
}
