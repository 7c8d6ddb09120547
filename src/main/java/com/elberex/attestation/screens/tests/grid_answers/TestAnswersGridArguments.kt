package com.elberex.attestation.screens.tests.grid_answers

import com.elberex.screens.ScreenArguments

/**
 * The answers grid of a test's attempt: the best attempt or the last one. An attempt that is not
 * the current one can be retried when [repeatableText] is given.
 */
class TestAnswersGridArguments(
    val id: Int,
    val isShowBestResult: Boolean,
    val isCurrent: Boolean = false,
    val repeatableText: String? = null
) : ScreenArguments
