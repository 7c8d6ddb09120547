package com.elberex.core.view.adapters.tags

import com.elberex.core.screens.BaseRouter

/**
 * How a strip of tags behaves: with [showMoreTag], at most [showMoreMinCount] slots are shown,
 * the last one a "more" tag that opens all tags on a screen titled [moreScreenTitle] through
 * [router].
 */
class TagConfig(
    val router: BaseRouter? = null,
    val moreScreenTitle: String? = null,
    val showMoreTag: Boolean = false,
    val showMoreMinCount: Int = DEFAULT_SHOW_MORE_MIN_COUNT
) {
    companion object {
        const val DEFAULT_SHOW_MORE_MIN_COUNT = 5
    }
}

/** A tag strip that ends with a "more" tag opening all tags through this router. */
fun BaseRouter.withTagMore(moreScreenTitle: String? = null): TagConfig =
    TagConfig(router = this, moreScreenTitle = moreScreenTitle, showMoreTag = true)

/** A tag strip that ends with a "more" tag opening all tags through [router]. */
@JvmName("withTagMoreOf")
fun withTagMore(router: BaseRouter, moreScreenTitle: String? = null): TagConfig =
    router.withTagMore(moreScreenTitle)
