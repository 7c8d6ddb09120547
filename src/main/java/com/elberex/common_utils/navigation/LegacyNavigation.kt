package com.elberex.common_utils.navigation

/**
 * Base of the routers' own navigation commands (ToXScreen classes), each handled in its router's
 * navigate.
 */
open class LegacyNavigation : Navigation()
