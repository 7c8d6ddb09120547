package com.elberex.events.data.models

/** Модель отдельно взятого дня календаря. */
data class CalendarDayUiModel(

    /** Заголовок дня - локализованное число. */
    val title: String,

    /** Признак того что текущий день сегодняшний. */
    val isToday: Boolean,

    /** Элементы, которые проходят на этот день. */
    val items: List<DayEvent>
) {
    /** Элемент события. */
    data class DayEvent(
        /** id события */
        val eventId: Int,

        /** название события */
        val name: String,

        /** Дата начала события */
        val startDate: Int,

        /** Дата окончания события */
        val endDate: Int,

        /** цвет */
        val color: String
    )
}
