/*
 * Holds a tag text; tagTitle returns that same tag.
 */
package com.elberex.core.data

class TagComponent(val tag: String) : Component {
    val tagTitle: String get() = tag
}
