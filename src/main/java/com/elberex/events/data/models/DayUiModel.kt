package com.elberex.events.data.models

import com.elberex.events.data.repository.DayModel

/** A day row: the day, whether it runs or is over, and whether its place may be shown. */
data class DayUiModel(
    val day: DayModel,
    val status: DayModel.Status,
    val showAddress: Boolean
)
