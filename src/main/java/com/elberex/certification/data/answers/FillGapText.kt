package com.elberex.certification.data.answers

/**
 * A word of a fill-in question's text, or a line break.
 */
class FillGapText(val text: String, val type: Type?) : Item {
    enum class Type { TEXT, NEWLINE }
}
