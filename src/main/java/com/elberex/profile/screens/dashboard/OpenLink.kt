package com.elberex.profile.screens.dashboard

import com.elberex.common_utils.navigation.Navigation

/**
 * Opens an outside link (a browser or the app that handles it).
 */
fun DashboardScreen.openLink(url: String) {
    navigate(Navigation.Url(url))
}
