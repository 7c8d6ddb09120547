package com.elberex.core.data

import com.elberex.core.view.image.ErrorDesc

/**
 * The stub (icon and background colour) shown when an item has no image.
 */
class ImageErrorDescComponent(val image: ErrorDesc) : Component
