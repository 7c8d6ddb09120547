package com.elberex.learningprograms.services.repo

import com.elberex.core.data.Component

/** A program's reviews: how many there are and their average mark. */
class FeedbackComponent(val count: Int, val averageMark: Double) : Component
