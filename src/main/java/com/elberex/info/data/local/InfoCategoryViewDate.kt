package com.elberex.info.data.local

/** The first view of a category, time in seconds (to be sent to the server). */
class InfoCategoryViewDate(val id: Int, val viewDate: Int)
