package com.elberex.core.screens.wrapper_screen

/**
 * A presenter of a screen shown inside a [WrapperScreen]: the wrapper hands it the listener to
 * call when the screen turns out empty.
 */
interface ChildWrapperEmptyInterface {
    var listener: EmptyWrapperListener?
}
