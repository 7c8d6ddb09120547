/*
 * Shows the team selection screen inside a full-screen bottom sheet. create hosts TeamSelectScreen
 * in a ScreenView under parentScreen, starting at parentId. The screen's select and back callbacks
 * are routed to onSelect and to closing the sheet.
 */
package com.elberex.myteam.screens.team_select

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.view.ScreenView
import com.elberex.myteam.data.models.ParentId
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

class TeamSelectDialog(
    private val parentScreen: AndroidScreen,
    private val parentId: ParentId?,
    private val onSelect: (groupId: ParentId) -> Unit
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        val view = ScreenView(context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Starts as a no-op and is replaced inside the dialog block, so a callback that fires
        // before that replacement closes nothing.
        var dismissDialog: () -> Unit = {}

        val arguments = TeamSelectScreen.Arguments(
            groupId = parentId,
            onSelect = {
                if (it != null) {
                    // A null selection skips onSelect but still closes the sheet, just as back
                    // does.
                    onSelect(it)
                }
                dismissDialog()
            },
            onBack = {
                dismissDialog()
            }
        )

        view.setScreen(
            parentScreen,
            TeamSelectScreen::class.java,
            arguments
        )

        return BaseBottomSheetDialog.Builder(context)
            .fullscreen(true)
            .closable(true)
            .view(view)
            .dialog {
                dismissDialog = {
                    dismiss()
                }
            }
            .behavior {
                // The user cannot drag the sheet, so it closes through the screen callbacks or the
                // closable option.
                isDraggable = false
            }
            .build()
    }
}
