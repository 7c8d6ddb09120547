/*
 * Shows a fullscreen, non-draggable bottom sheet listing drafts and reports the choice through
 * onClick as either an existing draft id or a request for a new draft. DraftAdapter keeps its own
 * highlighted id and forwards row taps; create wires those taps, the new-draft view and the
 * positive button, all sharing a local isPending flag with the dismiss listener. When multiple
 * drafts are disabled, starting a new draft first needs confirmation in TaskDraftDeleteAllDialog.
 * Closing the sheet without a choice calls onBackClick only if no draft was preselected.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.view.ElberexButtonView
import com.elberex.tasks.R_2

class SelectDraftDialog(
        private val items: List<Item>,
        private val selectedId: Int?,
        private val isMultipleDraftsEnabled: Boolean,
        private val onClick: (Select) -> Unit,
        private val onBackClick: () -> Unit,
) : Dialog() {

    class Item(
            val id: Int,
            val title: String,
    )

    sealed class Select {
        class Draft(val id: Int) : Select()
        class New : Select()
    }

    /**
     * The adapter's selectedId starts from the dialog's value but changes on taps, while the
     * dialog's own selectedId never changes.
     */
    class DraftAdapter(
            private val items: List<Item>,
            private var selectedId: Int?,
            private val onClick: (Int?) -> Unit,
    ) : RecyclerView.Adapter<DraftAdapter.DraftHolder>() {

        class DraftHolder(view: View, onClick: (DraftHolder) -> Unit) : RecyclerView.ViewHolder(view) {

            private val titleView = itemView as TextView

            init {
                itemView.setOnClickListener { onClick(this) }
            }

            fun bind(item: Item, selected: Boolean) {
                titleView.text = item.title
                titleView.isSelected = selected
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftHolder {
            return DraftHolder(
                    view = LayoutInflater.from(parent.context)
                            .inflate(R_2.layout.item_dialog_draft_option, parent, false),
                    onClick = { holder ->
                        val position = holder.bindingAdapterPosition.takeIf { p -> p != RecyclerView.NO_POSITION } ?: return@DraftHolder
                        val selectedItem = items[position]
                        setSelected(selectedItem.id)
                        onClick(selectedId)
                    }
            )
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: DraftHolder, position: Int) {
            val item = items[position]
            val selected = item.id == selectedId
            holder.bind(item = item, selected = selected)
        }

        /**
         * Only rows whose highlight changes are redrawn: with 3 selected, tapping 5 notifies the
         * rows of ids 3 and 5; with nothing selected only the new row is notified; tapping the
         * current id redraws nothing.
         */
        private fun setSelected(id: Int) {
            val previousId = selectedId
            selectedId = id
            if (previousId != null && previousId == id) {
                return
            }
            items.forEachIndexed { index, item ->
                if (item.id == id) {
                    notifyItemChanged(index)
                } else if (previousId != null && item.id == previousId) {
                    notifyItemChanged(index)
                }
            }
        }
    }

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context)
                .inflate(R_2.layout.dialog_drafts_select, null)
        val buttonView = view.findViewById<ElberexButtonView>(R_2.id.positive)
        val newView = view.findViewById<View>(R_2.id.negative)
        val listView = view.findViewById<RecyclerView>(R_2.id.list)
        // Declared before the adapter so its lambda can dismiss the sheet; it is assigned once the
        // sheet is built.
        var dialog: android.app.Dialog? = null
        // Stays true while the dialog is closed without any choice being made
        var isPending = true
        listView.adapter = DraftAdapter(
                items = items,
                selectedId = selectedId,
                onClick = { id ->
                    if (id != null) {
                        onClick(Select.Draft(id))
                        // Clearing the flag before dismissing stops the dismiss listener from also
                        // calling onBackClick.
                        isPending = false
                        dialog?.dismiss()
                    }
                }
        )
        listView.layoutManager = LinearLayoutManager(context)
        val builtDialog = BaseBottomSheetDialog.Builder(context)
                .view(view)
                .fullscreen(true)
                .closable(true)
                .behavior { isDraggable = false }
                .dialog {
                    newView.setOnClickListener {
                        if (isMultipleDraftsEnabled) {
                            onClick(Select.New())
                            isPending = false
                            this@dialog.dismiss()
                        } else {
                            // The sheet stays open behind the confirmation; only confirming
                            // reports New and closes it, while cancelling the confirmation leaves
                            // the list showing.
                            val deleteAllDialog = TaskDraftDeleteAllDialog(onDeleteAndRestartClick = {
                                onClick(Select.New())
                                isPending = false
                                this@dialog.dismiss()
                            })
                            deleteAllDialog.create(context).show()
                        }
                    }
                    buttonView.setOnClickListener {
                        isPending = false
                        // This checks the constructor's selectedId, not the adapter's, so a row
                        // highlighted in this session does not change which path runs.
                        if (selectedId == null) {
                            onBackClick()
                        }
                        this@dialog.dismiss()
                    }
                }
                .build()
        // Runs for every way the sheet closes; with isPending still true nothing was chosen, and
        // onBackClick follows only when no draft was preselected.
        builtDialog.setOnDismissListener {
            if (isPending && selectedId == null) {
                onBackClick.invoke()
            }
        }
        dialog = builtDialog
        return builtDialog
    }
}
