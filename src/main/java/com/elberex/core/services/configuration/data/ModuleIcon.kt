package com.elberex.core.services.configuration.data

/**
 * A module's side-menu icon as the server sends it: the address of the image.
 */
typealias ModuleIcon = String
