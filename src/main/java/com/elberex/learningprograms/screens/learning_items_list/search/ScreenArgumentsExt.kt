package com.elberex.learningprograms.screens.learning_items_list.search

import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.screens.ScreenArguments

/** Runs [block] on the screen's arguments when they are of type [T]; else does nothing. */
internal inline fun <reified T : ScreenArguments> AndroidScreen.arguments(block: T.() -> Unit) {
    (arguments as? T)?.block()
}
