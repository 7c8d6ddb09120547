/*
 * Describes the rating menu entry: for a given menu resource id it supplies the drawer icon and
 * reads the default title from string resources.
 */
package com.elberex.rating

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import com.elberex.core.module.ElberexModuleDescription

internal class RatingModuleDescription(@MenuRes id: Int) : ElberexModuleDescription(id) {
    @DrawableRes
    override fun getDrawable() = R.drawable.ic_drawer_rating

    override fun getDefaultTitle(context: Context): String =
        context.getString(R.string.achievements_section_name_label)
}
