@file:JvmName("ModuleConfigurationExtensions")

package com.elberex.core

import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/** The configuration of the module the presenter's screen belongs to (property form). */
val Presenter<*, *, *, *>.moduleConfiguration: ConfigurationModule
    get() = getModuleConfiguration()

/** The configuration of the module the interactor's screen belongs to (property form). */
val Interactor.moduleConfiguration: ConfigurationModule
    get() = getModuleConfiguration()
