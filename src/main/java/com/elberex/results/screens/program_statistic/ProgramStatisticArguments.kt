package com.elberex.results.screens.program_statistic

import com.elberex.screens.ScreenArguments

/** The program [programId] of the learning module [moduleId]. */
class ProgramStatisticArguments(val moduleId: Int, val programId: Int) : ScreenArguments
