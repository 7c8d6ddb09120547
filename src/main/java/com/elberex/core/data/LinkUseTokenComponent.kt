package com.elberex.core.data

/**
 * An external link of an item, and whether it opens with the user's integration token.
 */
class LinkUseTokenComponent(link: String, useToken: Boolean) : Component {
    val url: String = link
    val useTokenIntegration: Boolean = useToken
}
