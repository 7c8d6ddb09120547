package com.elberex.learningprograms.screens.longread

import com.elberex.screens.ScreenArguments

/** The long read material [materialId] of a program, shown under [title]. */
class LongreadArguments(val materialId: Int, val title: String) : ScreenArguments
