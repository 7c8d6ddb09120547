/*
 * Shows a bottom-sheet dialog where the user picks one complaint reason, either one of five fixed
 * reasons or a free-text comment, and sends it through AddComplainUseCase. The RecyclerView
 * adapter keeps the selected row positions and copies that state into each Button item on bind.
 * The free-text holder writes typed text straight into its Editable item. On confirm, the dialog
 * listener checks the free-text row, takes the selected item and builds the use-case arguments
 * from args plus that item's payload and input. On success it opens a thanks sheet and calls
 * args.callback.
 */
package com.elberex.complain.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.complain.usecase.AddComplainUseCase
import com.elberex.complain_api.dialog.ComplainContentDialog
import com.elberex.core.R
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onComplete
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import com.elberex.core.hideKeyboard
import com.elberex.core.services.Notifier

/**
 * args supplies the entity and comment identifiers sent with the complaint, and the callback run
 * after a successful send.
 */
class ComplainContentDialogImpl(
    private val addComplainUseCase: AddComplainUseCase,
    private val args: ComplainContentDialog.Arguments
) : ComplainContentDialog() {

    /**
     * One selectable row. selected is overwritten from the adapter's selected positions on every
     * bind, and payload is what gets sent as the reason value.
     */
    sealed class Button(val id: Int, val text: CharSequence, var selected: Boolean, val payload: Any?) {
        class Checkable(id: Int, text: String, selected: Boolean, payload: Any?) :
            Button(id, text, selected, payload)

        /**
         * The free-text row. input is kept in sync with the edit field by the holder's
         * TextWatcher, and a non-null error makes the holder show it on the field.
         */
        class Editable(
            id: Int, text: String, var input: String,
            var error: String?, selected: Boolean, payload: Any?
        ) :
            Button(id, text, selected, payload)
    }

    private class Adapter(
        val items: List<Button>,
        val onClickListener: ((item: Button, position: Int) -> Unit)? = null
    ) : RecyclerView.Adapter<ButtonHolder>() {
        companion object {
            const val TypeCheckButton = 0
            const val TypeEditTextButton = 1
        }

        /**
         * Positions of the selected rows, not ids. It is seeded from items whose selected flag is
         * true, so the first reason row starts selected.
         */
        private val selectedPositions = mutableListOf<Int>()

        init {
            // Stable ids come from Button.id, so ids must be unique across items; the free-text
            // row uses -1 to stay apart from reason rows 0 to 4.
            setHasStableIds(true)
            items.forEachIndexed { i, item -> if (item.selected) selectedPositions.add(i) }
        }

        override fun getItemId(position: Int): Long {
            return items[position].id.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder {
            return when (viewType) {
                TypeCheckButton -> CheckableButtonHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_radiobutton, parent, false)
                ) { pos ->
                    setSelected(pos)
                    onClickListener?.invoke(items[pos], pos)
                }
                TypeEditTextButton -> EditTextButtonHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_radiobutton_comment, parent, false)
                ) { pos ->
                    setSelected(pos)
                    onClickListener?.invoke(items[pos], pos)
                }
                else -> super.createViewHolder(parent, viewType)
            }
        }

        override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
            // Writes the adapter's selection back into the item before binding, which is how
            // editItem.selected, read by the dialog listener, follows the user's taps.
            items[position].selected = selectedPositions.contains(position)
            holder.bind(items[position])
        }

        override fun getItemViewType(position: Int): Int {
            // Exhaustive over the sealed Button class, so a new subclass has to be handled here
            // and in onCreateViewHolder.
            return when (items[position]) {
                is Button.Checkable -> TypeCheckButton
                is Button.Editable -> TypeEditTextButton
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        // Single choice: the previous selection is cleared before the new position is toggled
        fun setSelected(index: Int) {
            // Copy before clearing, so the rows losing selection can still be redrawn.
            val selected = selectedPositions.toList()
            selectedPositions.clear()
            selected.forEach { notifyItemChanged(it) }

            // The list was emptied above, so this always adds index. Tapping the already selected
            // row keeps it selected, and exactly one position is selected afterwards.
            if (selectedPositions.contains(index)) selectedPositions.remove(index)
            else selectedPositions.add(index)
            notifyItemChanged(index)
        }

        fun getSelectedItems(): List<Button> {
            // Maps positions back to items. With single choice this holds at most one item, which
            // the dialog listener reads with firstOrNull.
            return selectedPositions.map { items[it] }
        }
    }

    private abstract class ButtonHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: Button)
    }

    private class CheckableButtonHolder(
        view: View,
        listener: (position: Int) -> Unit
    ) : ButtonHolder(view) {
        private val textView = view.findViewById<RadioButton>(R.id.title)

        init {
            // The position is read at click time rather than captured at bind, so it stays right
            // when the holder is reused for another row.
            textView.setOnClickListener { listener(absoluteAdapterPosition) }
        }

        override fun bind(item: Button) {
            textView.text = item.text
            textView.isChecked = item.selected
        }
    }

    private class EditTextButtonHolder(
        view: View,
        listener: (position: Int) -> Unit
    ) : ButtonHolder(view) {
        private val textView = view.findViewById<RadioButton>(R.id.title)
        private val inputView = view.findViewById<ElberexEditText>(R.id.edit)
        private val inputListener = InputListener()

        init {
            textView.setOnClickListener { listener(absoluteAdapterPosition) }
            inputView.addTextChangedListener(inputListener)
            // Limits the comment typed in the free-text field to 250 characters.
            inputView.setMaxLength(250)
        }

        private class InputListener : TextWatcher {
            /**
             * The item currently bound to this holder. It is replaced on each bind so that typing
             * updates the row being shown.
             */
            private var item: Button.Editable? = null

            fun setItem(value: Button.Editable) {
                item = value
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                item?.input = s.toString()
            }

            override fun afterTextChanged(s: Editable?) = Unit
        }

        override fun bind(item: Button) {
            if (item is Button.Editable) {
                // Must run before setText. setText fires onTextChanged, and with the old item
                // still set it would copy this row's text into the previously bound item.
                inputListener.setItem(item)
                textView.text = item.text
                textView.isChecked = item.selected
                inputView.setText(item.input)
                inputView.setSelection(item.input.length)
                // isActivated and the error text both follow item.error, which the dialog listener
                // sets to a message or clears.
                inputView.isActivated = item.error != null
                if (item.error != null) {
                    inputView.error = item.error
                    inputView.showError()
                } else {
                    inputView.hideError()
                }
                // The edit field is shown only while the free-text row is selected.
                inputView.isVisible = item.selected
            }
        }
    }

    override fun create(context: Context): Dialog {
        val builder = CustomBottomSheetDialog.Builder(context)

        // Id -1 keeps this row's stable id apart from the reason rows' ids 0 to 4. A null payload
        // makes reasonValue empty when this row is chosen.
        val editItem = Button.Editable(
            id = -1,
            text = context.getString(R.string.messages_subject_suggest_improvement_text),
            input = "",
            error = null,
            selected = false,
            payload = null
        )
        // Five fixed reasons, each carrying its own display text as payload. Only index 0 starts
        // selected, and the free-text row is appended last, at position 5.
        val items = listOf(
            context.getString(R.string.common_ugc_complain_reason_spam_text),
            context.getString(R.string.common_ugc_complain_reason_discriminatory_text),
            context.getString(R.string.common_ugc_complain_reason_violence_text),
            context.getString(R.string.common_ugc_complain_reason_harassment_text),
            context.getString(R.string.common_ugc_complain_reason_false_text)
        )
            .mapIndexed { i, item -> Button.Checkable(id = i, text = item, selected = i == 0, payload = item) }
            .plus(editItem)

        val container = LayoutInflater.from(context).inflate(R.layout.frame_dialog_complain_content, null, false)
        val list = container.findViewById<RecyclerView>(R.id.list)
        // Clicks need no extra handling here, because the adapter updates its own selection before
        // calling the listener.
        val adapter = Adapter(items) { _, _ -> }
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        // dismissOnConfirm(false) lets the listener keep the sheet open when the check fails; the
        // sheet is closed from onComplete instead.
        builder
            .view(container)
            .title(context.getString(R.string.common_ugc_complain_reason_title))
            .confirm(context.getString(R.string.common_ugc_complain_send_complaint_button))
            .cancelable(true)
            .closable(true)
            .dismissOnConfirm(false)
            .dialogListener { dialog ->
                if (editItem.selected && editItem.input.isEmpty()) {
                    // An empty comment with the free-text row selected blocks sending. The error
                    // is stored on the item and its row is rebound to show it. Whitespace-only
                    // input is not empty and passes.
                    editItem.error = context.getString(R.string.messages_enter_message_error_text)
                    adapter.notifyItemChanged(adapter.items.indexOf(editItem))
                    return@dialogListener
                } else if (editItem.error != null) {
                    // A previous error is cleared once the check passes, so the row stops showing
                    // it.
                    editItem.error = null
                    adapter.notifyItemChanged(adapter.items.indexOf(editItem))
                }

                // Returns without sending if no row is selected.
                val selectedItem = adapter.getSelectedItems().firstOrNull() ?: return@dialogListener

                container.hideKeyboard()
                // Example: choosing the third reason sends that reason's text as reasonValue and
                // an empty reasonText. Choosing the free-text row with input abc sends an empty
                // reasonValue and reasonText abc.
                addComplainUseCase(
                    AddComplainUseCase.Arguments(
                        entityType = args.entityType,
                        entityId = args.entityId,
                        commentType = args.commentType,
                        commentId = args.commentId,
                        reasonValue = selectedItem.payload as? String ?: "",
                        reasonText = (selectedItem as? Button.Editable)?.input.orEmpty()
                    )
                )
                    .onSuccess {
                        // A separate thanks sheet is built and shown, and args.callback runs after
                        // it is shown.
                        val successContainer = LayoutInflater.from(context)
                            .inflate(R.layout.item_dialog_complain_thanks, null, false)
                        CustomBottomSheetDialog.Builder(context)
                            .cancelable(true)
                            .closable(true)
                            .title(context.getString(R.string.common_ugc_complain_sent_complaint_text))
                            .view(successContainer)
                            .confirm(context.getString(R.string.common_good_text))
                            .show()
                        args.callback()
                    }
                    .onFailure {
                        // Failure reports the no-network message through Notifier on this sheet's
                        // view; the sheet itself is dismissed in onComplete.
                        Notifier.notify(container, R.string.common_no_network, Notifier.Length.LONG)
                    }
                    .onComplete { dialog.dismiss() }
            }

        return builder.build()
    }
}
