/*
 * Holds an item's order number as an Int.
 */
package com.elberex.core.data

class OrderComponent(val order: Int) : Component
