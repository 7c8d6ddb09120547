package com.elberex.events.screens.home.data

import com.elberex.events.data.repository.EventModel

/** A row of the events list; [isFavorite] follows the user's marks after the event was loaded. */
data class EventListUiModel(
    val item: EventModel,
    var isFavorite: Boolean
)
