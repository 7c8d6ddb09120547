package com.elberex.profile.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * What a profile link names: the module, the page (INFO or UNTIL_TOMORROW), the sub-page under
 * INFO, and whether it opens as a single screen.
 */
class ProfileFormatterArguments(
    moduleId: Int,
    screen: ProfilePage? = null,
    val nextPage: ProfilePage? = null,
    val isSingleScreen: Boolean = false
) : RouterFormatterArguments(moduleId) {

    val page: ProfilePage? = screen
}
