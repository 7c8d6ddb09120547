/*
 * Binds one text-style form field row: bind applies a FieldModel's title, hints, input format,
 * action icon and editable or read-only mode, while updateInput and updateError push the current
 * value and validation state into the views. Typed text is reported through onTextChanged only
 * after the input loses focus it had gained. The action icon, and taps on a read-only input, go to
 * onActionClick.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R_2
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

class TextFieldViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    private val onTextChanged: (viewHolder: TextFieldViewHolder, text: String) -> Unit,
    private val onActionClick: (viewHolder: TextFieldViewHolder) -> Unit,
    onCommentCollapseClick: (viewHolder: FieldViewHolder) -> Unit
) : FieldViewHolder(view, timeHandler, onCommentCollapseClick) {

    private val errorView = view.findViewById<View>(R_2.id.field_error)
    private val nameView: TextView = view.findViewById(R_2.id.title)
    private val inputView: ElberexEditText = view.findViewById(R_2.id.input)

    /**
     * Reads the text when it runs, not when it is posted, and reports an empty string when the
     * input holds none.
     */
    private val commitCallback = Runnable {
        onTextChanged(this, inputView.text?.toString().orEmpty())
    }

    /**
     * Focus moves to the row first so that a focused input can lose focus and commit its text
     * before the action runs.
     */
    private val listener = View.OnClickListener {
        itemView.requestFocus()
        onActionClick(this)
    }

    init {
        // Commit the input only once focus is lost after having been gained
        var wasFocused = false
        inputView.setOnFocusChangeListener { view, focused ->
            if (focused) {
                wasFocused = true
                // Gaining focus clears any shown error while the user edits.
                updateError(null)
            }
            if (wasFocused && !focused) {
                wasFocused = false
                commitInput()
            }
        }

        inputView.showError()
    }

    fun updateInput(input: TaskDetailsUiModel.Field.Input?) {
        // A File input shows its name, a Chooser shows blank text, and null goes to setText as is.
        val text = when (input) {
            is TaskDetailsUiModel.Field.Input.Text -> input.value
            is TaskDetailsUiModel.Field.Input.File -> input.name
            is TaskDetailsUiModel.Field.Input.Chooser -> ""
            null -> null
        }

        inputView.setText(text)
    }

    fun updateError(error: TaskDetailsUiModel.Field.Error?) {
        // Both error signals are reset first, so a null error leaves neither shown.
        errorView.visibility = View.GONE

        inputView.isActivated = false
        when (error) {
            is TaskDetailsUiModel.Field.Error.IsRequired -> {
                errorView.visibility = View.VISIBLE
            }
            is TaskDetailsUiModel.Field.Error.NotValidInput -> {
                inputView.isActivated = true
            }
            else -> {}
        }
    }

    fun bind(item: FieldModel) {
        // Drops a commit still queued from this recycled holder's previous item, which would
        // otherwise read the text after rebinding.
        itemView.removeCallbacks(commitCallback)
        val format = getInputFormat(item.type)
        nameView.text = formatTitle(item.name, item.isRequired)
        inputView.setError(item.hint)
        inputView.setHint(item.hint)
        inputView.setHint(itemView.context.getString(format.labelResId))
        inputView.setActionRight(listener)

        // Zero means the format has no action icon, so any icon left from an earlier binding is
        // cleared.
        if (format.actionDrawableRes != 0) {
            inputView.setDrawableRight(
                ContextCompat.getDrawable(itemView.context, format.actionDrawableRes))
        } else {
            inputView.setDrawableRight(null)
        }
        inputView.inputType = format.inputType
        inputView.imeOptions = format.imeOptions
        if (format.editable) {
            inputView.setOnClickListener(null)
            inputView.writeOnly()
        } else {
            inputView.setOnClickListener(listener)
            inputView.readOnly()
        }
    }

    private fun commitInput() {
        // Posting defers the report until after the current focus change has been handled.
        itemView.post(commitCallback)
    }

    data class EditTextFormat(
        val editable: Boolean,
        val inputType: Int,
        val imeOptions: Int,
        @StringRes val labelResId: Int,
        @DrawableRes val actionDrawableRes: Int)
}
