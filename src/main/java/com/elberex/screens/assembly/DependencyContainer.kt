package com.elberex.screens.assembly

/**
 * A set of @Provides methods added to the Assembly.
 */
interface DependencyContainer
