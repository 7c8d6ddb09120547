/*
 * Profile screens a deeplink can target, and the subpages that can follow INFO.
 */
package com.elberex.profile.deeplinks

enum class ProfilePage {
    INFO,
    FAVORITES,
    DOWNLOADS,
    SETTINGS,
    UNTIL_TOMORROW
}
