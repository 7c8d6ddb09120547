package com.elberex.events.data.models

import com.elberex.core.paging.PagedSource
import com.elberex.events.data.repository.EventModel
import kotlinx.coroutines.flow.Flow

/** The details screen's event and the pages of its sessions. */
class EventDetailsUiModel(
    val event: EventModel,
    val sessions: Flow<PagedSource.ResultPage<Int, SessionUiModel>>
)
