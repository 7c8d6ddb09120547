/*
 * Holds a liked flag as an Int plus a like count; liked simply mirrors isLiked.
 */
package com.elberex.core.data

class LikeComponent(val isLiked: Int, val likes: Int) : Component {
    val liked: Int get() = isLiked
}
