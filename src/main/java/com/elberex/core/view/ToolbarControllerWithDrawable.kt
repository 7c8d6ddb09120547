/*
 * A toolbar controller that draws its back and close icons in the navBarElement colour. It can
 * also replace the home-as-up indicator with a menu icon rendered from a layout, with a badge
 * showing when there are new items.
 */
package com.elberex.core.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.elberex.core.R_2
import com.elberex.core.gone
import com.elberex.core.utils.ViewUtils
import com.elberex.core.visible
import com.elberex.screens.android.view.ToolbarController

@SuppressLint("InflateParams")
class ToolbarControllerWithDrawable : ToolbarController() {

    override fun setBackIconToBackArrow() {
        setIconAutoTint(R_2.drawable.ic_arrow_back)
    }

    override fun setBackIconToClose() {
        setIconAutoTint(R_2.drawable.ic_close)
    }

    override fun getDrawable(res: Int): Drawable {
        val drawable = super.getDrawable(res)
        // Every drawable fetched through this method gets tinted. SRC_ATOP paints the colour only
        // over the drawable's non-transparent pixels, which keeps the shape.
        drawable.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R_2.color.navBarElement),
                PorterDuff.Mode.SRC_ATOP
        )
        return drawable
    }

    /**
     * Read from the action bar's themed context, so it works only when actionBar is available.
     */
    private val context: Context
        get() = actionBar.themedContext

    fun setBackIconToMenu(existAnyIsNew: Boolean) {
        // The menu icon is built inside the stored lambda, so the inflation and bitmap conversion
        // happen when that lambda runs.
        applyActionBarFunction = {
            val menu = View.inflate(context, R_2.layout.view_menu, null)
            val isNew = menu.findViewById<AppCompatImageView>(R_2.id.is_new)
            if (existAnyIsNew) {
                isNew.visible()
            } else {
                isNew.gone()
            }
            val drawable = ViewUtils.convertLayoutToImage(context, menu)
            actionBar.setHomeAsUpIndicator(drawable)
        }
        // Runs the newly stored action bar function.
        applyChanges()
    }
}
