package com.elberex.profile.screens.downloads

/** This value as a [T], or null when it is not one (or is null). */
inline fun <reified T> Any?.asOrNull(): T? = this as? T
