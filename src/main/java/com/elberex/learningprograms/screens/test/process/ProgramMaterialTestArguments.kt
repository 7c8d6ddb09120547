package com.elberex.learningprograms.screens.test.process

import com.elberex.screens.ScreenArguments

/** The test material [id] of program [programId]. */
class ProgramMaterialTestArguments(val id: Int, val programId: Int) : ScreenArguments
