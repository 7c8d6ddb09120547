/*
 * Judges a gap by its type: CHOOSE counts as answered once selectedId is set, and as right when
 * that id belongs to a correct variant. INPUT, or a null type, goes by the typed value instead.
 */
package com.elberex.certification.data.answers

/**
 * A gap in a fill-in question's text: typed in (INPUT) or chosen from a list (CHOOSE).
 */
class FillGapAnswer(
    val position: Int,
    val type: Type?,
    val value: String?,
    val ignoreCase: Boolean,
    val variants: List<Variant>,
    val blankId: String,
    var selectedId: Int? = null,
) : Answer(position) {

    val userInput: String?
        get() = value

    override val isAnswered: Boolean
        get() = when (type) {
            Type.CHOOSE -> selectedId != null
            else -> !value.isNullOrBlank()
        }

    /**
     * Typed gaps compare trimmed texts, so "paris " matches a variant " Paris" when ignoreCase is
     * set; a null value matches no variant.
     */
    override val isCorrect: Boolean
        get() = when (type) {
            Type.CHOOSE -> variants.any { it.id == selectedId && it.correct }
            else -> variants.any { it.text.trim().equals(value?.trim(), ignoreCase) }
        }

    enum class Type { INPUT, CHOOSE }

    class Variant(val text: String, val id: Int, val correct: Boolean)
}
