/*
 * Holds the id of an item's root as an Int.
 */
package com.elberex.core.data

class RootIdComponent(val id: Int) : Component
