package com.elberex.learningprograms.screens.details_trajectory.model

/** The comments badge of a track: how many comments it has and how many of them are new. */
class CommentsUiModel(val count: Int, val isNewCount: Int) {
    /** From the (total, new) counts of the comments repository. */
    constructor(counts: Pair<Int, Int>) : this(counts.first, counts.second)
}
