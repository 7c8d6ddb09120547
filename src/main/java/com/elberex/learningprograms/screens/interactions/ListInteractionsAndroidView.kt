/*
 * Shows a material's interactions as a list inside a bottom sheet. The presenter loads the items
 * and passes them to setData, which fills the adapter and expands the sheet. Taps on list items go
 * back to the presenter through the adapter's click listener. The presenter then either opens
 * another screen or calls showInteractionIsLockedDialog.
 */
package com.elberex.learningprograms.screens.interactions

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.string
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.view.adapters.materials.LearningProgramMaterialsAdapter
import com.elberex.learning_programs.R_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ListInteractionsAndroidView: BottomSheetView<ListInteractionsPresenter>() {
    override fun getTitleBottomSheet(): String =
        context.string(R_2.string.lj_materials_to_video_button)

    /**
     * Looked up lazily from root, so the first access has to come after the root view exists;
     * bindView is where that first access happens.
     */
    private val list by lazy {
        root.findViewById<RecyclerView>(R_2.id.list)
    }

    /**
     * Built along with the view, so clicks can reach it before bindView runs. The listener passes
     * only the item to the presenter and drops the argument.
     */
    private var adapter: LearningProgramMaterialsAdapter =
            LearningProgramMaterialsAdapter(
                object : OnComponentClickListener {
                    override fun onComponentClick(item: ComponentData, argument: String?) {
                        presenter.onComponentClick(item)
                    }
                }
            )

    override fun bindView(view: View) {
        // Enabling nested scrolling lets the bottom sheet's behavior receive the list's scroll
        // events.
        list.setNestedScrollingEnabled(true);
        list.setLayoutManager(LinearLayoutManager(context))
        list.adapter = adapter
    }

    override fun getLayoutId(): Int = R_2.layout.screen_list_interactions

    fun setData(data: List<ComponentData>) {
        // Each call replaces the items rather than appending to them, then opens the sheet fully.
        adapter.setItems(data)
        setStateBottomSheet(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * The dialog's only button closes it, and nothing is reported back to the presenter.
     */
    fun showInteractionIsLockedDialog() {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setMessage(context.getString(R_2.string.learn_course_no_access_complete_previous_part_error_text))
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }
}
