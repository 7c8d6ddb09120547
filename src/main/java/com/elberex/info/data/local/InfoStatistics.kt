package com.elberex.info.data.local

/** The user's view statistic of a category: first view time (seconds, 0 = never) and the new mark. */
class InfoCategoryStatistic(
    val id: Int,
    var viewDate: Int = 0,
    var isNew: Boolean = false
)

/**
 * The user's view statistic of a material: first view time (seconds, 0 = never), whether that
 * view reached the server, and the new mark.
 */
class InfoMaterialStatistic(
    val id: Int,
    var viewDate: Int = 0,
    var isSent: Boolean = false,
    var isNew: Boolean = false
)
