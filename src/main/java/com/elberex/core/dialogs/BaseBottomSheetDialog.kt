/*
 * Builds a plain Dialog that hosts a caller's view inside a bottom sheet container driven by
 * BottomSheetBehavior. The Builder's setters only record options, and build() inflates the layout
 * and applies them in one pass. build() also registers a callback so that hiding the sheet
 * dismisses the dialog. The closable flag controls back-button cancel, swipe-to-hide and
 * tap-to-hide together.
 */
package com.elberex.core.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.elberex.core.R_2
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BaseBottomSheetDialog {

    class Builder(
        private val context: Context
    ) {

        private var view: View? = null
        private var dialogBlock: (Dialog.() -> Unit)? = null
        /**
         * Runs after the defaults set in build(), so it can override isHideable, skipCollapsed or
         * the initial state.
         */
        private var behaviorBlock:
                    (BottomSheetBehavior<View>.() -> Unit)? = null

        private var closable: Boolean = true
        private var fullScreen: Boolean = false

        fun dialog(block: (Dialog.() -> Unit)): Builder {
            dialogBlock = block
            return this
        }

        fun behavior(block: BottomSheetBehavior<View>.() -> Unit): Builder {
            behaviorBlock = block
            return this
        }

        fun view(view: View): Builder {
            this.view = view
            return this
        }

        fun closable(closable: Boolean): Builder {
            this.closable = closable
            return this
        }

        fun fullscreen(fullScreen: Boolean): Builder {
            this.fullScreen = fullScreen
            return this
        }

        fun build(): Dialog {
            @SuppressLint("InflateParams")
            val dialog = Dialog(context, R_2.style.BaseAlertDialog)
            val sheetLayout = View.inflate(context, R_2.layout.dialog_bottom_sheet_base, null)

            sheetLayout
                .findViewById<ViewGroup>(R_2.id.dialog_container)
                ?.also { dialogContainer ->
                    view?.let(dialogContainer::addView)
                    // Fullscreen stretches the container to its parent's height; otherwise the
                    // sheet is only as tall as the view it holds.
                    dialogContainer.layoutParams.height = if (fullScreen)
                        ViewGroup.LayoutParams.MATCH_PARENT
                    else
                        ViewGroup.LayoutParams.WRAP_CONTENT
                }

            dialog.setContentView(sheetLayout)
            // The window fills the screen and has a transparent background, so the inflated sheet
            // layout defines what is visible. Taps around the container then land on sheetLayout.
            dialog.window?.also {
                it.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                it.setBackgroundDrawableResource(android.R.color.transparent)
            }

            dialog.setCancelable(closable)

            // Runs after setCancelable and before the behavior is configured, so the caller can
            // still change cancelability or other dialog settings.
            dialogBlock?.invoke(dialog)
            val behavior = BottomSheetBehavior
                .from(sheetLayout.findViewById(R_2.id.dialog_container))
                .apply {
                    isHideable = closable
                    // Skipping the collapsed state means a swipe down goes straight from expanded
                    // to hidden, which the callback turns into a dismiss.
                    skipCollapsed = true
                    state = BottomSheetBehavior.STATE_EXPANDED
                    addBottomSheetCallback(BaseBottomSheetDialogBuildCallback(dialog))
                    behaviorBlock?.invoke(this)
                }

            // A click that reaches sheetLayout's listener animates the sheet to hidden rather than
            // dismissing at once; the callback dismisses the dialog when STATE_HIDDEN is reached.
            if (closable) {
                sheetLayout.setOnClickListener {
                    behavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            }
            return dialog
        }

    }
}
