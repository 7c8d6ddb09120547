package com.elberex.core.features.locale.usecase

import com.elberex.core.services.LocaleModel

/**
 * The content language chosen on this device is not offered any more; the user picks one of
 * [locales].
 */
class ContentLanguageNotExistsThrowable(val locales: List<LocaleModel>) : Throwable("Content language does not exist")
