package com.elberex.attestation.screens.tests.answers

import com.elberex.screens.ScreenArguments

/** One answered question of a test's attempt (best or last), by its position. */
class TestAnswersArguments(val id: Int, val position: Int, val showBest: Boolean) : ScreenArguments
