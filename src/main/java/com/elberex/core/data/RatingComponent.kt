package com.elberex.core.data

/**
 * The user's place in the rating.
 */
class RatingComponent(val rating: Int) : Component
