/*
 * A status string with its text and an optional colour Int.
 */
package com.elberex.core.data

class StatusStringWithTextComponent(val status: String, val text: String, val color: Int? = null) : Component
