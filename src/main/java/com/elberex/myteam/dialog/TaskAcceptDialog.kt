/*
 * Shows a bottom-sheet dialog where the user picks one of three review outcomes and can type a
 * comment. The outcome is reported as a State to the listener when the dialog is dismissed. create
 * wires a RecyclerView whose Adapter lays out a title row, one button per Item and a comment row.
 * Button clicks reach the dialog through the updateState lambda, which records the choice and
 * enables or disables the confirm button. An earlier State, if given, preselects its item and
 * prefills the comment. On dismiss, the chosen Item and the adapter's comment are turned back into
 * a State and sent together with the isChanged flag.
 */
package com.elberex.myteam.dialog

import android.annotation.SuppressLint
import android.app.Dialog as AppDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.getRoot
import com.elberex.core.hideKeyboard
import com.elberex.myteam.R

/**
 * Диалог "Результаты ревью"
 */
internal class TaskAcceptDialog(
        private var lastSelectedState: State?,
        val listener: (State, Boolean) -> Unit
) : Dialog() {

    override fun create(context: Context): AppDialog {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_task_review, null, false)
        // Declared before the adapter so that the adapter's click listener can refer to it. It is
        // assigned only after the dialog is built, and the safe call skips it while it is still
        // null.
        var updateState: ((item: Adapter.Item?) -> Unit)? = null

        @SuppressLint("InflateParams")
        val adapter = Adapter(
                items = listOf(
                        Adapter.Item.Improve,
                        Adapter.Item.Success,
                        Adapter.Item.Failed),
                listener = { updateState?.invoke(it) }
        )
        val listView = rootView.findViewById<RecyclerView>(R.id.list)
        listView.adapter = adapter
        listView.layoutManager = LinearLayoutManager(context)
        // Restores the earlier result. The comment is restored for every variant, but None selects
        // no button. For example, State.Failed("x") sets the comment to "x" and selects
        // Item.Failed, which is at list index 2 and so at adapter position 3.
        lastSelectedState?.let {
            adapter.setComment(it.comment)
            when (it) {
                is State.None -> null
                is State.Failed -> Adapter.Item.Failed
                is State.Improve -> Adapter.Item.Improve
                is State.Success -> Adapter.Item.Success
            }?.let { selectedState ->
                adapter.setSelectedItem(selectedState)
            }
        }
        // Becomes true once the builder's dialogListener callback fires. It is passed unchanged as
        // the second argument to listener on dismiss.
        var isChanged = false
        val dialogBuilder = CustomBottomSheetDialog.Builder(context)
            .view(rootView)
            .confirm()
            .closable(true)
            .cancelable(true)
            .dialogListener { isChanged = true }
            .expand(true)

        var selectedItem = adapter.getSelectedItem()
        val dialog = dialogBuilder.build()
        val confirmButton = dialog.findViewById<View>(R.id.dialog_confirm)
        updateState = {
            selectedItem = it
            confirmButton.isEnabled = it != null
        }

        updateState?.invoke(selectedItem)
        // The result is built in the dismiss listener. When no button is selected, it falls back
        // to State.None, which still carries the typed comment.
        dialog.setOnDismissListener {
            hideKeyboard(dialog.getRoot())
            val newState = adapter.getComment().let {
                when (selectedItem) {
                    Adapter.Item.Improve -> State.Improve(it)
                    Adapter.Item.Failed -> State.Failed(it)
                    Adapter.Item.Success -> State.Success(it)
                    else -> State.None(it)
                }
            }
            listener.invoke(newState, isChanged)
        }
        return dialog
    }

    /**
     * Row layout: position 0 is the title, positions 1 through items.size are the buttons in list
     * order, and the last position is the comment. With three items this gives title 0, buttons
     * 1–3, comment 4 and a count of 5.
     */
    private class Adapter(
            val items: List<Item>,
            val listener: (item: Item?) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            const val TypeTitle = 0;
            const val TypeButton = 1;
            const val TypeComment = 2;
        }

        private var titleIndex = 0

        private val itemsIndex = titleIndex + 1

        /**
         * Equals 1 + items.lastIndex + 1, so with three items it is 1 + 2 + 1 = 4, the last row.
         */
        private val commentIndex = itemsIndex + items.lastIndex + 1

        /**
         * A value of -1 means nothing is selected. getItem(-1) looks up list index -2, and
         * getOrNull returns null for it.
         */
        private var selectedAdapterPosition = -1

        /**
         * The comment is kept here rather than read from the EditText. This way it survives view
         * recycling and can be read by getComment at dismiss.
         */
        private var comment: String = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)

            return when (viewType) {
                TypeTitle -> TitleHolder(layoutInflater.inflate(
                        R.layout.item_dialog_task_review_title,
                        parent,
                        false)
                )
                TypeButton -> ButtonHolder(layoutInflater.inflate(
                        R.layout.item_dialog_task_review_option,
                        parent,
                        false)
                ) { holder ->
                    setSelectedPosition(holder.absoluteAdapterPosition)

                    listener.invoke(getItem(holder.absoluteAdapterPosition))
                }
                TypeComment -> CommentHolder(layoutInflater.inflate(
                        R.layout.item_dialog_task_review_comment,
                        parent,
                        false)
                ) { holder, text ->
                    comment = text
                }
                else -> error("unknown view type")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is ButtonHolder -> {
                    // Returns null for the title and comment positions, so only item positions are
                    // bound as buttons.
                    getItem(position)?.let {
                        holder.bind(it, selectedAdapterPosition == position)
                    }
                }
                is CommentHolder -> holder.bind(comment)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                titleIndex -> TypeTitle
                commentIndex -> TypeComment
                else -> TypeButton
            }
        }

        override fun getItemCount(): Int {
            return items.size + 2
        }

        fun setSelectedItem(item: Item) {
            // Shifts the list index past the title row. For example, Item.Success at index 1
            // becomes adapter position 2.
            setSelectedPosition(items.indexOf(item) + itemsIndex)
        }

        fun setComment(comment: String) {
            this.comment = comment
            notifyItemChanged(commentIndex)
        }

        fun getComment(): String {
            return comment
        }

        fun setSelectedPosition(adapterPosition: Int) {
            // Re-selecting the current row triggers no rebinds.
            if (adapterPosition == selectedAdapterPosition) return
            val oldSelectedPosition = selectedAdapterPosition
            selectedAdapterPosition = adapterPosition
            // Both rows are rebound, so the old button clears its selected look and the new one
            // gains it.
            notifyItemChanged(oldSelectedPosition)
            notifyItemChanged(adapterPosition)
        }

        fun getSelectedItem(): Item? {
            return getItem(selectedAdapterPosition)
        }

        private fun getItem(adapterPosition: Int): Item? {
            return items.getOrNull(adapterPosition - itemsIndex)
        }

        class TitleHolder(view: View) : RecyclerView.ViewHolder(view)

        class ButtonHolder(
                view: View,
                val holderListener: (holder: ButtonHolder) -> Unit
        ) : RecyclerView.ViewHolder(view) {

            private val textView = view.findViewById<TextView>(R.id.text)

            init {
                textView.setOnClickListener {
                    holderListener.invoke(this)
                }
            }

            fun bind(state: Item, selected: Boolean) {
                textView.isSelected = selected
                // Maps each Item to its label and its start icon. The when covers every enum
                // constant, so it needs no else branch.
                val (stringRes, drawableRes) = when (state) {
                    Item.Improve -> R.string.common_needs_improvement_status_text to R.drawable.ic_refresh_ccw
                    Item.Success -> R.string.common_accept_button_text  to R.drawable.ic_passed_correct_24dp
                    Item.Failed -> R.string.common_reject_button_text to R.drawable.ic_passed_wrong_24dp
                }
                textView.setText(stringRes)
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0)
            }
        }

        class CommentHolder(
                view: View,
                listener: (holder: CommentHolder, comment: String) -> Unit
        ) : RecyclerView.ViewHolder(view) {

            private val commentInput = view.findViewById<ElberexEditText>(R.id.comment)
            /**
             * Stays false until the first bind. As a result, the setText call inside the first
             * bind is not reported back. Later binds re-send the stored comment to the adapter,
             * which leaves it unchanged.
             */
            private var enableInput = false

            init {
                commentInput.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) = Unit
                    override fun beforeTextChanged(s: CharSequence?, start: Int,
                                                   count: Int, after: Int) = Unit

                    override fun onTextChanged(s: CharSequence?, start: Int,
                                               before: Int, count: Int) {
                        if (enableInput && s != null) {
                            listener.invoke(this@CommentHolder, s.toString())
                        }
                    }
                })
            }

            fun bind(comment: String) {
                this.commentInput.setText(comment)
                this.enableInput = true
            }
        }

        /**
         * The order of these constants does not set the button order. That comes from the items
         * list passed in create.
         */
        enum class Item {
            Improve,
            Success,
            Failed
        }
    }

    /**
     * Every variant carries the comment. None is produced when the dialog is dismissed without a
     * selected outcome.
     */
    sealed class State(val comment: String) {
        class None(comment: String) : State(comment)

        class Improve(comment: String) : State(comment)

        class Success(comment: String) : State(comment)

        class Failed(comment: String) : State(comment)
    }
}
