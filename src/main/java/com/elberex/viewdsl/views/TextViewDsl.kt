package com.elberex.viewdsl.views

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.elberex.viewdsl.R

/**
 * A text line; maxLines of zero or less means no limit, otherwise the end is ellipsized.
 */
open class TextViewDsl(private val text: String?, private val maxLines: Int) : ViewDsl() {

    @StyleRes
    var style: Int = 0

    init {
        id = R.id.text
    }

    /** The view this line is made of. */
    protected open fun textView(context: Context): TextView = TextView(context)

    override fun build(parent: ViewGroup): View = textView(parent.context).also { view ->
        if (style != 0) TextViewCompat.setTextAppearance(view, style)
        if (maxLines > 0) {
            view.maxLines = maxLines
            view.ellipsize = TextUtils.TruncateAt.END
        }
        view.text = text
    }
}
