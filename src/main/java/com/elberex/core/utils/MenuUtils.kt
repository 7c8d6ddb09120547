package com.elberex.core.utils

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import androidx.core.content.ContextCompat
import com.elberex.core.R_2

/**
 * Menu helpers.
 */
object MenuUtils {

    /** Gives every item title of [menu] (and of its sub-menus) the app's headline text colour. */
    fun customizeMenuItemsColor(menu: Menu?, context: Context) {
        menu ?: return
        val color = ContextCompat.getColor(context, R_2.color.headline_text)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.title?.let { title ->
                item.title = SpannableString(title.toString()).apply {
                    setSpan(ForegroundColorSpan(color), 0, length, 0)
                }
            }
            item.subMenu?.let { customizeMenuItemsColor(it, context) }
        }
    }
}
