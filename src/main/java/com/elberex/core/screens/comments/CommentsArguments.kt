package com.elberex.core.screens.comments

import com.elberex.screens.ScreenArguments

/**
 * Whose comments to show: the kind of content ([screenCode]: "message", "feed", "discover",
 * "learning_programs", ...), its id, and optionally a comment to open the list at.
 */
class CommentsArguments(
    val screenCode: String,
    val activityId: Int,
    val commentId: Int? = null
) : ScreenArguments
