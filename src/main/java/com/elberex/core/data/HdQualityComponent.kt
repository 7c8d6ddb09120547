/*
 * A marker component with no data, where only its presence counts.
 */
package com.elberex.core.data

object HdQualityComponent : Component
