/*
 * Returns the ConfigurationManager instance from the application's assembly each time it is
 * invoked, typed as Any?.
 */
package com.elberex.results.screens.survey_scores

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

internal object SurveyScoresInteractorConfigurationManagerProvider : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance<ConfigurationManager>()
    }
}
