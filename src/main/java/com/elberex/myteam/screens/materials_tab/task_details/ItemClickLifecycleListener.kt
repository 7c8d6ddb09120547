package com.elberex.myteam.screens.materials_tab.task_details

import com.elberex.myteam.data.models.ItemModel
import com.elberex.screens.Screen

/**
 * Opens the task's description again when the screen comes back from the task's full image, then
 * stops listening.
 */
internal class ItemClickLifecycleListener(
    private val screen: TaskDetailsScreen,
    private val item: ItemModel
) : Screen.LifecycleListener {
    override fun onShowed() {
        screen.removeLifecycleListener(this)
        screen.onItemClick(item)
    }
}
