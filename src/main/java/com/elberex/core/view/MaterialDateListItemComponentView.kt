/*
 * Extends the list item with a date line by supplying a layout that holds a date view; setDate
 * fills that view and hides it when there is no date.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import com.elberex.core.R_2

class MaterialDateListItemComponentView : MaterialListItemComponentView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Looked up by findViewById on first use, so it finds the date view only once the viewLayoutId
     * layout is in the hierarchy.
     */
    private val dateTextView by lazy { findViewById<TextView>(R_2.id.date) }


    @get:LayoutRes
    override val viewLayoutId get() = R_2.layout.material_list_item_with_date

    /**
     * A null date hides the view, while an empty string keeps it visible but blank.
     */
    fun setDate(date: String?) {
        dateTextView.text = date
        if (date != null) {
            dateTextView.isVisible = true
        } else {
            dateTextView.isVisible = false
        }
    }
}
