package com.elberex.update_common

/** The address of the new build's link that the update screen opens (the view model's openLink). */
internal val String.url: String get() = this
