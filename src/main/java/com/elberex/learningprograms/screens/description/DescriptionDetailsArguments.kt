package com.elberex.learningprograms.screens.description

import com.elberex.screens.ScreenArguments

/** The "about" sheet of the stored program [programId] of module [moduleId]. */
class DescriptionDetailsArguments(val moduleId: Int, val programId: Int) : ScreenArguments
