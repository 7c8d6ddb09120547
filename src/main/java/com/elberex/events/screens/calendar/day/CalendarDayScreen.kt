/*
 * Shows a day-by-day pager of calendar events. It gets its view model lazily from its own
 * ViewModelStore, which is cleared when the screen is destroyed. onCreate connects the ViewPager2
 * to a DayAdapter, the arrow buttons and the title, then feeds the adapter from the view model's
 * pageFlow. scrollToCurrentDate and requestDay pass a date to the view model. Whether the shown
 * page is today reaches the parent through the callback stored by setIsTodayListener.
 */
package com.elberex.events.screens.calendar.day

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.viewpager2.widget.ViewPager2
import com.elberex.common_utils.notification.Message
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.events.EventsRouter
import com.elberex.events.R
import com.elberex.events.screens.calendar.EventsCalendarScreen
import com.elberex.screens.Screen
import kotlinx.coroutines.launch

class CalendarDayScreen :
    ElberexScreen(),
    EventsCalendarScreen.ScrollToCurrentDateListener {

    /**
     * The store is private to this screen, so this view model is never shared. The first access
     * also registers the destroy listener and calls withViewModel once. Any later access reuses
     * the same instance.
     */
    val viewModel by lazy {
        val modelStore = ViewModelStore()
        val viewModel = ViewModelProvider(
            modelStore,
            FeatherDiViewModelFactory()
        ).get(CalendarDayViewModel::class.java)
        addLifecycleListener(object : Screen.LifecycleListener {
            override fun onDestroy() {
                super.onDestroy()
                modelStore.clear()
            }
        })
        withViewModel(viewModel)

        viewModel
    }

    /**
     * Stays a no-op until setIsTodayListener replaces it. Calls made before that are lost.
     */
    var isCurrentDayCallback: (Boolean) -> Unit = {}

    /**
     * Returns false when the layout or adapter is missing, the current position has no item, or
     * any Throwable is raised.
     */
    override fun getIsToday(): Boolean {
        return try {
            val list: ViewPager2 = root.findViewById(R.id.list)
            val adapter: DayAdapter? = list.adapter as? DayAdapter
            adapter?.getItemByPosition(list.currentItem)?.isToday ?: false
        } catch (ex: Throwable) {
            false
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(
            R.layout.screen_calendar_day_pager, container,
            false
        )
    }

    override fun onCreate() {
        val list: ViewPager2 = root.findViewById(R.id.list)
        val left = root.findViewById<View>(R.id.left)
        val right = root.findViewById<View>(R.id.right)
        val title = root.findViewById<TextView>(R.id.date)
        // Each item click receives a value that is passed to the router. Without a connection, a
        // message is shown instead of navigating.
        val adapter = DayAdapter {
            if (networkStateProvider.isConnected()) {
                navigate(EventsRouter.toEventDetailsScreen(it))
            } else {
                showMessage(Message.Resource(R.string.tasks_no_internet_connection_text))
            }
        }
        list.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The position is the leftmost visible page, so the title and today flag follow the
            // page being dragged, not only a settled page.
            override fun onPageScrolled(position: Int, offset: Float, offsetPx: Int) {
                super.onPageScrolled(position, offset, offsetPx)
                val item = adapter.getItemByPosition(position)
                if (item != null) {
                    title.text = item.title
                    isCurrentDayCallback(item.isToday)
                }
            }
        })
        list.adapter = adapter
        // There is no bounds check. ViewPager2 clamps currentItem to the adapter's range, so
        // pressing left on the first page stays on the first page.
        left.setOnClickListener { list.currentItem = list.currentItem - 1 }
        right.setOnClickListener { list.currentItem = list.currentItem + 1 }

        // For each new inner flow from pageFlow, the adapter gets null first, then a child
        // coroutine collects that flow into the adapter.
        lifeCycleScope.launch {
            viewModel.pageFlow.collect {
                adapter.submitData(null)
                launch { it.collect { adapter.submitData(it) } }
            }
        }
        super.onCreate()
    }

    override fun scrollToCurrentDate() {
        val list: ViewPager2 = root.findViewById(R.id.list)
        val adapter = list.adapter
        if (adapter is DayAdapter) {
            // Converts milliseconds to whole seconds as an Int, for example 1_700_000_000_123 ms
            // becomes 1_700_000_000. The request is made only after onCreate has set a DayAdapter.
            viewModel.requestDay((System.currentTimeMillis() / 1000).toInt())
        }
    }

    override fun setIsTodayListener(callback: (Boolean) -> Unit) {
        isCurrentDayCallback = callback
    }

    fun requestDay(date: Int) {
        viewModel.requestDay(date)
    }

    /**
     * Resolved from the application's assembly on first use, which happens at the first item
     * click.
     */
    private val networkStateProvider: NetworkStateProvider by lazy {
        BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)
    }
}
