/*
 * Function object that returns the CoreStringProvider from the application assembly, resolving it
 * on each invoke.
 */
package com.elberex.learningprograms.filters

import com.elberex.core.app.BaseApp
import com.elberex.core.utils.CoreStringProvider

object SortLearningProgramComponentFilterStringProvider : () -> CoreStringProvider {
    override fun invoke(): CoreStringProvider = BaseApp.getApplication().assembly.getInstance(CoreStringProvider::class.java)
}
