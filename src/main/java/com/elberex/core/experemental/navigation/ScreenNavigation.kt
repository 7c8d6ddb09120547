package com.elberex.core.experemental.navigation

import com.elberex.common_utils.navigation.Navigation
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments

/**
 * Opening a screen of the current module: on top of the current one, or in its place.
 */
sealed class ScreenNavigation(
    val clazz: Class<out Screen<*, *, *, *, *>>,
    val args: ScreenArguments?
) : Navigation() {

    class Forward(target: Class<out Screen<*, *, *, *, *>>, arguments: ScreenArguments? = null) : ScreenNavigation(target, arguments)

    class Replace(clazz: Class<out Screen<*, *, *, *, *>>, args: ScreenArguments? = null) : ScreenNavigation(clazz, args)
}
