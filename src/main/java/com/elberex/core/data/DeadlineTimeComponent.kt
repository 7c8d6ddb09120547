/*
 * A component holding a deadline time as a long.
 */
package com.elberex.core.data

class DeadlineTimeComponent(val time: Long) : Component
