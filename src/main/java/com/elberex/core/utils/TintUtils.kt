/*
 * Tints drawables with a colour resource; the id-based overload loads the drawable and delegates
 * to the drawable-based one.
 */
package com.elberex.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints drawables with a colour resource.
 */
object TintUtils {

    /**
     * Gives null when ContextCompat.getDrawable gives null for the id.
     */
    fun setDrawableTint(context: Context, @DrawableRes id: Int, @ColorRes colorId: Int): Drawable? =
        ContextCompat.getDrawable(context, id)?.let { setDrawableTint(context, it, colorId) }

    fun setDrawableTint(context: Context, drawable: Drawable, @ColorRes colorId: Int): Drawable {
        // mutate() keeps the tint from spreading to other drawables that share the same constant
        // state. Callers must use the returned wrapped drawable, not the original.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorId))
        return wrapped
    }
}
