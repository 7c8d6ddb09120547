/*
 * Produces the gift store's display strings from Android string and plural resources. Dates go
 * through a TimeHandler taken from the application's assembly, and each public method formats one
 * label, such as a count, price, order title or error message.
 */
package com.elberex.gift_store

import android.content.Context
import com.elberex.core.app.BaseApp
import com.elberex.core.quantityString
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.string

class GiftStoreStringProvider(private val context: Context) {

    /**
     * Lazy, so the TimeHandler is looked up only on the first date formatting, not when the
     * provider is created.
     */
    private val timeHandler by lazy {
        BaseApp
            .getApplication()
            .getAssembly()
            .getInstance(TimeHandler::class.java)
    }

    fun getCountString(value: Int): String =
        context.getString(R.string.giftstore_1_item_text, value)

    private fun getDateString(time: Long): String = timeHandler.getFormattedDate(time)

    private fun getDateYYString(time: Long): String = timeHandler.getDateWithYY(time)

    /**
     * Joins the label, one space and the date from getDateWithYY.
     */
    fun getAvailableTillString(it: Long): String =
        context.getString(R.string.giftstore_available_till_text) + " " +
            getDateYYString(it)

    fun getPriceString(it: Int): String {
        // The value both picks the plural form and fills the number placeholder, e.g. 1 or 5 picks
        // the matching form and shows that number.
        return context.quantityString(
            R.plurals.common_point_number_text,
            it,
            it
        )
    }

    fun getErrorCodeString(code: Int): String {
        // Codes other than these three map to an empty string.
        return when (code) {
            7002 -> context.string(R.string.giftstore_not_enough_text)
            7001 -> context.string(R.string.giftstore_not_available_text)
            7003 -> context.string(R.string.giftstore_not_enough_points_text)
            else -> ""
        }
    }

    fun getOrderFromString(id: Int, date: Long): String = context.getString(
        R.string.giftstore_order_n_dated_n_text,
        id,
        getDateString(date)
    )

    /**
     * The result is the two plural strings joined by a space, for example amount 2 and price 150
     * give the "2" order-button form followed by the "150" points form.
     */
    fun getOrderCountAndPriceString(amount: Int, price: Long): String {
        val first = context.quantityString(
            R.plurals.giftstore_place_order_for_d_points_button,
            amount,
            amount
        )

        // The plural form is chosen from price.toInt(), while the Long price itself is what gets
        // formatted.
        val second = context.quantityString(
            R.plurals.common_point_number_text,
            price.toInt(),
            price
        )

        return "$first $second"
    }

    fun getNotAvailableString(): String {
        return context.string(R.string.giftstore_not_available_text)
    }
}
