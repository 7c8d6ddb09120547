/*
 * Widget data pairing a title with attention items. Each item is one of three fixed kinds, and
 * each carries a count and a link.
 */
package com.elberex.profile.models

import com.elberex.core.view.results_widget.WidgetData

class PayAttentionModel(
    val name: String,
    val items: List<Item>
) : WidgetData {

    /**
     * Being sealed, the item kinds are limited to the three subclasses below, so a when over them
     * can be exhaustive.
     */
    sealed class Item(val count: Int, val link: String) {
        class EventsAvailable(count: Int, link: String) : Item(count, link)
        class LearningItemDeadline(count: Int, link: String) : Item(count, link)
        class EventsToday(count: Int, link: String) : Item(count, link)
    }
}
