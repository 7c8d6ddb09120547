package com.elberex.myteam.data.network

/**
 * Answer of GET myteam/widgets/tasks/review-required-widget: how many task answers wait for the
 * manager's check.
 */
class CheckingWidgetDto(
    val answersCheckRequiredCount: Int?,
)
