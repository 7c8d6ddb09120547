/*
 * Builds a full-screen dialog hosting a bottom sheet into which a caller-supplied view is placed,
 * with an optional toolbar title, close icon and confirm button. Builder setters only record
 * flags, and build() inflates the layout and applies them, so all setters must run first.
 * cancelable controls root taps and swipe-to-hide, closable controls the toolbar close icon, and
 * expand chooses whether the sheet opens fully or half way once shown.
 */
package com.elberex.core.dialogs

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.R
import com.elberex.core.view.ElberexToolbar
import com.google.android.material.bottomsheet.BottomSheetBehavior

class CustomBottomSheetDialog private constructor() {

    class Builder(private val context: Context) {

        private var title: String? = null

        private var view: View? = null
        private var expand: Boolean = false

        private var dialogListener: ((Dialog) -> Unit)? = null
        private var confirmText: String? = null
        /**
         * Set only by confirm(). Without that call the confirm button stays hidden, whatever
         * listener was given.
         */
        private var withConfirm: Boolean = false
        private var dismissOnConfirm = true
        private var closable = true
        private var cancelable: Boolean = true
        private var draggable: Boolean = true


        fun title(text: String) = apply {
            title = text
        }

        /**
         * A null text keeps the label from the layout but still enables the button.
         */
        fun confirm(text: String? = null) = apply {
            confirmText = text
            withConfirm = true
        }

        fun dialogListener(listener: (Dialog) -> Unit) = apply {
            dialogListener = listener
        }

        fun dismissOnConfirm(dismiss: Boolean) = apply {
            dismissOnConfirm = dismiss
        }

        fun cancelable(cancelable: Boolean) = apply {
            this.cancelable = cancelable
        }

        fun closable(closable: Boolean) = apply {
            this.closable = closable
        }

        fun view(view: View) = apply {
            this.view = view
        }

        fun expand(value: Boolean) = apply {
            this.expand = value
        }

        fun draggable(draggable: Boolean) = apply {
            this.draggable = draggable
        }

        fun build(): Dialog {
            val dialog = Dialog(context, R.style.BaseAlertDialog)

            val root = View.inflate(context, R.layout.dialog_bottom_sheet_custom, null)
            dialog.setContentView(root)

            dialog.setCancelable(cancelable)

            if (cancelable) {
                // Taps that reach the root, rather than being consumed by a child view, close the
                // dialog.
                root.setOnClickListener {
                    dialog.dismiss()
                }
            }

            root.findViewById<ViewGroup>(R.id.dialog_container)?.let { container ->
                view?.let { container.addView(it) }
            }

            root.findViewById<TextView>(R.id.dialog_confirm)?.also {
                if (withConfirm) {
                    it.visibility = View.VISIBLE

                    confirmText?.let { text ->
                        it.text = text
                    }

                    it.setOnClickListener {
                        // The listener receives the Dialog itself, so it can dismiss it later when
                        // dismissOnConfirm is false.
                        dialogListener?.invoke(dialog)
                        if (dismissOnConfirm) dialog.dismiss()
                    }
                } else {
                    it.visibility = View.GONE
                }
            }

            root.findViewById<ElberexToolbar>(R.id.dialog_toolbar)?.apply {
                val title = this@Builder.title
                // The toolbar is hidden only when there is neither a title nor a close icon. A
                // null title with closable true shows a toolbar holding just the icon.
                if (title == null && closable == false) {
                    visibility = View.GONE
                } else {
                    setTitle(title)
                    if (closable) {
                        setNavigationOnClickListener {
                            dialog.dismiss()
                        }
                        navigationIcon = ContextCompat.getDrawable(this@Builder.context, R.drawable.ic_close)
                    } else {
                        navigationIcon = null
                    }
                    visibility = View.VISIBLE
                }
            }

            dialog.window?.also {
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.setBackgroundDrawableResource(android.R.color.transparent)
            }

            val bottomSheetBehavior = BottomSheetBehavior.from(root.findViewById(R.id.dialog_bottom_sheet))
            // When the dialog is not cancelable, dragging cannot reach STATE_HIDDEN, so the
            // callback below cannot dismiss it.
            bottomSheetBehavior.isHideable = cancelable
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // A zero peek while collapsed keeps the sheet down until the show listener runs, when
            // root has been measured.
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
            // With draggable false the sheet cannot be dragged, so swipe-to-hide is unavailable
            // even when the dialog is cancelable.
            bottomSheetBehavior.isDraggable = draggable


            dialog.setOnShowListener {
                bottomSheetBehavior.also {
                    // For a 1600 px root, expand gives EXPANDED with an 1600 px peek; otherwise
                    // the sheet is HALF_EXPANDED with an 800 px peek. Both peeks are animated.
                    if (expand) {
                        it.state = BottomSheetBehavior.STATE_EXPANDED
                        it.setPeekHeight((root.height * 1f).toInt(), true)
                    } else {
                        it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                        it.setPeekHeight((root.height / 2f).toInt(), true)
                    }
                }
            }

            return dialog
        }

        fun show() {
            build().show()
        }
    }
}
