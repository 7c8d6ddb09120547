package com.elberex.profile.screens.profile

/**
 * Refreshes what the profile screen shows from the server: the user (without groups) and the
 * favorites.
 */
suspend fun fetchProfileData(viewModel: ProfileViewModel) {
    viewModel.userRepository.fetch(false)
    viewModel.favoritesService.fetch()
}
