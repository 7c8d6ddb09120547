package com.elberex.screens.android.module

/**
 * How a module shows in the side menu: its id, title and icon.
 */
interface AndroidModuleDescription {
    val id: Int
    val title: String
    val drawable: Int
}
