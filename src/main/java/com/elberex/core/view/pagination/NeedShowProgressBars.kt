package com.elberex.core.view.pagination

/**
 * Tells a two-way paged list whether there is more to load above or below, so that it shows a
 * loading row there.
 */
interface NeedShowProgressBars {
    fun needShowTopProgress(): Boolean
    fun needShowBottomProgress(): Boolean
}
