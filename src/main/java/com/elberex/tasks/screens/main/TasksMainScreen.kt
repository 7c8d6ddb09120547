/*
 * Builds the tasks module's main screen as two pager tabs, current tasks and answer history, under
 * a toolbar titled from the module's description. When the tasks tab's screen implements
 * LockScrollProvider, it gets a listener that turns the pager's swipe input off and on. A
 * horizontal gesture inside that tab is then not taken as a page change.
 */
package com.elberex.tasks.screens.main

import androidx.viewpager2.widget.ViewPager2
import com.elberex.core.experemental.screens.ElberexPagerScreen
import com.elberex.core.experemental.screens.showMenuIcon
import com.elberex.core.module.ElberexModule
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.ScreenArguments
import com.elberex.tasks.R_2
import com.elberex.tasks.screens.history_tasks.HistoryTasksArguments
import com.elberex.tasks.screens.history_tasks.HistoryTasksScreen
import com.elberex.tasks.screens.tasks.TasksScreen

/**
 * The tasks module's home: the tasks tab and the answers history tab. A tab that locks scrolling
 * (swiping a draft away) stops the paging meanwhile.
 */
class TasksMainScreen : ElberexPagerScreen() {

    class Arguments(val moduleId: Int) : ScreenArguments

    override fun onCreate() {
        super.onCreate()
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        val pager = root.findViewById<ViewPager2>(R_2.id.pager)
        // The title is null when the module isn't an ElberexModule, or when it has no description.
        toolbar.title = (module as? ElberexModule<*, *>)?.description?.title
        showMenuIcon(toolbar)
        val tasksTab = createTab(context.getString(R_2.string.tasks_tasks_subsection_title_text), TasksScreen::class.java)
        val historyTab = createTab(
            context.getString(R_2.string.tasks_history_subsection_title_text),
            HistoryTasksScreen::class.java,
            HistoryTasksArguments()
        )
        (tasksTab.screen as? LockScrollProvider)?.setScrollListener(object : LockScrollProvider.LockListener {
            override fun lockScroll() {
                // Turning off user input stops only swipes; the pager's own state and the tabs
                // stay as they are.
                pager.isUserInputEnabled = false
            }

            override fun unlockScroll() {
                pager.isUserInputEnabled = true
            }
        })
        // The lock listener is attached before the tabs are set. The history tab, and a tasks
        // screen that isn't a LockScrollProvider, leave the pager swipeable at all times.
        setTabs(listOf(tasksTab, historyTab))
    }
}
