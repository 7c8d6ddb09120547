/*
 * Shows a full-screen bottom sheet where the user picks one or several options from a list,
 * filters them by name, and confirms. The dialog puts a title row and an OptionAdapter together in
 * a ConcatAdapter. OptionAdapter owns the working selection and reports every change back, which
 * shows or hides the submit button. The search listener swaps the adapter's items for a filtered
 * copy of the constructor options, while the selected ids survive filtering. On submit, the ids
 * held by the adapter are mapped back to Option objects from the full list and passed to onSelect
 * before the sheet closes.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common.view.OneViewAdapter
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.addOnChangeListener
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexButtonView
import com.elberex.tasks.R
import kotlin.math.abs
import kotlin.math.min

class FieldDropDownDialog(
	private val title: String,
	private val options: List<Option>,
	private val selectedIds: List<Int>,
	private val multiple: Boolean,
	private val onSelect: (checked: List<Option>) -> Unit
) : Dialog() {

	/**
	 * Holds the visible rows and the selected ids separately, so a selection survives a filter
	 * that hides its row.
	 */
	class OptionAdapter(
		private val onSelect: (ids: List<Int>) -> Unit
	) : RecyclerView.Adapter<OptionAdapter.OptionHolder>() {
		companion object {
			const val TypeMultiple = 1
			const val TypeSingle = 2
		}

		private val items = mutableListOf<Option>()
		private val selectedIds = mutableListOf<Int>()

		private var multiple = false

		/**
		 * Notifies without diffing: the overlapping prefix is marked changed, then the tail is
		 * inserted or removed. For example, going from 5 rows to 3 changes rows 0-2 and removes 2
		 * rows starting at position 3.
		 */
		fun setItems(items: List<Option>) {
			val itemsSizeDiff: Int = items.size - this.items.size
			val minCount = min(this.items.size, items.size)
			this.items.clear()
			this.items.addAll(items)
			notifyItemRangeChanged(0, minCount)

			if (itemsSizeDiff > 0) {
				notifyItemRangeInserted(minCount, itemsSizeDiff)
			} else if (itemsSizeDiff < 0) {
				notifyItemRangeRemoved(minCount, abs(itemsSizeDiff))
			}
		}

		fun getItem(pos: Int): Option = items[pos]

		fun getSelectedIds(): List<Int> = selectedIds

		fun setMultiple(multiple: Boolean) {
			this.multiple = multiple
			notifyItemRangeChanged(0, itemCount)
		}

		/**
		 * Replaces the whole selection and notifies the shown rows for both the old and the new
		 * ids. Ids with no matching row are skipped, so calling this before setItems only stores
		 * the ids.
		 */
		fun setSelected(ids: List<Int>) {
			val prevIds = this.selectedIds.toMutableSet()
			val newIds = ids
			val sumIds = prevIds + newIds

			this.selectedIds.clear()
			this.selectedIds.addAll(newIds)

			val positions = sumIds.mapNotNull { id ->
				this.items.indexOfFirst { it.id == id }.takeIf { it != -1 }
			}

			positions.forEach { pos ->
				notifyItemChanged(pos, SelectPayload(true))
			}

			onSelect(this.selectedIds)
		}

		/**
		 * In single mode a tap on the selected row does nothing, because value is false and
		 * multiple is false, so one option stays chosen. Choosing another option clears all
		 * previous ids first.
		 */
		private fun setSelected(id: Int, value: Boolean) {
			val removedIds = mutableListOf<Int>()
			val addedIds = mutableListOf<Int>()

			if (value) {
				if (!multiple) {
					removedIds.addAll(selectedIds)
					selectedIds.clear()
				}
				addedIds += id
				selectedIds += id
			} else if (multiple) {
				removedIds += id
				selectedIds -= id
			}

			items.forEachIndexed { pos, item ->
				if (removedIds.contains(item.id)) {
					notifyItemChanged(pos, SelectPayload(false))
				} else if (addedIds.contains(item.id)) {
					notifyItemChanged(pos, SelectPayload(true))
				}
			}

			onSelect(selectedIds)
		}

		/**
		 * Every row gets the same type, so switching multiple makes all rows inflate the other
		 * layout.
		 */
		override fun getItemViewType(position: Int): Int {
			return if (multiple) TypeMultiple else TypeSingle
		}

		override fun getItemCount(): Int = items.size

		override fun onBindViewHolder(holder: OptionHolder, position: Int) {
			val item = getItem(position)
			holder.bind(item)
			holder.setSelected(selectedIds.contains(item.id))
		}

		override fun onBindViewHolder(
			holder: OptionHolder,
			position: Int,
			payloads: MutableList<Any>
		) {
			if (payloads.isNotEmpty()) {
				payloads.forEach {
					when (it) {
						is SelectPayload -> holder.setSelected(it.value)
					}
				}
			}

			// The superclass forwards to the full bind, which redraws the title and check state
			// from selectedIds after the payloads are applied.
			super.onBindViewHolder(holder, position, payloads)
		}

		override fun onCreateViewHolder(
			parent: ViewGroup,
			viewType: Int
		) = OptionHolder(
			LayoutInflater.from(parent.context).inflate(
				if (viewType == TypeMultiple) R.layout.item_dropdown_checkbox
				else R.layout.item_dropdown_radio,
				parent, false
			)
		) {
			// bindingAdapterPosition is relative to this adapter, not the ConcatAdapter, so the
			// title row ahead of it does not shift the index.
			val pos = it.bindingAdapterPosition
			if (pos != RecyclerView.NO_POSITION) {
				val item = getItem(pos)
				setSelected(item.id, !selectedIds.contains(item.id))
			}
		}

		class OptionHolder(view: View, private val onClick: (OptionHolder) -> Unit) :
			RecyclerView.ViewHolder(view) {
			private val titleView = itemView.findViewById<TextView>(R.id.item)

			init {
				itemView.setOnClickListener {
					onClick(this)
				}
			}

			fun bind(item: Option) {
				titleView.text = item.name
			}

			/**
			 * Has an effect only when the item's text view is Checkable; otherwise the state is
			 * not shown.
			 */
			fun setSelected(value: Boolean) {
				(titleView as? Checkable)?.isChecked = value
			}
		}

		class SelectPayload(val value: Boolean)
	}

	class Option(
		val id: Int,
		val name: String
	)

	override fun create(context: Context): android.app.Dialog {
		val inflater = LayoutInflater.from(context)
		val dialogView =
			inflater.inflate(R.layout.dialog_task_field_drop_down, null) as ViewGroup;

		val toolbar: Toolbar = dialogView.findViewById(R.id.toolbar)
		val emptyView = dialogView.findViewById<EmptyFrameView>(R.id.empty_view)
		val list = dialogView.findViewById<RecyclerView>(R.id.list)
		val submit = dialogView.findViewById<ElberexButtonView>(R.id.submit)

		val titleAdapter = OneViewAdapter()
		/**
		 * Called on every selection change, including the initial setSelected below, so the submit
		 * button is hidden whenever nothing is selected.
		 */
		val optionAdapter = OptionAdapter {
			if (it.isNotEmpty()) {
				submit.isVisible = true
			} else {
				submit.isGone = true
			}
		}

		list.adapter = ConcatAdapter(titleAdapter, optionAdapter)
		list.layoutManager = LinearLayoutManager(context)

		val titleView =
			inflater.inflate(R.layout.item_dialog_question_title, null)

		val question: ExpandableTextView = titleView.findViewById(R.id.question)
		val button = question.findViewById<TextView>(R.id.expand_button)
		question.text = title
		question.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
			override fun onExpand(textView: TextView, isExpand: Boolean) {
				button.text = if (isExpand) context.getString(R.string.common_roll_up_button)
				else context.getString(R.string.common_review_read_full_button)
			}
		})

		titleAdapter.setView(titleView)

		emptyView.setState(EmptyFrameView.State.Search)
		optionAdapter.setMultiple(multiple)
		/**
		 * Runs before setItems, so no rows are notified yet; the ids are stored and applied when
		 * the rows bind.
		 */
		optionAdapter.setSelected(selectedIds)
		optionAdapter.addOnChangeListener {
			when (it) {
				0 -> emptyView.isVisible = true
				else -> emptyView.isGone = true
			}
		}

		toolbar.inflateMenu(R.menu.menu_search)
		optionAdapter.setItems(this@FieldDropDownDialog.options)

		val searchItem = toolbar.menu.findItem(R.id.search)
		val searchAction = searchItem.actionView as CustomSearchView

		searchAction.setOnQueryTextListener(object : DebouncedQueryTextListener() {
			override fun onQueryDebounce(query: String) {
				// Filters the full constructor list on each query by a case-insensitive substring
				// match. An empty query matches every option and brings back the title row.
				optionAdapter.setItems(this@FieldDropDownDialog.options.filter {
					it.name.contains(query, ignoreCase = true)
				})
				if (query.isNotEmpty()) {
					titleAdapter.setView(null)
				} else {
					titleAdapter.setView(titleView)
				}
			}
		})

		return BaseBottomSheetDialog.Builder(context)
			.view(dialogView)
			.closable(true)
			.fullscreen(true)
			.dialog {
				bindDialog(toolbar, submit, optionAdapter, this@FieldDropDownDialog, this)
			}
			.behavior {
				isDraggable = false
			}
			.build()
	}

	private fun bindDialog(
		toolbar: Toolbar,
		submit: ElberexButtonView,
		optionAdapter: OptionAdapter,
		dialog: FieldDropDownDialog,
		bottomSheetDialog: android.app.Dialog
	) {
		toolbar.setNavigationOnClickListener {
			bottomSheetDialog.dismiss()
		}

		submit.setOnClickListener {
			val ids = optionAdapter.getSelectedIds()
			// Options come back in the order of the constructor list, not the order in which they
			// were picked.
			val options = dialog.options.filter { ids.contains(it.id) }
			dialog.onSelect(options)
			bottomSheetDialog.dismiss()
		}
	}
}
