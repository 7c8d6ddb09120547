/*
 * Opens the external link URL that the view model resolves for a module entity.
 */
package com.elberex.profile.screens.dashboard

import com.elberex.core.data.LinkUseTokenComponent

suspend fun DashboardScreen.openExternalLink(moduleId: Int, entityId: Int, linkComponent: LinkUseTokenComponent) {
    // collect suspends until the flow completes, and each emitted URL is opened in turn.
    viewModel.getExternalLinkFlow(moduleId, entityId, linkComponent.url, linkComponent.useTokenIntegration).collect { url ->
        openLink(url)
    }
}
