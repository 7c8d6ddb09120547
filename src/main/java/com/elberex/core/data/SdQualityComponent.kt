/*
 * Stateless flag object named for SD quality; only its presence matters.
 */
package com.elberex.core.data

object SdQualityComponent : Component
