package com.elberex.core.screens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elberex.core.R_2
import com.elberex.core.toPx
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.tabs.TabLayout

/**
 * A screen whose content is a row of pages, each one a whole screen, with tabs named after the
 * pages' titles. The presenter hands it the page screens ([setScreens]); the layout holds a
 * ViewPager @id/pager and, optionally, a TabLayout @id/tabs.
 */
abstract class InfinityPagerView<P> : AndroidView<P>() {

    /** The pages of the pager. */
    class ScreenPagerAdapter : PagerAdapter() {

        val items: MutableList<Screen<*, *, *, *, *>> = mutableListOf()

        /** The page shown before the current page change finished. */
        var currentItem: Screen<*, *, *, *, *>? = null
            internal set

        override fun getCount(): Int = items.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as? Screen<*, *, *, *, *>)?.view?.root === view

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val screen = items[position]
            val view = screen.view
            if (!view.isConstructed) {
                view.initAndroidView(container, null, view.activity ?: (container.context as? android.app.Activity))
            }
            if (!screen.isCreated) screen.created()
            (view.root.parent as? ViewGroup)?.removeView(view.root)
            container.addView(view.root)
            return screen
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            (obj as? Screen<*, *, *, *, *>)?.view?.root?.let { container.removeView(it) }
        }

        override fun getItemPosition(obj: Any): Int =
            items.indexOf(obj).takeIf { it >= 0 } ?: POSITION_NONE

        override fun getPageTitle(position: Int): CharSequence? = items.getOrNull(position)?.view?.title
    }

    val pagerAdapter = ScreenPagerAdapter()

    val pagerView: ViewPager by lazy { root.findViewById<ViewPager>(R_2.id.pager) }

    private val tabs: TabLayout? by lazy { root.findViewById<TabLayout>(R_2.id.tabs) }

    override fun bindView(view: View) {
        pagerView.adapter = pagerAdapter
        tabs?.setupWithViewPager(pagerView)
        pagerView.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                this@InfinityPagerView.onPageSelected(position)
                pagerAdapter.currentItem = pagerAdapter.items.getOrNull(position)
            }
        })
    }

    /** Shows these screens as the pages, from the first. */
    open fun setScreens(screens: List<Screen<*, *, *, *, *>>) {
        // The pages are built first: the tabs ask each page for its title, which may read its context.
        screens.forEach {
            if (!it.view.isConstructed) it.view.initAndroidView(pagerView, null, activity)
            if (!it.isCreated) it.created()
        }
        pagerAdapter.items.clear()
        pagerAdapter.items.addAll(screens)
        pagerAdapter.currentItem = screens.firstOrNull()
        pagerAdapter.notifyDataSetChanged()
        updateToolbar()
    }

    /**
     * Marks the tab of page [position] as holding something new (1) or not (0): a dot at the end of
     * its title, or a transparent one, so every tab keeps the same size.
     */
    fun changeIsNew(position: Int, isNew: Int) {
        val tabView = tabs?.getTabAt(position)?.view ?: return
        val title = (0 until tabView.childCount).map { tabView.getChildAt(it) }.firstOrNull { it is TextView } as? TextView
        val marker = AppCompatResources.getDrawable(context, if (isNew == 1) R_2.drawable.point else R_2.drawable.transparent_point)
        title?.compoundDrawablePadding = context.toPx(4f)
        title?.setCompoundDrawablesWithIntrinsicBounds(null, null, marker, null)
    }

    /** Turns to page [position]. */
    fun scrollTo(position: Int) {
        if (position in 0 until pagerAdapter.count) pagerView.setCurrentItem(position, false)
    }

    /** Shows the page on top when it isn't shown yet: the pager tells its pages only of later turns. */
    fun showCurrentPage() {
        pagerAdapter.items.getOrNull(pagerView.currentItem)?.takeIf { !it.isVisible }?.let {
            if (!it.isCreated) it.created()
            it.showed()
        }
    }

    /** A page was turned to; the screens of the pages learn which one is on top. */
    open fun onPageSelected(position: Int) {
        pagerAdapter.items.forEachIndexed { index, screen ->
            if (index == position) screen.showed() else if (screen.isVisible) screen.hided()
        }
        updateToolbar()
    }

    /** Puts the current page's menu and title in the toolbar. */
    abstract fun updateToolbar()
}
