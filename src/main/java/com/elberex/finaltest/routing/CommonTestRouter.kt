package com.elberex.finaltest.routing

import com.elberex.core.screens.BaseRouter
import com.elberex.router.Router
import com.elberex.screens.Screen

/**
 * The routing every test flow shares: back to the tests' root and the result screen of a
 * finished test.
 */
abstract class CommonTestRouter(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    abstract fun goBackToRootTests()

    abstract fun startTestResultScreen(id: Int, isTimeOver: Boolean)

    abstract fun startTestResultScreen(id: Int)
}
