package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView

/**
 * The search action view of the app's menus: it takes the whole toolbar width when expanded.
 */
class CustomSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.searchViewStyle
) : SearchView(context, attrs, defStyleAttr) {

    init {
        maxWidth = Int.MAX_VALUE
    }
}
