package com.elberex.complain_api.dialog

import com.elberex.common_utils.notification.Dialog

/**
 * The sheet to report a comment or review; [Arguments.callback] runs once the report is sent.
 */
abstract class ComplainContentDialog : Dialog() {
    class Arguments(
        val entityType: String,
        val entityId: Int,
        val commentType: String,
        val commentId: Int,
        val callback: () -> Unit
    )
}
