/*
 * Shows the given throwable to the user as an error message through the presenter's view.
 */
package com.elberex.learningprograms.screens.details

import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.showMessage

internal fun LearningProgramDetailsPresenter.showExternalFileError(e: Throwable) =
    view.showMessage(CommonMessage.error(e))
