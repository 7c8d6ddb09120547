package com.elberex.discover.screens.pager

import com.elberex.core.data.components.OnComponentClickListener

/** A page that hands the clicks it doesn't handle itself to [setListener]'s listener. */
interface ComponentClickListenerDelegate {
    fun setListener(onComponentClickListener: OnComponentClickListener)
}
