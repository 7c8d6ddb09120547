package com.elberex.core.navigation.controllers

/** The same controller under the spelling the activity uses. */
typealias BlockinMessageShowingController<T> = BlockingMessageShowingModuleController<T>
