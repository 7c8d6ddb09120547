/*
 * Sends markdown link clicks to a listener stored as a tag on a view, checking the view and then
 * its direct parent, and otherwise to the callback given to the constructor.
 */
package com.elberex.core.utils.markdown

import android.view.View
import com.elberex.core.R_2

class ElberexLinkResolver(
    defaultLinkListener: (String) -> Unit
) {
    private val defaultLinkResolver = object : LinkListener {
        override fun onLinkClick(link: String) {
            defaultLinkListener(link)
        }
    }

    fun addLinkListener(widget: View, listener: LinkListener) {
        // A new call replaces any listener already tagged on this view. A tag on the view that is
        // not a LinkListener still stops the lookup from reaching the parent, so the default
        // listener is used.
        widget.setTag(R_2.id.markdown_link_listener_tag_id, object : LinkListener {
            override fun onLinkClick(link: String) {
                listener.onLinkClick(link)
            }
        })
    }

    // Looks up a listener on the view, then on its parent, falling back to the default one
    fun getLinkListener(widget: View): LinkListener =
        (widget.getTag(R_2.id.markdown_link_listener_tag_id)
            ?: (widget.parent as? View)?.getTag(R_2.id.markdown_link_listener_tag_id))
            .let { tag -> tag as? LinkListener ?: defaultLinkResolver }

    interface LinkListener {
        fun onLinkClick(link: String)
    }
}
