/*
 * Keeps a comment answer in step with its text field. After each edit, the field's text is written
 * to the answer the holder is bound to, and the holder is then told to refresh the answered state.
 * The other two callbacks do nothing.
 */
package com.elberex.certification.widgets.answers.mcq

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.elberex.certification.data.answers.CommentAnswer

/**
 * Copies the typed text into the bound comment answer and reports its answered state.
 */
internal class CommentTextWatcher(
    private val view: View,
    private val holder: CommentViewHolder,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val answer = holder.actualItem as? CommentAnswer ?: return
        // While answers are being shown, edits are not stored. A detached view whose text already
        // matches the answer is also ignored.
        if (holder.isShowAnswers || !view.isAttachedToWindow && answer.userAnswer == s?.toString()) return
        val text = s?.toString().orEmpty()
        // Null and empty count as the same text, so updateSelected runs only on a real change.
        if (text == answer.userAnswer.orEmpty()) return
        answer.userAnswer = text
        holder.updateSelected(answer)
    }
}
