package com.elberex.attestation.screens.attestation

import com.elberex.attestation.R_2
import com.elberex.core.screens.InfinityPagerView
import javax.inject.Inject

/**
 * The evaluations screen's tabs; the title is the module's.
 */
class AttestationHomeView @Inject constructor() : InfinityPagerView<AttestationHomePresenter>() {

    override fun getLayoutId(): Int = R_2.layout.screen_attestation_home

    override fun updateToolbar() {
        title = context.getString(R_2.string.tests_screen_title_text)
    }
}
