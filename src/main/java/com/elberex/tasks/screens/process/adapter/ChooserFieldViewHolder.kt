/*
 * Shows one chooser field of a task form, either as a read-only dropdown input that reports taps
 * through onClick or as an inline list of radio buttons or checkboxes. bind sets the layout from
 * the field's Chooser type, and updateInput and updateError then push the current answer and
 * validation state into the views. Picks made in the inline list go to onSelect as the adapter's
 * id list, and the optional comment goes to onComment once its field loses focus. The nested
 * OptionsAdapter owns the selected ids and refreshes checked marks with payload notifications.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R_2
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel

class ChooserFieldViewHolder(
        view: View,
        timeHandler: ElberexTimeHandler,
        private val onSelect: (ChooserFieldViewHolder, List<Int>) -> Unit,
        private val onClick: (ChooserFieldViewHolder) -> Unit,
        private val onComment: (ChooserFieldViewHolder, String) -> Unit,
        onCommentCollapseClick: (FieldViewHolder) -> Unit
) : FieldViewHolder(view, timeHandler, onCommentCollapseClick) {
    private val nameView = view.findViewById<TextView>(R_2.id.title)
    private val inputView = view.findViewById<ElberexEditText>(R_2.id.input)
    private val optionsListView = view.findViewById<RecyclerView>(R_2.id.options)
    private val errorView = view.findViewById<View>(R_2.id.field_error)

    private val commentLayout = view.findViewById<View>(R_2.id.comment_layout)
    private val commentView = view.findViewById<EditText>(R_2.id.comment)

    /**
     * Moving focus to the row can take it from the comment field, which fires the commit in the
     * focus listener below before the new selection is reported.
     */
    private val adapter = OptionsAdapter { ids ->
        itemView.requestFocus()
        onSelect(this, ids)
    }

    init {
        inputView.showError()
        inputView.readOnly()
        inputView.apply {
            setDrawableRight(ContextCompat.getDrawable(itemView.context, R_2.drawable.ic_dropdown))
            // Tapping the dropdown clears the field's error display right away, since the caller
            // is expected to open a picker for a new answer.
            setOnClickListener {
                itemView.requestFocus()
                onClick(this@ChooserFieldViewHolder)
                updateError(null)
            }
        }
        optionsListView.layoutManager = LinearLayoutManager(itemView.context)

        // Commit the comment when the field loses focus after having had it
        var hadFocus = false
        // hadFocus makes the commit run only on a real focus-to-blur change, not on a blur event
        // when the field never had focus.
        commentView.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus) hadFocus = true
            if(hadFocus && !hasFocus) {
                hadFocus = false
                commitInput()
            }
        }
    }

    fun bind(item: FieldModel) {
        with(item) {
            inputView.hint = itemView.context.getString(getInputFormat(item.type).labelResId)

            nameView.text = formatTitle(name, isRequired)
            // Only Chooser types configure the layout, and any other type leaves visibility as it
            // was from a previous bind.
            item.type.takeIf { (it as? FieldModel.Type.Chooser) != null  }?.let { (it as FieldModel.Type.Chooser) }?.apply {
                if(this.hasComment) commentLayout.visibility = View.VISIBLE
                else commentLayout.visibility = View.GONE
                // In dropdown mode the list stays visible but has its adapter removed, so it shows
                // no rows and the answer is shown only as text in inputView.
                if (dropDown) {
                    inputView.visibility = View.VISIBLE
                    optionsListView.visibility = View.VISIBLE
                    optionsListView.adapter = null
                } else {
                    inputView.visibility = View.GONE
                    optionsListView.visibility = View.VISIBLE
                    optionsListView.adapter = adapter
                    adapter.multiple = multiple
                    adapter.setItems(options.map { Option(it.id, it.text) })
                }
            }
        }
    }


    /**
     * The comment is editable only once at least one value is chosen. The input text is a plural
     * count for two or more values, the option's text for one value (for example optionId 7 looks
     * up option 7), and null when nothing is chosen.
     */
    fun updateInput(field: FieldModel, input: TaskDetailsUiModel.Field.Input.Chooser?) {
        adapter.setSelected(input?.values?.map { it.optionId } ?: emptyList())
        commentView.isEnabled = input?.values?.isNotEmpty() ?: false
        commentView.setText(input?.comment)
        val inputOptions =
            (field.type as? FieldModel.Type.Chooser)?.options?.associateBy { it.id }
        inputView.setText(input?.let {
            if (input.values.size > 1) {
                itemView.context.resources.getQuantityString(
                    R_2.plurals.common_d_answers_chosen_placeholder,
                    input.values.size,
                    input.values.size
                )
            } else {
                input.values.firstOrNull()?.let { inputValue -> inputOptions?.get(inputValue.optionId)?.text }
            }
        })
    }

    fun updateError(error: TaskDetailsUiModel.Field.Error?) {
        // Both indicators are reset first, so a null error or any other subtype leaves the field
        // clean.
        errorView.visibility = View.GONE
        inputView.isActivated = false
        if (error is TaskDetailsUiModel.Field.Error.IsRequired) {
            errorView.visibility = View.VISIBLE
        } else if (error is TaskDetailsUiModel.Field.Error.NotValidInput) {
            inputView.isActivated = true
        }
    }

    private fun commitInput() {
        // Posting delays the callback to a later main-thread pass, after the focus change has
        // finished.
        itemView.post { onComment(this, commentView.text?.toString() ?: "") }
    }

    class Option(val id: Int, val name: String)
    class OptionsAdapter(private val onSelect: (List<Int>) -> Unit) :
            RecyclerView.Adapter<OptionsAdapter.OptionHolder>() {
        /**
         * Changing the mode rebinds every row, so getItemViewType is read again and rows switch
         * between checkbox and radio layouts.
         */
        var multiple = false
            set(value) {
                field = value
                notifyItemRangeChanged(0, itemCount)
            }
        private val items = ArrayList<Option>()
        private val selectedIdList = ArrayList<Int>()

        /**
         * This exposes the backing list itself, and onSelect also receives that same mutable list.
         */
        val selectedIds: List<Int> get() = selectedIdList

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(if (viewType == TypeMultiple) R_2.layout.item_task_chooser_checkbox else R_2.layout.item_task_chooser_radiobutton, parent, false)
            return OptionHolder(view) {
                with(getItem(it.bindingAdapterPosition)) {
                    setSelected(this.id, !selectedIdList.contains(id))
                    onSelect(selectedIdList)
                }
            }
        }

        override fun onBindViewHolder(holder: OptionHolder, position: Int) {
            with(getItem(position)) {
                holder.bind(this)
                holder.setSelected(selectedIdList.contains(id))
            }
        }

        /**
         * After any payload is applied, the call falls through to the full bind, which sets the
         * checked state again from selectedIdList.
         */
        override fun onBindViewHolder(holder: OptionHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isNotEmpty()) {
                payloads.forEach {
                    (it as? SelectPayload)?.apply { holder.setSelected(value) }
                }
            }
            super.onBindViewHolder(holder, position, payloads)
        }

        override fun getItemViewType(position: Int): Int =
                if (multiple) TypeMultiple else TypeSingle

        override fun getItemCount(): Int = items.size
        fun getItem(position: Int) = items[position]

        /**
         * Rows that exist in both lists are marked changed, and the tail is inserted or removed.
         * For example, going from 3 to 5 items changes 0..2 and inserts 2 at position 3, while
         * going from 5 to 2 changes 0..1 and removes 3 at position 2.
         */
        fun setItems(items: List<Option>) {
            val sizeChange = items.size - this.items.size
            val updateCount = minOf(this.items.size, items.size)
            this.items.clear()
            this.items.addAll(items)
            notifyItemRangeChanged(0, updateCount)
            if (sizeChange > 0) {
                notifyItemRangeInserted(updateCount, sizeChange)
            } else if (sizeChange < 0) {
                notifyItemRangeRemoved(updateCount, -sizeChange)
            }
        }

        fun setSelected(ids: List<Int>) {
            // The union of old and new ids covers rows that must lose their mark and rows that
            // must gain one. Ids with no matching item are dropped.
            val toUnselect = selectedIdList.toMutableSet() + ids
            selectedIdList.clear()
            selectedIdList.addAll(ids)
            toUnselect.mapNotNull { itemId ->
                items.indexOfFirst { it.id == itemId }
                        .takeIf { it != -1 }
            }.forEach { position ->
                notifyItemChanged(position, SelectPayload(true))
            }
        }

        /**
         * value is true when the tapped id was not yet selected. In single mode, selecting 5 while
         * [3] is selected unselects 3 and leaves [5]. Tapping the already-selected option does
         * nothing, so a radio choice cannot be cleared by tapping. Unselecting happens only in
         * multiple mode.
         */
        private fun setSelected(id: Int, value: Boolean) {
            val unselected = ArrayList<Int>()
            val selected = ArrayList<Int>()
            if (value) {
                if (!multiple) {
                    unselected.addAll(selectedIdList)
                    selectedIdList.clear()
                }
                selected.add(id)
                selectedIdList.add(id)
            } else if (multiple) {
                unselected.add(id)
                selectedIdList.remove(id)
            }
            items.forEachIndexed { index, item ->
                if (unselected.contains(item.id)) {
                    notifyItemChanged(index, SelectPayload(value = false))
                } else if (selected.contains(item.id)) {
                    notifyItemChanged(index, SelectPayload(value = true))
                }
            }
        }

        class SelectPayload(val value: Boolean)

        class OptionHolder(view: View, private val onClick: (OptionHolder) -> Unit) :
                RecyclerView.ViewHolder(view) {
            private val titleView = itemView.findViewById<TextView>(R_2.id.item)

            init {
                itemView.setOnClickListener { onClick(this) }
            }

            fun bind(item: Option) {
                titleView.text = item.name
            }

            /**
             * Only a title view that implements Checkable shows a mark. Any other view ignores the
             * value.
             */
            fun setSelected(value: Boolean) {
                (titleView as? Checkable)?.apply { isChecked = value }
            }
        }

        companion object {
            /**
             * These values are the view types returned by getItemViewType and read in
             * onCreateViewHolder.
             */
            const val TypeSingle = 2
            const val TypeMultiple = 1
        }
    }
}
