package com.elberex.info.data.local

/** A category whose new mark the user cleared (to be sent to the server). */
class InfoCategoryIsNew(val id: Int)
