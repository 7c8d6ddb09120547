package com.elberex.core.view

/**
 * Something that shows a popup and can close it.
 */
interface DismissPopup {
    fun dismiss()
}
