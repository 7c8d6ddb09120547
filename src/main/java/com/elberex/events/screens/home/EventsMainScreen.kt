/*
 * Builds a tabbed events screen: a pager holds one list screen per event tab, and the toolbar
 * opens the container's drawer. onCreate starts three lifecycle-scoped collectors on the view
 * model, for the tab list, the toolbar state and the per-tab new-event flags, and then calls
 * requestContent. The tab collector rebuilds tabIndexMap. The new-marker collector and
 * onPageChanged read that map to turn tabs into pager positions and back. Each page change sends
 * the analytics event for that tab's kind.
 */
package com.elberex.events.screens.home

import androidx.appcompat.content.res.AppCompatResources
import androidx.viewpager2.widget.ViewPager2
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.app.BaseApp
import com.elberex.core.gone
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.events.R_2
import com.elberex.events.data.models.EventTab
import com.elberex.events.screens.home.list.EventsListScreen
import com.elberex.events.services.EventsAnalyticService
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.app.activity.ContainerActivity
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlinx.coroutines.launch

class EventsMainScreen : ElberexPagerScreen() {

    private val viewModel by viewModels<EventsMainViewModel>()
    private val tabIndexMap = mutableMapOf<EventTab, Int>()
    /**
     * Resolved from the application's assembly on first use, which happens in onPageChanged.
     */
    private val analyticTracker: EventsAnalyticService by lazy {
        BaseApp.getApplication().getAssembly().getInstance(EventsAnalyticService::class.java)
    }

    override fun onCreate() {
        super.onCreate()
        val tabLayout: TabLayout = root.findViewById(R_2.id.tabs)
        val elberexToolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        val viewPager: ViewPager2 = root.findViewById(R_2.id.pager)
        elberexToolbar.setNavigationOnClickListener {
            (context as? ContainerActivity)?.openDrawer()
        }
        // Runs on every toolbar layout change. While an action view is expanded, the tabs are
        // hidden and swiping is disabled so the pager cannot move under it, and both are restored
        // once it collapses.
        elberexToolbar.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (elberexToolbar.hasExpandedActionView()) {
                tabLayout.visibility = View.GONE
                viewPager.isUserInputEnabled = false
            } else {
                tabLayout.visibility = View.VISIBLE
                viewPager.isUserInputEnabled = true
            }
        }
        // A null tab, or one absent from the current emission, makes the pager fall back to
        // position 0.
        val tabId = (arguments as? Arguments)?.tab
        getLifeCycleScope().launch {
            viewModel.screens.collect { eventTabs ->
                tabIndexMap.clear()
                val pages = eventTabs.mapIndexed { index, eventTab ->
                    val screen = inflateScreen(
                        EventsListScreen::class.java,
                        EventsListScreen.Arguments(eventTab) {
                            // Lets a list screen switch the pager to another tab. The position is
                            // looked up in this emission's list. For example, Completed at index 2
                            // calls setCurrentItem(2), while a tab not in the list gives -1 and is
                            // ignored.
                            val eventTabPosition = eventTabs.indexOf(it)
                            val shouldSwitchTab = eventTabPosition != -1
                            if (shouldSwitchTab) {
                                viewPager.setCurrentItem(eventTabPosition)
                            }
                        }
                    )
                    val tabName = when (eventTab) {
                        is EventTab.Assigned ->
                            this@EventsMainScreen.context.getString(R_2.string.events_participating_subsection_title)
                        is EventTab.Available ->
                            this@EventsMainScreen.context.getString(R_2.string.events_available_subsection_title)
                        is EventTab.Completed ->
                            this@EventsMainScreen.context.getString(R_2.string.events_completed_subsection_title)
                    }
                    // Rebuilt alongside the pages so tab lookups by index (new-event markers,
                    // analytics in onPageChanged) match the adapter; the map is cleared on each
                    // emission so tabs dropped from a later emission leave no entries.
                    tabIndexMap[eventTab] = index
                    ScreenPagerAdapter.TabItem(tabName, screen)
                }
                adapter.setItems(pages)
                // Jumps without animation on every emission, so each new tab list resets the pager
                // to the requested tab or the first page.
                viewPager.setCurrentItem(tabIndexMap[tabId] ?: 0, false)
            }
        }

        getLifeCycleScope().launch {

            // Inflated once and reused, so each toolbar emission only toggles the is_new view and
            // converts the same layout into the navigation icon. If inflation yields null, the
            // navigation icon is set to null.
            val newIconView: View? = View.inflate(context, R_2.layout.view_menu, null)

            viewModel.getToolbarState(module.id).collect { state ->
                elberexToolbar.title = state.title
                elberexToolbar.navigationIcon = newIconView?.let {
                    newIconView.findViewById<ImageView>(R_2.id.is_new)
                        .let { icon ->
                            if (state.isNew) icon.visible() else icon.gone()
                        }
                    ViewUtils.convertLayoutToImage(context, newIconView)
                }
            }
        }

        getLifeCycleScope().launch {
            viewModel.getIsNewByTab(module.id).collect { newByTab ->
                // Marks the tabs that contain new events
                tabIndexMap.forEach { (tab, index) ->
                    (tabLayout.getTabAt(index)?.customView as? TextView)?.let {
                        // A tab missing from newByTab counts as not new.
                        val isNew = newByTab[tab] ?: false
                        // When nothing is new, the marker is replaced with a transparent point
                        // rather than removed.
                        val marker = if (isNew) AppCompatResources.getDrawable(context, R_2.drawable.point)
                        else AppCompatResources.getDrawable(context, R_2.drawable.transparent_point)
                        it.setCompoundDrawablesWithIntrinsicBounds(null, null, marker, null)
                    }
                }
                // Selects the tab already at the selected position again once the markers have
                // been updated.
                tabLayout.selectTab(tabLayout.getTabAt(tabLayout.selectedTabPosition))
            }
        }
        viewModel.requestContent()
    }

    override fun onPageChanged(item: ScreenPagerAdapter.TabItem, position: Int) {
        super.onPageChanged(item, position)
        // Reverse lookup from pager position to tab. It returns null when no tab maps to this
        // position, for example before the first tab emission, and that case falls to the else
        // branch with no analytics event.
        val eventTabData = tabIndexMap.filterValues { it == position }.keys.firstOrNull()
        when (eventTabData) {
            is EventTab.Assigned -> {
                analyticTracker.sendTabAssignedClick()
            }
            is EventTab.Available -> {
                analyticTracker.sendTabAvailableClick()
            }
            is EventTab.Completed -> {
                analyticTracker.sendTabCompletedClick()
            }
            else -> {}
        }
    }

    /**
     * Carries the tab whose page the pager should open on.
     */
    class Arguments(val tab: EventTab?) : ScreenArguments
}
