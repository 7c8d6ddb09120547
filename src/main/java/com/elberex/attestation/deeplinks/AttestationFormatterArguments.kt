package com.elberex.attestation.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

/**
 * Defaults describe the tests tab with no material. [isRoot] clears the stack, [isSingleScreen] opens the
 * link over the current screen; [attemptId] names a checked attempt (pushes), whose test opens as [id] does.
 */
class AttestationFormatterArguments(
    moduleId: Int,
    val category: AttestationCategory = AttestationCategory.TESTS,
    val id: Int? = null,
    val isRoot: Boolean = false,
    val attemptId: Int? = null,
    val isSingleScreen: Boolean = false
) : RouterFormatterArguments(moduleId) {

    /** The form other modules' routers use: the material as contentId, opened on its own. */
    constructor(
        moduleId: Int,
        categoryType: AttestationCategory = AttestationCategory.TESTS,
        contentId: Int,
        isFullScreenOpening: Boolean
    ) : this(moduleId, categoryType, contentId, isSingleScreen = isFullScreenOpening)
}
