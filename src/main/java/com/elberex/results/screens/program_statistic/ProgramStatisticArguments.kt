package com.elberex.results.screens.program_statistic

import com.elberex.screens.ScreenArguments

/** The program or track [programId] (of the content [type]) of the learning module [moduleId]. */
class ProgramStatisticArguments(val moduleId: Int, val programId: Int, val type: String) : ScreenArguments
