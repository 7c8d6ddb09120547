/*
 * Flag object with no fields; only whether an item holds it counts.
 */
package com.elberex.core.data

object IsMaterialUnsupportedComponent : Component
