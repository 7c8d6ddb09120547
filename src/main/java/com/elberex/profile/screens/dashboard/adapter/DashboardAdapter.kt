/*
 * Shows the dashboard's widgets as one vertical list. setData copies the widgets in and redraws
 * every row. getItemViewType turns each widget's type string into its index in TYPES, and
 * onCreateViewHolder turns that index back into a holder and layout. onBindViewHolder then passes
 * the widget's data, plus its name for list widgets. The listeners given to the adapter are handed
 * on to the holders that take them. The six list types all go through GroupHolder and differ only
 * in the data class they cast to and the horizontal adapter they make.
 */
package com.elberex.profile.screens.dashboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.services.time.ElberexCountDownTimer
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.DiscoverData
import com.elberex.core.view.results_widget.MyTeamData
import com.elberex.core.view.results_widget.TestData
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.R
import com.elberex.profile.screens.dashboard.DashboardScreen
import com.elberex.profile.screens.dashboard.adapter.banners.BannersWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.continue_.ContinueWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.deadline_content.DeadlineContentAdapter
import com.elberex.profile.screens.dashboard.adapter.discover.DiscoverAdapter
import com.elberex.profile.screens.dashboard.adapter.favorites.FavoritesWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.kpi.KpiWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.last_active.LastActiveWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.learning_items.LearningItemsAdapter
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusAdapter
import com.elberex.profile.screens.dashboard.adapter.myteam.MyTeamAdapter
import com.elberex.profile.screens.dashboard.adapter.offline.OfflineWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.payattention.PayAttentionWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.rating.RatingWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.rewards.RewardsWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.sync.SyncWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.tests.TestsAdapter

/**
 * The dashboard's widget list: each widget's type picks its holder and layout; a widget of a type
 * the app doesn't know takes no room.
 */
class DashboardAdapter(
    private val timer: ElberexCountDownTimer,
    private val scrollListener: HorizontalScrollListener.ScrollEventListener,
    private val clickListener: WidgetClickListener,
    private val longPressListener: DashboardScreen.LongPressListener
) : RecyclerView.Adapter<CommonWidgetHolder<WidgetData>>() {

    /** A tap in a widget: its [type], the item's id (null for the widget's title), an argument. */
    interface WidgetClickListener {
        /**
         * The callback defaults to null; the title taps made in GroupHolder never pass one.
         */
        fun onWidgetClick(type: String, itemId: Int?, arg: Any?, callback: ((Any) -> Unit)? = null)
    }

    /**
     * The adapter's own list: setData copies the given widgets into it, so later changes to the
     * caller's list do not reach the rows.
     */
    private val items = mutableListOf<Widget>()

    fun setData(widgets: List<Widget>) {
        items.clear()
        items.addAll(widgets)
        // No diff is made between the old and new lists, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /** The widgets are laid out again for the new screen orientation. */
    fun orientationChanged() {
        // The items stay as they are; the full notify only makes RecyclerView rebind every row it
        // shows.
        notifyDataSetChanged()
    }

    /** A widget without data takes no room, but for the offline and sync widgets, which need none. */
    override fun getItemViewType(position: Int): Int = items[position].let {
        // For example, a "kpi" widget with data gives 3, and a "kpi" widget without data gives -1.
        // An unknown type with data also gives -1, because indexOf finds nothing, so both end at
        // the empty view. "offline" and "sync" keep their indices 5 and 4 even when their data is
        // null.
        if (it.data == null && it.type != "offline" && it.type != "sync") -1 else TYPES.indexOf(it.type)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<WidgetData> {
        // getOrNull turns the view type -1 into null, which falls to the else branch instead of
        // throwing.
        val type = TYPES.getOrNull(viewType)
        // The group types share one layout and pass only a cast and an adapter factory; the else
        // branch is a bare View with no size of its own.
        return when (type) {
            "banner" -> BannersWidgetHolder(
                inflate(parent, R.layout.item_widget_banners), timer, clickListener, scrollListener, longPressListener
            )
            "continue_learning" -> ContinueWidgetHolder(inflate(parent, R_2.layout.item_widget_button), clickListener)
            "rating" -> RatingWidgetHolder(inflate(parent, R_2.layout.item_widget_rating), clickListener)
            "kpi" -> KpiWidgetHolder(inflate(parent, R_2.layout.item_widget_kpi), clickListener)
            "sync" -> SyncWidgetHolder(inflate(parent, R_2.layout.item_widget_sync), clickListener)
            "offline" -> OfflineWidgetHolder(inflate(parent, R_2.layout.item_dashboard_offline))
            "last_activity" -> LastActiveWidgetHolder(inflate(parent, R_2.layout.item_widget_last_activity), clickListener)
            "pay_attention" -> PayAttentionWidgetHolder(inflate(parent, R.layout.item_widget_pay_attention), clickListener)
            "favorites" -> FavoritesWidgetHolder(inflate(parent, R_2.layout.item_widget_group), clickListener, scrollListener)
            "badge" -> RewardsWidgetHolder(inflate(parent, R_2.layout.item_widget_reward_group), clickListener, scrollListener)
            "learning_items" -> GroupHolder(parent, type, { it as? WidgetListComponentData }) { LearningItemsAdapter(clickListener) }
            "entities_with_passing_date" -> GroupHolder(parent, type, { it as? WidgetListComponentData }) {
                DeadlineContentAdapter(clickListener)
            }
            "month_focus" -> GroupHolder(parent, type, { it as? WidgetListComponentData }) { MonthFocusAdapter(clickListener) }
            "discover" -> GroupHolder(parent, type, { it as? DiscoverData }) { DiscoverAdapter(clickListener) }
            "team" -> GroupHolder(parent, type, { it as? MyTeamData }) { MyTeamAdapter(clickListener) }
            "test" -> GroupHolder(parent, type, { it as? TestData }) { TestsAdapter(clickListener) }
            else -> CommonWidgetHolder(View(parent.context))
        }
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<WidgetData>, position: Int) {
        val widget = items[position]
        // A widget without data is never bound, so its holder's onBind is not called for that row.
        val data = widget.data ?: return
        // List holders also take the widget's name as their title, so they get the two-argument
        // onBind.
        if (holder is WidgetGroupHolder<*, *>) {
            holder.onBind(data, widget.name)
        } else {
            holder.onBind(data)
        }
    }

    /**
     * attachToRoot is false because RecyclerView adds the view itself; passing the parent still
     * gives the view layout params fitting it.
     */
    private fun inflate(parent: ViewGroup, @LayoutRes layout: Int): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, false)

    /** A titled horizontal list whose title opens the widget's module ([type]). */
    private inner class GroupHolder<D : Any, T : Any>(
        parent: ViewGroup,
        private val type: String,
        private val dataOf: (WidgetData) -> D?,
        private val adapterOf: () -> CommonWidgetHorizontalAdapter<D, T>
    ) : WidgetGroupHolder<D, T>(inflate(parent, R_2.layout.item_widget_group), clickListener, scrollListener) {

        // The last bound data, kept for the title tap.
        private var data: WidgetData? = null

        /** The title of the content with a passing date opens the whole list (its data); the others their module. */
        override fun onWidgetClick() {
            // takeIf gives null for every other type, so only the widget of content with a passing
            // date sends its data along with the tap.
            clickListener.onWidgetClick(type, null, data.takeIf { type == "entities_with_passing_date" })
        }

        override fun setItems(items: D) {
            adapter.setData(items)
        }

        override fun onBind(actualData: WidgetData, title: String) {
            super.onBind(actualData, title)
            // Stored before the cast, so the title tap has the data even when dataOf returns null.
            data = actualData
            // dataOf returns null when the data is not of the expected class; the horizontal list
            // then keeps the items it had.
            dataOf(actualData)?.let { setItems(it) }
        }

        // Each call builds a new adapter from the factory passed in onCreateViewHolder.
        override fun createAdapter(): CommonWidgetHorizontalAdapter<D, T> = adapterOf()
    }

    private companion object {
        /**
         * A widget's view type is its type's index in this list. A new type needs both an entry
         * here and a branch in onCreateViewHolder; otherwise it gets the empty view.
         */
        val TYPES = listOf(
            "banner", "continue_learning", "rating", "kpi", "sync", "offline", "last_activity", "pay_attention",
            "favorites", "badge", "learning_items", "entities_with_passing_date", "month_focus", "discover", "team", "test"
        )
    }
}
