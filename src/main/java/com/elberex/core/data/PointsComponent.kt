/*
 * Holds an item's points as a single Int value.
 */
package com.elberex.core.data

class PointsComponent(val points: Int) : Component
