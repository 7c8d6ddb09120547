/*
 * A component holding an item's adapter position, which can be changed.
 */
package com.elberex.core.data

class AdapterPositionComponent(var position: Int) : Component
