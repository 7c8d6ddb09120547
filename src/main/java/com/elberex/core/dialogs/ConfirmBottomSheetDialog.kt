/*
 * Builds a full-screen dialog with a transparent window that hosts a bottom sheet. The sheet can
 * show a title, a description, a list of toggle buttons and a confirm control. The Builder records
 * settings through chained calls, and build() reads them all at once, so every setter must run
 * before build() or show(). On confirm, the buttons that DialogButtonToggleAdapter reports as
 * selected go to the dialog listener and the dialog closes. The cancelable flag decides whether
 * the close icon, taps on the root and swipe-to-hide can also close it.
 */
package com.elberex.core.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.dialogs.adapter.DialogButtonToggleAdapter
import com.elberex.core.view.ElberexToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ConfirmBottomSheetDialog private constructor() {

    class Builder(private val context: Context) {

        private var title: String? = null
        private var description: String? = null

        private val buttons = mutableListOf<DialogButtonToggleAdapter.Button>()
        /**
         * Passed to the adapter unchanged. multiselect() and single() overwrite each other, so the
         * last one called wins, and the default is true.
         */
        private var multiselect: Boolean = true

        private var buttonListener: ((DialogButtonToggleAdapter.Button, Int)->Unit)? = null
        private var dialogListener: ((List<DialogButtonToggleAdapter.Button>)->Unit)? = null
        private var cancelable: Boolean = true


        fun title(text: String) = apply {
            title = text
        }

        fun description(text: String) = apply {
            description = text
        }

        fun button(name: CharSequence, selected: Boolean = false, payload: Any? = null) = apply {
            // The current list size becomes the button's first constructor argument, so buttons
            // get 0, 1, 2 in the order they are added.
            buttons.add(DialogButtonToggleAdapter.Button(buttons.size, name, selected, payload))
        }

        fun multiselect() = apply {
            multiselect = true
        }

        fun single() = apply {
            multiselect = false
        }

        fun itemListener(listener: (DialogButtonToggleAdapter.Button, Int) -> Unit) = apply {
            buttonListener = listener
        }

        fun dialogListener(listener: (List<DialogButtonToggleAdapter.Button>) -> Unit) = apply {
            dialogListener = listener
        }

        fun cancelable(enabled: Boolean) = apply {
            this.cancelable = enabled
        }

        fun build(): Dialog {
            val dialog = Dialog(context, R.style.BaseAlertDialog)

            val root = View.inflate(context, R.layout.dialog_bottom_sheet, null)
            dialog.setContentView(root)

            dialog.setCancelable(cancelable)

            val adapter = DialogButtonToggleAdapter(buttons, multiselect, buttonListener)
            root.findViewById<RecyclerView>(R.id.dialog_list).also {
                it.adapter = adapter
                it.layoutManager = LinearLayoutManager(context)
            }

            root.findViewById<View>(R.id.dialog_confirm).also {
                it.setOnClickListener {
                    // The selection is read at click time, so it includes every toggle made while
                    // the dialog was open. The dialog is dismissed even when no listener was set.
                    dialogListener?.invoke(adapter.getSelectedItems())
                    dialog.dismiss()
                }
            }

            root.findViewById<TextView>(R.id.dialog_title).also {
                // The title view is hidden both when title() was never called and when it was
                // given an empty string.
                if (title.isNullOrEmpty()) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    it.text = title
                }
            }

            // If no view with this id is found, the whole block is skipped.
            root.findViewById<TextView>(R.id.dialog_description)?.also {
                if (description.isNullOrEmpty()) {
                    it.visibility = View.GONE
                } else {
                    it.visibility = View.VISIBLE
                    it.text = description
                }
            }

            // The root tap-to-dismiss listener is registered inside this block. It therefore
            // exists only when the toolbar view is found and the dialog is cancelable.
            root.findViewById<ElberexToolbar>(R.id.dialog_toolbar)?.apply {
                if (cancelable) {
                    root.setOnClickListener {
                        dialog.dismiss()
                    }
                    setNavigationOnClickListener {
                        dialog.dismiss()
                    }
                    navigationIcon = ContextCompat.getDrawable(this@Builder.context, R.drawable.ic_close)
                    visibility = View.VISIBLE
                } else {
                    navigationIcon = null
                    visibility = View.GONE
                }
            }

            dialog.window?.also {
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.setBackgroundDrawableResource(android.R.color.transparent)
            }

            val bottomSheetBehavior = BottomSheetBehavior.from(root.findViewById(R.id.dialog_bottom_sheet))
            // When the dialog is not cancelable, dragging cannot reach STATE_HIDDEN, so the swipe
            // callback below cannot close it.
            bottomSheetBehavior.isHideable = cancelable
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // Collapsed with a zero peek keeps the sheet down until the show listener runs, when
            // root has a measured height.
            bottomSheetBehavior.setPeekHeight(0, false)
            // Closes the dialog once the sheet is swiped away
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dialog.dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
            })

            dialog.setOnShowListener {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                // Runs once the dialog is shown and laid out. A 1600 px root gives an animated
                // peek of 800 px and opens the sheet half way.
                bottomSheetBehavior.setPeekHeight((root.height / 2f).toInt(), true)
            }

            return dialog
        }

        fun show() {
            // Each call builds a new Dialog from the builder's current state.
            build().show()
        }
    }
}
