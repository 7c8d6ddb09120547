/*
 * Hosts a two-tab pager with month and day calendars, a toolbar, a "today" button and a banner
 * showing how many events are available. Child tabs that implement ScrollToCurrentDateListener
 * report whether they show the current date; this screen restyles the today button from that
 * report and passes the button's clicks on to the active tab. The month tab receives
 * requestDayTab, so choosing a day switches to the day tab and asks it for that timestamp. The
 * first tab comes from Arguments after a posted delay, and the banner follows the view model's
 * count flow, which request() starts.
 */
package com.elberex.events.screens.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.events.R
import com.elberex.events.data.models.CalendarTab
import com.elberex.events.screens.calendar.day.CalendarDayScreen
import com.elberex.events.screens.calendar.month.CalendarMonthScreen
import com.elberex.screens.ScreenArguments

import kotlinx.coroutines.launch

class EventsCalendarScreen : ElberexPagerScreen() {
  class Arguments(val tab: CalendarTab, val toAvailable: () -> Unit) : ScreenArguments

  private val viewModel by viewModels<EventsCalendarViewModel>()

  /**
   * Looks the button up on each call; true means the visible date is today, so the button gets the
   * outlined grey style, and otherwise the default style.
   */
  private val isTodayListener: (Boolean) -> Unit = {
    val todayButton = root.findViewById<ElberexButtonView>(R.id.today_btn)

    if (it) {
      todayButton.setTextAppearance(R.style.ButtonOutlineGrey)
    } else {
      todayButton.setTextAppearance(R.style.Button)
    }
  }

  override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
    return layoutInflater.inflate(R.layout.screen_events_calendar, container, false)
  }

  /**
   * Tabs implement this so the parent can read and scroll to the current date without knowing
   * their concrete type.
   */
  interface ScrollToCurrentDateListener {
    fun getIsToday(): Boolean

    fun scrollToCurrentDate()

    fun setIsTodayListener(callback: (Boolean) -> Unit)
  }

  override fun onPageChanged(item: ScreenPagerAdapter.TabItem, position: Int) {
    super.onPageChanged(item, position)
    // Posted so the check runs after the page change has been handled; tabs that lack the
    // interface leave the button style as it is.
    root.post {
      ((item.screen as? ScrollToCurrentDateListener))?.let {
        isTodayListener(it.getIsToday())
      }
    }
  }

  override fun onCreate() {
    super.onCreate()

    val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
    val todayButton = root.findViewById<ElberexButtonView>(R.id.today_btn)
    val availableMessageContainer = root.findViewById<View>(R.id.available_message_container)
    val availableText = root.findViewById<TextView>(R.id.available_text)
    val seeAvailableButton = root.findViewById<ElberexButtonView>(R.id.btn_see_available)

    toolbar.setNavigationOnClickListener { navigate(Navigation.Back()) }

    todayButton.setOnClickListener {
      ((currentTab?.screen as? ScrollToCurrentDateListener)?.scrollToCurrentDate())
    }

    seeAvailableButton.setOnClickListener { (arguments as? Arguments)?.toAvailable?.invoke() }

    toolbar.title = context.getString(R.string.event_calendar_text)

    // ts is in Unix seconds, as the caller in the posted block shows; nothing happens if the day
    // tab is missing or is not a CalendarDayScreen.
    val requestDayTab: (Int) -> Unit = { ts ->
      adapter.getItem(CalendarDayScreen::class.java)?.apply {
        (screen as? CalendarDayScreen)?.let {
          showTab(CalendarDayScreen::class.java)
          it.requestDay(ts)
        }
      }
    }

    setTabs(
      listOf(
        createTab(
          title = context.getString(R.string.event_calendar_month_text),
          screenCls = CalendarMonthScreen::class.java,
          arguments = CalendarMonthScreen.Arguments(requestDayTab),
        ),
        createTab(
          title = context.getString(R.string.events_calendar_day_text),
          screenCls = CalendarDayScreen::class.java,
        ),
      ),
    )

    // Runs after setTabs, so the adapter already holds both tabs when the listener is attached.
    adapter.items.forEach { (it.screen as? ScrollToCurrentDateListener)?.setIsTodayListener(isTodayListener) }

    root.post {
      (arguments as? Arguments)?.let {
        // For any tab other than Month, the current time is converted to seconds, e.g.
        // 1700000000123 ms becomes 1700000000, and that day is opened.
        when (it.tab) {
          is CalendarTab.Month -> showTab(CalendarMonthScreen::class.java)
          else -> requestDayTab((System.currentTimeMillis() / 1000).toInt())
        }
      }
    }

    lifeCycleScope.launch {
      viewModel.availableCountFlow.collect {
        // A count of 3 is used both to choose the plural form and as the format argument; zero or
        // less hides the banner.
        if (it > 0) {
          availableText.text = context.quantityString(R.plurals.events_calendar_available_events_banner_text, it, it)
          availableMessageContainer.visible()
        } else {
          availableMessageContainer.gone()
        }
      }
    }

    // Called after the collector has been launched, so the first count it emits reaches the
    // banner.
    viewModel.request()
  }
}
