/*
 * Shows one locale in a list as a checkable text row, with the theme's single-choice indicator
 * drawn at the end of the text. Row clicks are forwarded to the listener given at construction.
 */
package com.elberex.profile.screens.profile_settings.locale

import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.profile.R_2

class ButtonHolder(
    view: View,
    listener: (ButtonHolder) -> Unit
) : RecyclerView.ViewHolder(view) {
    private val textView: CheckedTextView = view.findViewById(R_2.id.title)

    init {
        // Reads the theme's single-choice indicator; the array is recycled right after the
        // drawable is taken.
        val typedArray: TypedArray = view.context.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.listChoiceIndicatorSingle
            )
        )
        val checkMarkDrawable: Drawable? = typedArray.getDrawable(0)
        typedArray.recycle()

        // The end slot follows layout direction, so the indicator sits on the right in
        // left-to-right layouts.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, checkMarkDrawable, null)
        // Passes the holder itself, so the listener decides which row was clicked.
        itemView.setOnClickListener { listener.invoke(this) }
    }

    fun bind(item: LocaleItem) {
        textView.text = item.locale.displayName
        textView.isChecked = item.selected
    }
}
