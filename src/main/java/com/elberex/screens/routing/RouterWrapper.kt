package com.elberex.screens.routing

import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

/**
 * A module's screen router. Feature routers extend it (usually through core's BaseRouter) and open
 * screens with forward/replace/setRoot, by class or by type parameter.
 */
abstract class RouterWrapper(router: Router<Screen<*, *, *, *, *>>) : RouterWrapperBase(router) {

    inline fun <reified S : Screen<*, *, *, *, *>> forward(arguments: ScreenArguments? = null) {
        forward(S::class.java, arguments)
    }

    inline fun <reified S : Screen<*, *, *, *, *>> replace(arguments: ScreenArguments? = null) {
        replace(S::class.java, arguments)
    }

    inline fun <reified S : Screen<*, *, *, *, *>> setRoot(arguments: ScreenArguments? = null) {
        setRoot(S::class.java, arguments)
    }
}
