package com.elberex.core.data.components

import com.elberex.core.data.ComponentData

/**
 * Told when a comment is selected (long press) or its answer link is tapped.
 */
interface OnSelectedCommentListener {
    fun onCommentSelected(item: ComponentData)

    fun onAnswerClick(item: ComponentData)
}
