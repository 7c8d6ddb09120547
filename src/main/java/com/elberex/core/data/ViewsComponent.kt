/*
 * Holds a viewed flag as an Int plus a view count; viewed mirrors isViewed.
 */
package com.elberex.core.data

class ViewsComponent(val isViewed: Int, val views: Int) : Component {
    val viewed: Int get() = isViewed
}
