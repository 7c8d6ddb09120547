/*
 * Routes navigation inside the org structure module. start either shows the user list directly or,
 * from a deeplink, buffers the user list and optionally a user details screen. navigate makes
 * UserList the root screen and pushes User forward. The lambdas it passes call back into navigate,
 * and any other Navigation goes to BaseRouter. The parser is used only when starting from a
 * deeplink.
 */
package com.ixvator.orgstructure.navigation

import com.ixvator.orgstructure.deeplink.OrgStructureParser
import com.ixvator.orgstructure.ui.user_details.OrgStructureUserDetailsScreen
import com.ixvator.orgstructure.ui.user_list.OrgStructureUserListScreen
import com.ixvator.orgstructure_api.OrgStructureFeatureApi
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.android.app.activity.ContainerActivity

class OrgStructureRouter : BaseRouter(Router()) {

    private val parser = OrgStructureParser()

    override fun handleArguments(arguments: ModuleArguments?) {
        BaseApp.getApplication().assembly.getInstance(OrgStructureFeatureApi::class.java)

        super.handleArguments(arguments)
    }

    override fun createState(): Nothing? = null

    override fun start(deeplink: Deeplink?) {
        super.start(deeplink)

        // With a deeplink, screens go through addScreenToBuffer instead of navigating at once. The
        // list is buffered first so the details screen sits above it, and a deeplink with no user
        // id gives only the list.
        if (deeplink != null) {
            val data = parser.parse(deeplink)

            // Build the back stack: user list first, then the linked user if any
            addScreenToBuffer { navigate(OrgStructureRoute.UserList()) }

            if (data.userId != null) {
                addScreenToBuffer { navigate(OrgStructureRoute.User(data.userId)) }
            }
        } else {
            navigate(OrgStructureRoute.UserList())
        }
    }

    /**
     * UserList replaces the root, and its callbacks send user taps to User and support to the base
     * support screen. User is pushed with its id and a back callback. That callback sends
     * Navigation.Back to this method, which falls through to super.
     */
    override fun navigate(navigation: Navigation): Unit = when (navigation) {
        is OrgStructureRoute.UserList -> setRoot(
            OrgStructureUserListScreen::class.java,
            OrgStructureUserListScreen.Arguments(
                openDrawer = { (getActivity() as? ContainerActivity)?.openDrawer() },
                toUser = { navigate(OrgStructureRoute.User(it)) },
                toSupport = { navigate(BaseRouter.toSupportScreen()) }
            )
        )

        is OrgStructureRoute.User -> forward(
            OrgStructureUserDetailsScreen::class.java,
            OrgStructureUserDetailsScreen.Arguments(
                userId = navigation.id,
                onBack = { navigate(Navigation.Back()) }
            )
        )

        else -> super.navigate(navigation)
    }

}
