package com.elberex.common_utils.navigation

/**
 * A navigation request a view model or screen hands to its router (BaseRouter.navigate).
 */
abstract class Navigation {

    /**
     * Back one step, or back to the screen with the given mark.
     */
    class Back(val mark: String? = null) : Navigation()

    /**
     * Open a link outside the app.
     */
    class Url(val url: String) : Navigation()
}
