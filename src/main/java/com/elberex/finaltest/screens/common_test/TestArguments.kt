package com.elberex.finaltest.screens.common_test

import com.elberex.screens.ScreenArguments

/**
 * The test (or survey) a process screen runs.
 */
class TestArguments(val id: Int) : ScreenArguments
