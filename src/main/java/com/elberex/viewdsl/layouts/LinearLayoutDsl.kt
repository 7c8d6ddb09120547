/*
 * A LinearLayout group whose id and orientation are given at construction; the orientation is
 * applied at build.
 */
package com.elberex.viewdsl.layouts

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IdRes

class LinearLayoutDsl(@IdRes id: Int, private val orientation: Int) : ViewGroupDsl() {

    init {
        // this.id is needed here because the parameter id shadows the property.
        this.id = id
    }

    override fun build(parent: ViewGroup): View = LinearLayout(parent.context).also {
        it.orientation = orientation
    }
}
