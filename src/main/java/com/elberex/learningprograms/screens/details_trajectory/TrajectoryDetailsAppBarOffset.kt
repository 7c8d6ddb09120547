package com.elberex.learningprograms.screens.details_trajectory

import android.view.MenuItem
import android.view.View
import com.elberex.core.view.ElberexToolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min

/**
 * The collapsing header of a track: progress goes from 0 (expanded) to 1 (collapsed, measured over
 * the scroll range less [startOffset]); the toolbar fades in, the title slides by [titleOffset],
 * the collapsed/expanded views swap and [menuItemShow] shows (and [menuItemHide] hides) once
 * collapsed. An unchanged progress is skipped.
 */
internal fun onAppBarOffsetChanged(
    startOffset: Int,
    progress: Ref.FloatRef,
    toolbar: ElberexToolbar,
    titleView: View,
    titleOffset: Int,
    collapsedView: View,
    expandedView: View,
    actionView: View,
    menuItemShow: MenuItem,
    menuItemHide: MenuItem,
    appBarLayout: AppBarLayout?,
    offset: Int
) {
    val range = (appBarLayout?.totalScrollRange ?: 0) - startOffset
    val value = if (range > 0) min(1F, abs(offset).toFloat() / range) else 0F
    if (progress.element == value) return
    progress.element = value
    toolbar.alpha = min(1F, value * 2F)
    titleView.translationX = titleOffset * value
    actionView.alpha = 1F - value
    val collapsed = value >= 1F
    collapsedView.visibility = if (collapsed) View.VISIBLE else View.GONE
    expandedView.visibility = if (collapsed) View.GONE else View.VISIBLE
    menuItemShow.isVisible = collapsed
    menuItemHide.isVisible = !collapsed
}
