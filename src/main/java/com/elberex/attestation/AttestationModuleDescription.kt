/*
 * Describes the attestation module: its default title comes from a string resource, and its icon
 * is a drawer drawable.
 */
package com.elberex.attestation

import android.content.Context

import com.elberex.core.module.ElberexModuleDescription

class AttestationModuleDescription constructor(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String =
        context.getString(R.string.tests_screen_title_text)

    override fun getDrawable(): Int = R.drawable.ic_drawer_tests
}
