package com.elberex.certification.data.answers

/**
 * An option the user selects or clears. isCorrect tells whether the option itself is a right
 * one, so the option is answered right when its selection equals isCorrect.
 */
abstract class ToggleAnswer(id: Int, override val isCorrect: Boolean) : Answer(id) {

    @set:JvmName("changeSelected")
    var selected: Boolean = false

    var isSelected: Boolean
        get() = selected
        @JvmName("changeIsSelected")
        set(value) {
            selected = value
        }

    fun setSelected(value: Boolean) {
        selected = value
    }

    override val isAnswered: Boolean
        get() = selected

    override val isRight: Boolean
        get() = selected == isCorrect
}
