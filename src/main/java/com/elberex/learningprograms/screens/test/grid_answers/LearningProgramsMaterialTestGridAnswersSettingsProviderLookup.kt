/*
 * Returns the ProgramMaterialTestSettingsProvider from the application assembly each time it is
 * invoked, so it can be passed wherever a plain function is expected.
 */
package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.core.app.BaseApp
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider

import kotlin.jvm.functions.Function0

object LearningProgramsMaterialTestGridAnswersSettingsProviderLookup : Function0<ProgramMaterialTestSettingsProvider> {

    override fun invoke() =
        BaseApp.getApplication().assembly.getInstance(ProgramMaterialTestSettingsProvider::class.java)
}
