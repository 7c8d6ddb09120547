/*
 * A component with a title and two flags: active and voted.
 */
package com.elberex.core.data

class AverageScoreComponent(val title: String, val isActive: Boolean, val isVoted: Boolean) : Component
