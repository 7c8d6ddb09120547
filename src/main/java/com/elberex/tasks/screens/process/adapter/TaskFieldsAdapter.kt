/*
 * Shows a task's fields as text, file or chooser rows in a RecyclerView. The rows come from an
 * AsyncListDiffer, while each field's input, error and review are kept in separate maps keyed by
 * field id. Row holders report user actions through lambdas. These look up the current item by
 * adapter position and pass it to the owner's callbacks, which push values back through
 * updateInput. That call stores them and redraws the row with a partial payload. setInput,
 * setReview and submitList replace whole maps and redraw every row, and getFields and hasInput
 * read the kept state back.
 */
package com.elberex.tasks.screens.process.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.tasks.R
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.data.model.FieldModel.Type
import com.elberex.tasks.screens.process.FieldItemCallback
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Field
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel.Review.FieldReview

class TaskFieldsAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val onFieldValueChanged: (FieldModel, Field.Input) -> Unit,
    private val onSelectFileClick: (FieldModel, Field.Input.File?) -> Unit,
    private val onDropDownClick: (FieldModel, Field.Input.Chooser?) -> Unit,
    private val onScanClick: (FieldModel) -> Unit,
    private val onDateClick: (FieldModel) -> Unit,
    private val onCommentCollapseClick: (Int) -> Unit,
) : RecyclerView.Adapter<FieldViewHolder>() {

    /**
     * The differ's currentList is the only source for item count, positions and getItem, so all
     * reads follow the last list it committed.
     */
    private val listDiffer: AsyncListDiffer<FieldModel> = AsyncListDiffer(this, FieldItemCallback())
    /**
     * Keyed by field id rather than position, so input stays with its field when rows move. An
     * entry may hold null, which hasInput treats as no input.
     */
    private val fieldInput: MutableMap<Int, Field.Input?> = mutableMapOf()
    private val fieldError: MutableMap<Int, Field.Error?> = mutableMapOf()
    private val fieldReview: MutableMap<Int, FieldReview?> = mutableMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Shared by all holder types to toggle the review comment
        val holderCallback: ((FieldViewHolder) -> Unit) = { vh ->
            val position = vh.absoluteAdapterPosition
            onCommentCollapseClick(position)
        }
        // viewType is one of the companion constants returned by getItemViewType.
        return when (viewType) {
            TypeChooser -> ChooserFieldViewHolder(
                view = layoutInflater.inflate(R.layout.item_field_chooser, parent, false),
                timeHandler = timeHandler,
                onSelect = { vh, ids ->
                    val item = getItem(vh.bindingAdapterPosition) ?: return@ChooserFieldViewHolder
                    when (item.type) {
                        is Type.Chooser -> {
                            // Each selected id is converted with toInt into an Option, and this
                            // list replaces the previous selection entirely.
                            val selectedValues =
                                ids.map { id -> Field.Input.Chooser.Option(id.toInt()) }
                            // The stored comment is read back so that changing the selection does
                            // not drop it. onComment does the reverse, keeping the stored values
                            // when only the comment changes.
                            val chooserComment = (getInput(item.id) as? Field.Input.Chooser)
                            val comment = chooserComment?.comment.orEmpty()
                            // The new value is only reported here; the adapter's maps change only
                            // when updateInput, setInput or submitList is called.
                            onFieldValueChanged(
                                item,
                                Field.Input.Chooser(selectedValues, comment)
                            )
                        }
                        is Type.File, is Type.Text -> {}
                    }
                },
                onClick = { vh ->
                    val item = getItem(vh.bindingAdapterPosition) ?: return@ChooserFieldViewHolder
                    val input = getInput(item.id) as? Field.Input.Chooser
                    onDropDownClick(item, input)
                },
                onComment = { vh, comment ->
                    val item = getItem(vh.bindingAdapterPosition) ?: return@ChooserFieldViewHolder
                    val chooserComment = (getInput(item.id) as? Field.Input.Chooser)
                    val values = chooserComment?.values.orEmpty()
                    onFieldValueChanged(item, Field.Input.Chooser(values, comment))
                },
                onCommentCollapseClick = holderCallback,
            )
            // File rows only forward clicks, together with the stored file input or null if the
            // stored input is of another type.
            TypeFile -> FileFieldViewHolder(
                view = layoutInflater.inflate(R.layout.item_field_file, parent, false),
                timeHandler = timeHandler,
                onClick = { vh ->
                    val item = getItem(vh.bindingAdapterPosition) ?: return@FileFieldViewHolder
                    val input = getInput(item.id) as? Field.Input.File
                    onSelectFileClick(item, input)
                },
                onCommentCollapseClick = holderCallback,
            )
            // Every text change is reported as a new Text input for the field at the holder's
            // current position.
            TypeText -> TextFieldViewHolder(
                view = layoutInflater.inflate(R.layout.item_field_text, parent, false),
                timeHandler = timeHandler,
                onTextChanged = { vh, value ->
                    val item = getItem(vh.bindingAdapterPosition) ?: return@TextFieldViewHolder
                    onFieldValueChanged(item, Field.Input.Text(value))
                },
                onActionClick = { vh ->
                    val item = getItem(vh.bindingAdapterPosition) ?: return@TextFieldViewHolder
                    when (item.type) {
                        is Type.Chooser, is Type.File -> {}
                        is Type.Text -> when (item.type.format) {
                            // For these formats the action button starts a scan only when the
                            // field's scan flag is set; otherwise the click does nothing.
                            Type.Text.Format.Text,
                            Type.Text.Format.Number,
                            Type.Text.Format.Phone,
                            Type.Text.Format.Email ->
                                if (item.type.scan) onScanClick(item)
                            Type.Text.Format.Date -> onDateClick(item)
                        }
                    }
                },
                onCommentCollapseClick = holderCallback,
            )
            else -> error("unknown view type $viewType")
        }
    }

    /**
     * Full bind: the model first, then input, error and review from the maps. Positions past the
     * current list are skipped.
     */
    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        val item = getItem(position) ?: return
        when (holder) {
            is TextFieldViewHolder -> {
                holder.bind(item)
                holder.updateInput(getInput(item.id))
                holder.updateError(getError(item.id))
                holder.updateReview(getReview(item.id))
            }
            is FileFieldViewHolder -> {
                holder.bind(item)
                holder.updateInput(getInput(item.id) as? Field.Input.File)
                holder.updateError(getError(item.id))
                holder.updateReview(getReview(item.id))
            }
            is ChooserFieldViewHolder -> {
                holder.bind(item)
                holder.updateInput(
                    field = item,
                    input = getInput(item.id) as? Field.Input.Chooser,
                )
                holder.updateError(getError(item.id))
                holder.updateReview(getReview(item.id))
            }
        }
    }

    /**
     * RecyclerView passes an empty payload list for a full redraw, which super forwards to the
     * two-argument onBindViewHolder.
     */
    override fun onBindViewHolder(holder: FieldViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Only InputPayload is handled, and review is not part of it, so a partial redraw leaves
        // the review view as it was. With several payloads, each is applied in order and the last
        // one wins.
        payloads.forEach { payload ->
            if (payload !is InputPayload) return@forEach
            when (holder) {
                is TextFieldViewHolder -> {
                    holder.updateInput(payload.input)
                    holder.updateError(payload.error)
                }
                is FileFieldViewHolder -> {
                    holder.updateInput(payload.input as? Field.Input.File)
                    holder.updateError(payload.error)
                }
                is ChooserFieldViewHolder -> {
                    // The chooser holder needs the field model as well as the input, so the item
                    // is fetched again. The row is left unchanged if the position is stale.
                    val item = getItem(position) ?: return@forEach
                    holder.updateInput(
                        field = item,
                        input = payload.input as? Field.Input.Chooser,
                    )
                    holder.updateError(payload.error)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions fall back to the default type 0, which equals TypeText.
        return when (getItem(position)?.type ?: return super.getItemViewType(position)) {
            is Type.Chooser -> TypeChooser
            is Type.File -> TypeFile
            is Type.Text -> TypeText
        }
    }

    /**
     * If the detached row holds focus, the activity's focused view is cleared so focus does not
     * stay inside a row that has left the window.
     */
    override fun onViewDetachedFromWindow(holder: FieldViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemView.hasFocus()) {
            (holder.itemView.context as? Activity)
                ?.currentFocus
                ?.clearFocus()
        }
    }

    override fun getItemCount(): Int = listDiffer.currentList.size

    private fun getItem(position: Int): FieldModel? = listDiffer.currentList.getOrNull(position)

    fun setItems(items: List<FieldModel>) {
        listDiffer.submitList(items)
    }

    /**
     * Replacing all input also wipes every error. The range notify has no payload, so every row
     * gets a full bind.
     */
    fun setInput(input: Map<Int, Field.Input?>) {
        fieldInput.clear()
        fieldInput.putAll(input)
        fieldError.clear()
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Review is only replaced, never merged, so fields missing from review lose their review on
     * the next bind.
     */
    fun setReview(review: Map<Int, FieldReview>) {
        fieldReview.clear()
        fieldReview.putAll(review)
        notifyItemRangeChanged(0, itemCount)
    }

    fun updateInput(
        item: FieldModel,
        input: Field.Input?,
        error: Field.Error?,
    ) {
        // The row is found by id rather than equality, so a model that has changed but keeps its
        // id still matches. Unknown ids are ignored.
        val position = listDiffer.currentList.indexOfFirst { field -> field.id == item.id }
        if (position < 0) return

        val targetField = getItem(position) ?: return
        fieldInput[targetField.id] = input
        fieldError[targetField.id] = error
        // The payload makes this a partial bind that updates only input and error for this one
        // row.
        notifyItemChanged(position, InputPayload(input, error))
    }

    fun getInput(id: Int): Field.Input? = fieldInput[id]

    fun getError(id: Int): Field.Error? = fieldError[id]

    fun getReview(id: Int): FieldReview? = fieldReview[id]

    /**
     * Pairs each field in the current list with its stored input and error, using null where no
     * entry exists. Review is not included.
     */
    fun getFields(): List<Field> =
        listDiffer.currentList.map { field ->
            Field(
                field = field,
                input = fieldInput[field.id],
                error = fieldError[field.id],
            )
        }

    /**
     * Unlike updateInput, this matches by equals, so a changed model with the same id gives -1.
     */
    fun getItemPosition(field: FieldModel): Int = listDiffer.currentList.indexOf(field)

    /**
     * True if any stored input is non-empty. For example, {1: Text(""), 2: Chooser([one option])}
     * gives true because of field 2.
     */
    fun hasInput(): Boolean = fieldInput.any { (_, input) ->
        val hasInput = when (input) {
            null -> false
            is Field.Input.Text -> input.value.isNotEmpty()
            is Field.Input.File -> input.local.isNotEmpty()
            is Field.Input.Chooser -> input.values.isNotEmpty()
        }
        hasInput
    }

    /** Shows [fields] with their input and errors (the rows are redrawn once the list is in). */
    fun submitList(fields: List<Field>) {
        // The maps are refilled before the list is submitted, so rows the diff binds already see
        // the new state.
        fieldInput.clear()
        fieldError.clear()
        fields.forEach {
            fieldInput[it.field.id] = it.input
            fieldError[it.field.id] = it.error
        }
        // The commit callback redraws every row, including rows the diff found unchanged, so their
        // input and errors are refreshed too.
        listDiffer.submitList(fields.map { it.field }) { notifyItemRangeChanged(0, itemCount) }
    }

    /** Redraws every row from the kept input, errors and review (after the task is shown again). */
    fun restoreState() {
        // No state changes; all rows are rebound from the maps as they are.
        notifyItemRangeChanged(0, itemCount)
    }

    /** Removes the fields with their input, errors and review. */
    fun clear() {
        fieldInput.clear()
        fieldError.clear()
        fieldReview.clear()
        // The maps are emptied at once, while the rows go away only when the differ commits the
        // empty list. Any bind in between finds no input, error or review.
        listDiffer.submitList(emptyList())
    }

    /**
     * Partial-update payload built by updateInput and read in the three-argument onBindViewHolder.
     */
    class InputPayload(
        val input: Field.Input?,
        val error: Field.Error?,
    )

    companion object {

        /**
         * TypeText shares the value 0 with the default type from
         * RecyclerView.Adapter.getItemViewType.
         */
        const val TypeText = 0
        const val TypeFile = 1
        const val TypeChooser = 2
    }
}
