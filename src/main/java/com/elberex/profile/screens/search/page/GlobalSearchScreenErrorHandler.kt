/*
 * Turns a failure from a query's page flow into the screen's reaction. HTTP and IO errors show a
 * message and restore the empty view to the state shared with the screen, so a query under three
 * characters shows SearchStart and a longer one shows Search. Code errors either open a dialog or
 * show a message and navigate back. Any other error shows a message and forces the Search state.
 */
package com.elberex.profile.screens.search.page

import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.dialogs.ModuleUnavailableDialog
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.CodeException
import java.io.IOException
import kotlin.jvm.internal.Ref
import retrofit2.HttpException

internal class GlobalSearchScreenErrorHandler(
    private val screen: GlobalSearchScreen,
    private val emptyView: EmptyFrameView,
    private val emptyState: Ref.ObjectRef<EmptyFrameView.State>
) {
    fun handle(e: Throwable) {
        when (e) {
            is HttpException,
            is IOException -> {
                screen.showMessage(CommonMessage.error(e))
                emptyView.setState(emptyState.element)
            }
            is CodeException -> {
                // 1006: the module is unavailable
                if (e.code == 1006) {
                    screen.showDialog(ModuleUnavailableDialog())
                } else {
                    screen.showMessage(CommonMessage.error(e))
                    screen.navigate(Navigation.Back())
                }
            }
            else -> {
                screen.showMessage(CommonMessage.error(e))
                emptyView.setState(EmptyFrameView.State.Search)
            }
        }
    }
}
