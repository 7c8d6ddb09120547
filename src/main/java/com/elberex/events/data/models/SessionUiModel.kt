package com.elberex.events.data.models

import com.elberex.events.data.repository.EventModel
import com.elberex.events.data.repository.SessionModel

/** A session row: the session, its days, and the user's part in it and in the event. */
data class SessionUiModel(
    val session: SessionModel,
    val days: List<DayUiModel>,
    val isParticipate: Boolean,
    val withConfirmation: Boolean,
    val status: EventModel.Status.State
)
