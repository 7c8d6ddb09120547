package com.elberex.core.data

/**
 * Progress of an item: count out of max (e.g. 40 of 100 percent, or question 3 of 5). Callers
 * name them `progress`/`max` or `currentProgress`/`maxProgress`.
 */
class ProgressComponent(
    progress: Float? = null,
    max: Float? = null,
    currentProgress: Float? = null,
    maxProgress: Float? = null
) : Component {

    var count: Float = progress ?: currentProgress ?: 0f

    val max: Float = max ?: maxProgress ?: 100f

    constructor(count: Int, max: Int) : this(count.toFloat(), max.toFloat())

    constructor(count: Int, max: Float) : this(count.toFloat(), max)
}
