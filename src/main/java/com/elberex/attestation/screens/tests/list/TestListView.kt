package com.elberex.attestation.screens.tests.list

import com.elberex.attestation.R
import com.elberex.attestation.screens.common.list.AttestationListView

/**
 * The tests tab's list; its title names the tab.
 */
internal class TestListView : AttestationListView() {

    override fun getTitle(): String = context.getString(R.string.tests_screen_title_text)
}
