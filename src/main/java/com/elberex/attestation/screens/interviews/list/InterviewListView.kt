/*
 * Supplies the interview tab's title to the shared attestation list screen.
 */
package com.elberex.attestation.screens.interviews.list

import com.elberex.attestation.R
import com.elberex.attestation.screens.common.list.AttestationListView

internal class InterviewListView : AttestationListView() {

    override fun getTitle() = context.getString(R.string.tests_interview_tab)
}
