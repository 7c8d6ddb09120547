package com.elberex.learningprograms.data.models

import com.elberex.common_api.data.model.FileModel

/**
 * Модель ивента, предназначенная для отображения.
 *
 * @param id Идентификатор ивента.
 * @param name Название ивента.
 * @param status Статус ивента.
 * @param date Дата ивента.
 * @param rating Баллы за ивент.
 */
data class EventItemModel(
        val id: Int,
        val name: String,
        val isFavorite: Boolean,
        val status: Status,
        val sessionProgress: SessionProgress,
        val date: Date?,
        val rating: Rating?,
        val scores: Int,
) {

    /**
     * Состояние: наличие стикера и состояние пользователя.
     */
    class Status(
            val userState: State,
            val isNew: Boolean,
            val confirmVisit: Boolean,
            val isLimitReached: Boolean
    ) {

        /**
         * Subclasses are plain classes, not objects or data classes, so two instances are never
         * equal; match states with "is" checks, never with ==.
         */
        sealed class State {
            class RegistrationOver : State()
            /**
             * The registration is nullable, so an available state may carry no registration end
             * date.
             */
            class Available(val registration: Registration?) : State() {

                /**
                 * The end date is an Int, the same type as the dates in Date.
                 */
                class Registration(val endDate: Int)
            }

            class WaitConfirm : State()
            class Requested : State()
            class Rejected : State()
            class Confirmed : State()
            class Participated : State()
            class Missed : State()

            class Passed : State()
        }
    }

    /**
     * Прогресс сессии.
     */
    class SessionProgress(
            val hasMultipleSessions: Boolean,
            val passed: Int,
            val total: Int
    )

    /**
     * Дата ивента.
     */
    class Date(
            val nextDate: Int,
            val registerEndDate: Int,
            val isRegistrationOver: Boolean
    )

    /**
     * Баллы за ивент.
     */
    class Rating(
            val points: Int,
            val maxPoints: Int,
    )

    /**
     * Файл
     *
     * @param file файл
     * @param share расшарен ли объект
     */
    class File(
            val file: FileModel,
            val share: Boolean
    )
}
