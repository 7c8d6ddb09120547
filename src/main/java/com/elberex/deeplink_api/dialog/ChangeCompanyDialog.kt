package com.elberex.deeplink_api.dialog

import com.elberex.common_utils.notification.Dialog

/**
 * Makes the "switch company?" dialog; the listener gets true when the user agrees.
 */
interface ChangeCompanyDialog {

    operator fun invoke(listener: (Boolean) -> Unit): Dialog
}
