/*
 * Hosts the scrolling month list inside the events calendar. It builds the adapter on create,
 * feeds it pages collected from the view model, and answers the parent calendar's questions about
 * today. Day clicks go to onDayClick in the screen's Arguments. Whether the first fully visible
 * month holds today goes to a callback that the parent sets through setIsTodayListener. getIsToday
 * and scrollToCurrentDate look up the list again by id and read the adapter that onCreate set.
 */
package com.elberex.events.screens.calendar.month

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.events.R_2
import com.elberex.events.screens.calendar.EventsCalendarScreen
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

internal class CalendarMonthScreen : ElberexScreen() , EventsCalendarScreen.ScrollToCurrentDateListener{

    /**
     * The view model lives in a private ViewModelStore created on first access. That store is
     * cleared in onDestroy, so the model's lifetime ends with this screen.
     */
    val viewModel: CalendarMonthViewModel by lazy {
        val vmStore = ViewModelStore()
        val factory = FeatherDiViewModelFactory()
        ViewModelProvider(vmStore, factory)[CalendarMonthViewModel::class.java].also {
            addLifecycleListener(object : Screen.LifecycleListener {
                override fun onDestroy() {
                    super.onDestroy()
                    vmStore.clear()
                }
            })
            withViewModel(it)
        }
    }


    override fun onCreateView(
        layoutInflater: LayoutInflater,
        container: ViewGroup,
    ): View {
        return layoutInflater.inflate(R_2.layout.screen_calendar_month_list, container, false)
    }

    /**
     * This is a no-op until setIsTodayListener replaces it. The adapter's lambda reads this field
     * on every call, so a later replacement still takes effect.
     */
    var isCurrentMonthCallback: (Boolean) -> Unit = {}

    override fun onCreate() {
        val recycler = root.findViewById<RecyclerView>(R_2.id.list)
        // If arguments is not an Arguments instance, day clicks are dropped.
        val monthAdapter = CalendarAdapter(
            isCurrentMonthListener = {
                isCurrentMonthCallback.invoke(it)
            },
            onDayClickListener = {
                (arguments as? Arguments)?.onDayClick?.invoke(it)
            }
        )
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = monthAdapter
        // Each emitted page result is passed to submitData in turn, for as long as lifeCycleScope
        // keeps the collection running.
        lifeCycleScope.launch {
            viewModel.getPageFlow().collect {
                monthAdapter.submitData(it)
            }
        }
    }

    override fun getIsToday(): Boolean {
            val recycler = root.findViewById<RecyclerView>(R_2.id.list)
            return (recycler.adapter as? CalendarAdapter)?.let { adapter ->
                val layoutManager = recycler.layoutManager as LinearLayoutManager
                // Makes the same check as the adapter's scroll listener, but on demand: the first
                // completely visible month decides the answer.
                val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                adapter.getItemByPosition(firstVisibleItemPosition)?.days?.any { day ->
                    day.isToday
                } ?: false
            } ?: false
        }

    override fun scrollToCurrentDate() {
        val recycler = root.findViewById<RecyclerView>(R_2.id.list)
        val monthAdapter = recycler.adapter as? CalendarAdapter
        monthAdapter?.let {
            val layoutManager = recycler.layoutManager as LinearLayoutManager
            // NoSuchElementException means no loaded month contains today. The method then returns
            // without scrolling or calling back.
            val itemPositionOfCurrentDate = try {
                monthAdapter.getItemPositionOfCurrentDate()
            } catch (e: NoSuchElementException) {
                return
            }
            // An offset of 0 places the month's top edge at the top of the list.
            layoutManager.scrollToPositionWithOffset(itemPositionOfCurrentDate,0)
            // Reports true directly rather than relying on the scroll listener.
            isCurrentMonthCallback.invoke(true)
        }
    }

    override fun setIsTodayListener(callback: (Boolean) -> Unit) {
        isCurrentMonthCallback = callback
    }

    class Arguments(
        val onDayClick: (Int) -> Unit,
    ) : ScreenArguments
}
