/*
 * Applies each emitted ToolbarState to the dashboard toolbar: its title, a navigation icon
 * rendered from the menu layout, the visibility of the messages item, and a drawer-opening click
 * handler.
 */
package com.elberex.profile.screens.dashboard

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.core.gone
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.profile.R_2
import kotlinx.coroutines.flow.FlowCollector

/**
 * Обработчик состояний тулбара
 */
class ToolbarStateCollector(
    private val toolbar: ElberexToolbar,
    private val menuIcon: View?,
    private val messagesCount: CounterBadge?,
    private val messageMenuItem: MenuItem,
    private val screen: DashboardScreen
) : FlowCollector<DashboardViewModel.ToolbarState> {

    override suspend fun emit(value: DashboardViewModel.ToolbarState) {
        toolbar.title = value.title
        // A null menuIcon clears the navigation icon. Otherwise the is_new indicator is shown or
        // hidden first, and only after that is the whole layout converted to an image, so the icon
        // reflects the current isNew flag.
        toolbar.navigationIcon = with(menuIcon) {
            if (this == null) {
                null
            } else {
                findViewById<ImageView>(R_2.id.is_new).apply {
                    if (value.isNew) {
                        visible()
                    } else {
                        gone()
                    }
                }
                ViewUtils.convertLayoutToImage(screen.context, this)
            }
        }
        // When messages is present, the badge count is set (if a badge exists) and the menu item
        // is shown. When messages is null, the item is hidden.
        value.messages?.let {
            messagesCount?.count = it.count
            messageMenuItem.isVisible = true
        } ?: run {
            messageMenuItem.isVisible = false
        }
        // The listener is replaced on every emission. It opens the drawer only when the screen
        // context is a ContainerActivity, and otherwise a click does nothing.
        toolbar.setNavigationOnClickListener {
            screen.context.let { context ->
                if (context is ContainerActivity) {
                    context.openDrawer()
                }
            }
        }
    }
}
