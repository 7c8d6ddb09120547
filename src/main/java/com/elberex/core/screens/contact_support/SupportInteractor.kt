package com.elberex.core.screens.contact_support

import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The support contacts screen reads everything from the configuration, so its interactor has no
 * work of its own.
 */
class SupportInteractor @Inject constructor() : Interactor()
