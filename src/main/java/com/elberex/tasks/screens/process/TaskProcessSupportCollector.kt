/*
 * Shows the support button and points it at the support screen once a support configuration
 * arrives.
 */
package com.elberex.tasks.screens.process

import android.view.View

import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.core.screens.BaseRouter

import kotlinx.coroutines.flow.FlowCollector

internal class TaskProcessSupportCollector(
    private val supportButton: View,
    private val screen: TaskProcessScreen
) : FlowCollector<SupportModel?> {
    override suspend fun emit(value: SupportModel?) {
        // A null value leaves the button as it was, so it is never hidden here; a later non-null
        // value only replaces the click listener.
        if (value != null) {
            supportButton.visibility = View.VISIBLE
            supportButton.setOnClickListener {
                screen.navigate(BaseRouter.toSupportScreen())
            }
        }
    }
}
