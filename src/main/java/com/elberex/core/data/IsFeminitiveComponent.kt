/*
 * Stateless singleton flag; only whether an item holds it matters.
 */
package com.elberex.core.data

object IsFeminitiveComponent : Component
