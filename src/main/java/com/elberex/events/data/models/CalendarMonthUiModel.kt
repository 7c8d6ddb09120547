package com.elberex.events.data.models

/** Модель отдельно взятого месяца календаря. */
data class CalendarMonthUiModel(

    /** Заголовок месяца. */
    val title: String,

    /** Заголовки дней недели. */
    val weekDaysTitleList: List<String>,

    /** Список дней месяца. */
    val days: List<Day>
) {
    /**
     * Cells before the first day of the month have an empty title and a null date, which keeps the
     * days aligned under the weekday headers.
     */
    data class Day(

        /** Заголовок дня. Локализованное число либо пустая строка. */
        val title: String,

        /** Число дня; может отсутствовать. */
        val date: Int?,

        /** Сегодняшнее ли число. */
        val isToday: Boolean,

        /** Выходной ли день. */
        val isWeekend: Boolean,

        /** Есть ли в этот день события. */
        val hasEvents: Boolean
    )
}
