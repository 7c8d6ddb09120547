/*
 * Forwards each AppBarLayout offset change to onAppBarOffsetChanged, along with the views, menu
 * items and offsets captured at construction. The progress FloatRef is passed by reference, so a
 * value stored in it persists between offset changes and is shared with every other holder of that
 * ref.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.view.MenuItem
import android.view.View
import com.elberex.core.view.ElberexToolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.jvm.internal.Ref

internal class TrajectoryDetailsAppBarListener(
    private val startOffset: Int,
    private val progress: Ref.FloatRef,
    private val toolbar: ElberexToolbar,
    private val titleView: View,
    private val titleOffset: Int,
    private val collapsedView: View,
    private val expandedView: View,
    private val actionView: View,
    private val menuItemShow: MenuItem,
    private val menuItemHide: MenuItem
) : AppBarLayout.OnOffsetChangedListener {
    /**
     * i is the listener's vertical offset. It and the nullable appBarLayout are passed on
     * unchanged.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
        onAppBarOffsetChanged(
            startOffset,
            progress,
            toolbar,
            titleView,
            titleOffset,
            collapsedView,
            expandedView,
            actionView,
            menuItemShow,
            menuItemHide,
            appBarLayout,
            i
        )
    }
}
