package com.elberex.core.data

/**
 * How an item's image area is drawn: type 1 on the surface background with a divider.
 */
class ImageStyleComponent(val type: Int) : Component
