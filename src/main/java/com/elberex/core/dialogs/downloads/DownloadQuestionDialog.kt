/*
 * Builds the bottom sheet that the download dialogs share. Each button's action is stored under
 * the button's id. A tap runs that action and then closes the sheet, using a callback that is set
 * once the dialog is built.
 */
package com.elberex.core.dialogs.downloads

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.dialogs.adapter.DialogButtonAdapter
import com.elberex.core.gone
import com.elberex.core.visible

/**
 * Builds the question sheet shared by the download dialogs: a title, an optional subtitle and a
 * list of buttons; a tap runs the button's action and closes the sheet.
 */
internal fun downloadQuestionDialog(
    context: Context,
    title: String,
    subtitle: String?,
    buttons: List<Pair<DialogButtonAdapter.Button, () -> Unit>>
): android.app.Dialog {
    var dismissDialog: (() -> Unit)? = null
    // Keyed by button id, so if two buttons share an id, both run the action of the later one.
    val actions = buttons.associate { it.first.id to it.second }
    val adapter = DialogButtonAdapter(buttons.map { it.first }) { button, _ ->
        actions[button.id]?.invoke()
        // The action runs first, then the sheet closes.
        dismissDialog?.invoke()
    }
    val view = LayoutInflater.from(context).inflate(R_2.layout.dialog_bottom_sheet_question, null)
    view.findViewById<TextView>(R_2.id.title).text = title
    view.findViewById<TextView>(R_2.id.subtitle).apply {
        // A null or empty subtitle hides the subtitle line instead of showing a blank one.
        if (subtitle.isNullOrEmpty()) gone() else {
            text = subtitle
            visible()
        }
    }
    view.findViewById<RecyclerView>(R_2.id.list).apply {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
    }
    val dialog = BaseBottomSheetDialog.Builder(context).apply {
        view(view)
        closable(true)
    }.build()
    // Set only after build(), so taps can reach the finished dialog.
    dismissDialog = { dialog.dismiss() }
    return dialog
}

internal fun positive(id: Int, title: String) = DialogButtonAdapter.Button(id, title, DialogButtonAdapter.Button.Type.Positive)

internal fun negative(id: Int, title: String) = DialogButtonAdapter.Button(id, title, DialogButtonAdapter.Button.Type.Negative)
