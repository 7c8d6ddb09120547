/*
 * Shows a bottom-sheet action menu for one favorite, titled with the entity's type and name, with
 * a button for each breadcrumb and a final remove button. create builds the buttons from the
 * crumbs and makes a button tap dismiss the dialog. The choice is then reported from the dismiss
 * listener, so both a tap and a cancel end in the same path. Only a tap records a selected id, so
 * confirm runs after a tap and never after a plain cancel.
 */
package com.elberex.profile.screens.favorites

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.R_2
import com.elberex.core.dialogs.CustomBottomSheetDialog
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.string

class FavoriteActionDialog(
    private val entityTitle: String,
    private val entityType: String,
    private val breadcrumbs: List<Crumb>,
    private val confirm: (selectedCrumb: Crumb) -> Unit
) : Dialog() {

    companion object {
        const val titleString = "%s \"%s\""
    }

    /**
     * Each crumb carries the button id reported back on tap and an order; buttons are listed from
     * highest to lowest order.
     */
    sealed class Crumb(val id: Int, val title: String, val order: Int) {
        class Open(id: Int, title: String, order: Int) : Crumb(id, title, order)
        // Lowest possible order so the remove button ends up last after sorting
        class Remove : Crumb(-1, "", Int.MIN_VALUE)
    }

    override fun create(context: Context): android.app.Dialog {
        // Stays null until a button is tapped; a back press or outside tap dismisses with null,
        // which matches no Int crumb id, so confirm is skipped.
        var selectedId: Int? = null
        // Nullable var because the adapter's click handler is created before the dialog exists; it
        // is filled in only after build returns.
        var onSelect: (() -> Unit)? = null
        // Despite its name this list is not sorted: it holds the breadcrumbs in their given order
        // with the remove entry appended. Only the button list below is sorted, and the dismiss
        // lookup searches this unsorted list.
        val sortedCrumbs = breadcrumbs + Crumb.Remove()
        val dialogBuilder = CustomBottomSheetDialog.Builder(context)
        val adapter = DialogButtonAdapter(
            sortedCrumbs.sortedByDescending { it.order }.map { crumb ->
                val buttonTitle = when (crumb) {
                    is Crumb.Open -> getToEntityString(context, crumb.title)
                    is Crumb.Remove -> context.getString(R_2.string.common_remove_from_favorites_button)
                }
                val buttonStyle = when (crumb) {
                    is Crumb.Open -> DialogButtonAdapter.Button.Type.Positive
                    is Crumb.Remove -> DialogButtonAdapter.Button.Type.Negative
                }
                DialogButtonAdapter.Button(crumb.id, buttonTitle, buttonStyle)
            }
        ) { button, _ ->
            selectedId = button.id
            onSelect?.invoke()
        }
        val view =
            LayoutInflater.from(context).inflate(R_2.layout.dialog_bottom_sheet_small_title, null)
        val dialogTitle = view.findViewById<TextView>(R_2.id.dialog_title)
        val list = view.findViewById<RecyclerView>(R_2.id.list)
        dialogTitle.text = getTitleString(context, entityTitle, entityType)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        dialogBuilder.view(view)
        dialogBuilder.closable(false)
        dialogBuilder.cancelable(true)
        val dialog = dialogBuilder.build()
        onSelect = {
            dialog.dismiss()
        }
        // The chosen crumb is confirmed only once the dialog has been dismissed
        dialog.setOnDismissListener {
            sortedCrumbs.firstOrNull { crumb -> crumb.id == selectedId }?.let { crumb ->
                confirm(crumb)
            }
        }
        return dialog
    }

    private fun getTitleString(context: Context, name: String, type: String): String {
        val typeName = when (type) {
            "task" -> context.string(R_2.string.common_task_text)
            "trajectory" -> context.string(R_2.string.common_trajectories_default_text)
            "learning_programs" -> context.string(R_2.string.common_journey_text)
            "interviews" -> context.string(R_2.string.common_survey_text)
            "gift" -> context.string(R_2.string.common_gift_text)
            "discover" -> context.string(R_2.string.common_video_text)
            "info_material" -> context.string(R_2.string.info_screen_title_text)
            "competency" -> context.string(R_2.string.common_test_text)
            "team" -> context.string(R_2.string.common_colleague_text)
            "events" -> context.string(R_2.string.common_event_title_text)
            "info" -> context.string(R_2.string.info_screen_title_text)
            "tests" -> context.string(R_2.string.common_test_text)
            else -> ""
        }
        // Yields the type name, a space and the quoted name. For example, type "task" and name
        // Report give the task label followed by "Report", while an unmapped type leaves only a
        // leading space before the quotes.
        return String.format(titleString, typeName, name)
    }

    private fun getToEntityString(context: Context, name: String): String {
        // The resource string is expected to contain one %s placeholder, which receives the crumb
        // title.
        return String.format(
            context.string(R_2.string.common_go_to_material_s_button),
            name
        )
    }
}
