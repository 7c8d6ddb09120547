package com.elberex.attestation.screens.tests.results

import com.elberex.screens.ScreenArguments

/** The result of a finished test; [isTimeOver] when its time ran out. */
class TestResultArguments(val id: Int, val isTimeOver: Boolean) : ScreenArguments
