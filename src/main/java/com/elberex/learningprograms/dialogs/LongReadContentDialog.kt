/*
 * Builds a bottom sheet with one row per page, in list order. The dialog is built before the rows
 * so that each row's click can call onPageClick and then dismiss it. Each row is marked by
 * comparing its order with selectedPage and enabled by comparing it with the first unread page.
 */
package com.elberex.learningprograms.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.model.LongReadPageModel

/**
 * The contents of a long read: its pages in order, the current one marked. A page can be picked
 * when skipping is allowed, or when it is read already or is the first one not read yet.
 */
class LongReadContentDialog(
    private val title: String,
    private val pages: List<LongReadPageModel>,
    private val canSkip: Boolean,
    private val selectedPage: Int,
    private val onPageClick: (LongReadPageModel) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_longread_content, null)
        view.findViewById<TextView>(R_2.id.title).text = title
        val list = view.findViewById<LinearLayout>(R_2.id.list)
        // The index of the first page with progress below 1, or pages.size when all are read.
        // Example: progresses 1, 1, 0.3, 0 give 2.
        val firstUnread = pages.indexOfFirst { it.progress < 1f }.let { if (it < 0) pages.size else it }
        val dialog = BaseBottomSheetDialog.Builder(context)
            .view(view)
            .build()
        pages.forEach { page ->
            val row = LayoutInflater.from(context).inflate(R_2.layout.item_longread_content_page, list, false)
            row.findViewById<TextView>(R_2.id.title).text = page.title.orEmpty()
            row.findViewById<View>(R_2.id.selected).visibility =
                if (page.order == selectedPage) View.VISIBLE else View.INVISIBLE
            // Compares order with a list index, so it relies on serialNumber matching the page's
            // position; in the example pages 0 to 2 are available and page 3 is not.
            val available = canSkip || page.order <= firstUnread
            row.isEnabled = available
            row.alpha = if (available) 1f else 0.5f
            // Unavailable rows stay disabled and half transparent, with no click listener.
            if (available) {
                row.setOnClickListener {
                    onPageClick(page)
                    dialog.dismiss()
                }
            }
            list.addView(row)
        }
        return dialog
    }
}
