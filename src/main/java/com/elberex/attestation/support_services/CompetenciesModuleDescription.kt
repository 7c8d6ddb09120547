/*
 * Describes the competencies module: a fixed drawer icon and a default title read from string
 * resources through the given context.
 */
package com.elberex.attestation.support_services

import android.content.Context

import com.elberex.attestation.R
import com.elberex.core.string
import com.elberex.core.module.ElberexModuleDescription

class CompetenciesModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDrawable(): Int =
        R.drawable.ic_drawer_tests

    override fun getDefaultTitle(context: Context): String {
        return context.string(R.string.competencies_screen_title_text)
    }
}
