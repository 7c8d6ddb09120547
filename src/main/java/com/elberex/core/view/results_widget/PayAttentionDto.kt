/*
 * Widget payload of three optional count-and-link entries, read from the "pay_attention" object.
 */
package com.elberex.core.view.results_widget

class PayAttentionDto(
    val learningItems: Item?,
    val eventsToday: Item?,
    val eventsAvailable: Item?
) : WidgetData {

    class Item(
        val count: Int?,
        val link: String?
    )
}
