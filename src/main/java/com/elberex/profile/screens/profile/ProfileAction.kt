package com.elberex.profile.screens.profile

/**
 * A row of the profile screen, each leading to one screen.
 */
sealed class ProfileAction {
    object Downloads : ProfileAction()
    class Favorites(val count: Int) : ProfileAction()
    object Info : ProfileAction()
    object Settings : ProfileAction()
}
