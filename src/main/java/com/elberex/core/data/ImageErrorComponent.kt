package com.elberex.core.data

/**
 * The drawable shown when an item has no image or it fails to load.
 */
class ImageErrorComponent(idRes: Int) : Component {
    val drawableRes: Int = idRes
}
