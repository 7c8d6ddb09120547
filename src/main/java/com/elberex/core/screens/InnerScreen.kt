package com.elberex.core.screens

import com.elberex.screens.Screen

/**
 * A screen that wraps another one and lets others reach the wrapped [screen].
 */
interface InnerScreen<S : Screen<*, *, *, *, *>> {
    val screen: S?
}
