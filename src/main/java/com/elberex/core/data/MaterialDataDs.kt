package com.elberex.core.data

import com.elberex.commonresources.data.StatusMaterial

/**
 * What a material card shows: title, info line, statuses, flags (components such as
 * IsNecessarilyComponent), progress and, for videos, likes and views.
 */
class MaterialDataDs(
    val title: String,
    val info: String,
    val description: String,
    val statuses: List<StatusMaterial>,
    val likes: Int,
    val views: Int,
    val type: MaterialDataTypeDs,
    val flags: List<Component> = emptyList(),
    val progress: Progress? = null
) {
    val videoData: VideoData?
        get() = if (type == MaterialDataTypeDs.VIDEO) VideoData(likes, views) else null

    class Progress(val count: Int, val max: Int)

    class VideoData(val likes: Int, val views: Int)
}
