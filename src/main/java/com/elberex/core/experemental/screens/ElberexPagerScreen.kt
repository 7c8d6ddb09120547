/*
 * Shows child screens as pages of a ViewPager2 with a tab strip, where each page is a FrameLayout
 * into which the adapter's view holder mounts a screen's root view. Tabs are created by assembling
 * screens through `module` and are then added, replaced or removed through `adapter`. Selecting a
 * page refreshes the toolbar and calls `onPageChanged`. Show, hide and pause of this screen are
 * passed on to the current page, and destroy is passed on to all pages. `setTabs`, `showTab`,
 * `currentTab` and `isNewChanged` look up views in `root`, so they need the inflated layout.
 */
package com.elberex.core.experemental.screens

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elberex.core.R
import com.elberex.core.addOnChangeListener
import com.elberex.core.screens.IsNewListener
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.math.min

open class ElberexPagerScreen : ElberexScreen(), IsNewListener {

    interface ToolbarListener {

        fun updateToolbar(toolbar: ElberexToolbar)
    }

    interface PageChangeListener {

        fun onPageShowed()
    }

    class ScreenPagerAdapter :
        RecyclerView.Adapter<ScreenPagerAdapter.ScreenViewHolder>() {

        /**
         * Not a data class, so equality is by identity: `removeScreen` and `indexOf` only match
         * the same instance, not an equal title and screen.
         */
        class TabItem(val title: String, val screen: Screen<*, *, *, *, *>)

        private val mutableItems: MutableList<TabItem> = mutableListOf()

        val items: List<TabItem> get() = mutableItems

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenViewHolder {
            val root = FrameLayout(parent.context).also {
                it.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            return ScreenViewHolder(root)
        }

        override fun onBindViewHolder(holder: ScreenViewHolder, position: Int) {
            mutableItems.getOrNull(position)?.let(holder::bind)
        }

        override fun getItemCount(): Int = mutableItems.size

        /**
         * Notifies a change for the overlap and then an insert or a removal for the rest: old 3
         * and new 5 give changed 0..2 and 2 inserted at 3, while old 5 and new 2 give changed 0..1
         * and 3 removed from 2.
         */
        fun setItems(newItems: List<TabItem>) {
            val diff = newItems.size - mutableItems.size
            val min = min(mutableItems.size, newItems.size)
            mutableItems.clear()
            mutableItems.addAll(newItems)
            notifyItemRangeChanged(0, min)
            if (diff > 0) notifyItemRangeInserted(min, diff)
            else if (diff < 0) notifyItemRangeRemoved(min, -diff)
        }

        fun addScreen(item: TabItem) {
            mutableItems.add(item)
            notifyItemInserted(mutableItems.size - 1)
        }

        fun removeScreen(item: TabItem) {
            val position = mutableItems.indexOf(item)
            if (position != -1) {
                mutableItems.removeAt(position)
                notifyItemRemoved(position)
            }
        }

        fun getItem(position: Int): TabItem? {
            return mutableItems.getOrNull(position)
        }

        /**
         * Matches the exact runtime class, so subclasses do not match, and with duplicates the
         * first one wins.
         */
        fun getItem(screenCls: Class<out Screen<*, *, *, *, *>>): TabItem? {
            return mutableItems.firstOrNull {
                it.screen.javaClass == screenCls
            }
        }

        fun indexOfScreenClass(screenCls: Class<out Screen<*, *, *, *, *>>): Int {
            return mutableItems.indexOfFirst {
                it.screen.javaClass == screenCls
            }
        }

        class ScreenViewHolder(
            val root: ViewGroup
        ) : RecyclerView.ViewHolder(root) {

            // Strong reference to the prev tab screen to call paused and hided callback
            private var prevTab: TabItem? = null

            /**
             * Pauses and hides whichever screen this holder showed last. It builds a screen's view
             * only on its first bind, using the progress view found in the holder's view hierarchy
             * and a context that must be an Activity, or the cast throws.
             */
            fun bind(tab: TabItem) {
                prevTab?.screen?.paused()
                prevTab?.screen?.hided()

                if (!tab.screen.isConstructed) {
                    val progressView = itemView.rootView.findViewById<View>(R.id.progress)
                    tab.screen.view.initAndroidView(root, progressView, itemView.context as Activity)
                    tab.screen.construct()
                    tab.screen.created()
                }

                // A view can have only one parent, so the screen's root is detached from any
                // earlier holder before `addView`, which would otherwise throw.
                root.removeAllViews()
                (tab.screen.view.root.parent as? ViewGroup)?.removeView(tab.screen.view.root)
                root.addView(tab.screen.view.root)

                // Runs on every bind, including rebinds of an already constructed screen.
                tab.screen.showed()
                prevTab = tab
            }
        }
    }

    val adapter = ScreenPagerAdapter()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_pager2, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val viewPager = root.findViewById<ViewPager2>(R.id.pager)
        val tabs = root.findViewById<TabLayout>(R.id.tabs)
        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)

        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {

                // Starts at NO_POSITION so the first selection always goes through, while a
                // repeated callback for the same position is ignored.
                private var currentPosition: Int = RecyclerView.NO_POSITION

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if (currentPosition == position) return

                    currentPosition = position

                    val item = adapter.getItem(position) ?: return

                    updateToolbar(item, toolbar)
                    onPageChanged(item, position)
                }

            }
        )

        // The tab strip appears only once there are at least two pages, and it is gone for zero or
        // one.
        adapter.addOnChangeListener { count ->
            if (count > 1) {
                tabs.visibility = View.VISIBLE
            } else {
                tabs.visibility = View.GONE
            }
        }

        // Builds one tab per adapter item with the custom layout, and a missing item leaves the
        // title null.
        TabLayoutMediator(tabs, viewPager) { tab, position ->
            tab.setCustomView(R.layout.tab_custom_view)
            tab.customView?.findViewById<TextView>(R.id.tab_title)?.text = adapter.getItem(position)?.title
        }.attach()

        // Forwards show, hide and pause to the visible page only; destroy reaches every page.
        addLifecycleListener(
            object : Screen.LifecycleListener {

                override fun onShowed() {
                    adapter.getItem(viewPager.currentItem)?.screen?.showed()
                }

                override fun onHided() {
                    super.onHided()
                    adapter.getItem(viewPager.currentItem)?.screen?.hided()
                }

                override fun onDestroy() {
                    super.onDestroy()
                    // Iterates over a copy, so changes to the list during destroy callbacks do not
                    // affect the loop.
                    adapter.items.toList().forEach { it.screen.destroy() }
                }

                override fun onPaused() {
                    super.onPaused()
                    adapter.getItem(viewPager.currentItem)?.screen?.paused()
                }
            }
        )
    }

    /**
     * Overrides must call super, or screens that implement PageChangeListener are no longer
     * notified.
     */
    @CallSuper
    open fun onPageChanged(item: ScreenPagerAdapter.TabItem, position: Int) {
        (item.screen as? PageChangeListener)?.onPageShowed()
    }

    /**
     * The menu is cleared only for screens that implement ToolbarListener, and for any other
     * screen the previous page's items stay.
     */
    fun updateToolbar(item: ScreenPagerAdapter.TabItem, toolbar: ElberexToolbar) {
        (item.screen as? ToolbarListener)?.let {
            toolbar.menu.clear()
            it.updateToolbar(toolbar)
        }
    }

    @CallSuper
    fun addTab(title: String, screenCls: Class<out Screen<*, *, *, *, *>>, arguments: ScreenArguments? = null) {
        val tab = createTab(title, screenCls, arguments)
        adapter.addScreen(tab)
    }

    fun createTab(title: String, screenCls: Class<out Screen<*, *, *, *, *>>, arguments: ScreenArguments? = null): ScreenPagerAdapter.TabItem {
        val screen = inflateScreen(screenCls, arguments)
        return ScreenPagerAdapter.TabItem(title, screen)
    }

    /**
     * After the items are replaced, the toolbar is refreshed for whatever page the pager now
     * reports as current.
     */
    @CallSuper
    fun setTabs(list: List<ScreenPagerAdapter.TabItem>) {
        adapter.setItems(list)

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        currentTab?.let {
            updateToolbar(it, toolbar)
        }
    }

    /**
     * Both casts are unchecked: a wrong `S` fails only where the result is used, and the
     * arguments, null included, are handed to `setArguments` as they are.
     */
    @Suppress("UNCHECKED_CAST")
    fun <S : Screen<*, *, *, *, *>> inflateScreen(screenCls: Class<out S>, arguments: ScreenArguments? = null): S {
        return (module.assembleScreenUnsafe(screenCls) as S).apply {
            (this as Screen<*, *, *, *, ScreenArguments?>).setArguments(arguments)
        }
    }

    /**
     * Removes the first tab whose screen has this exact class and does nothing if there is none.
     * The removed screen is not destroyed here.
     */
    @CallSuper
    fun removeTab(screenCls: Class<out Screen<*, *, *, *, *>>) {
        val tab = adapter.getItem(screenCls) ?: return
        adapter.removeScreen(tab)
    }

    /**
     * Does nothing when no tab holds this class.
     */
    @CallSuper
    open fun showTab(screenCls: Class<out Screen<*, *, *, *, *>>) {
        val position = adapter.indexOfScreenClass(screenCls)
        if (position != -1) {
            val pager = root.findViewById<ViewPager2>(R.id.pager)
            pager.currentItem = position
        }
    }

    val currentTab: ScreenPagerAdapter.TabItem? get() {
        val pager = root.findViewById<ViewPager2>(R.id.pager)
        return adapter.getItem(pager.currentItem)
    }

    /**
     * Positions at or past the tab count are ignored, and the badge is shown only for a count
     * above zero.
     */
    override fun isNewChanged(position: Int, isNewCount: Int) {
        val tabs = root.findViewById<TabLayout>(R.id.tabs)
        if (position < tabs.tabCount) {
            val tab = tabs.getTabAt(position) ?: return

            val isNewView = tab.customView?.findViewById<View>(R.id.tab_is_new)
            isNewView?.visibility = if (isNewCount > 0) View.VISIBLE else View.GONE
        }
    }
}
