package com.elberex.core.data

/**
 * Points earned out of the most an item gives.
 */
class PointsFromMaxPointsComponent(points: Int, val maxPoints: Int) : Component {
    val earnPoints: Int = points
}
