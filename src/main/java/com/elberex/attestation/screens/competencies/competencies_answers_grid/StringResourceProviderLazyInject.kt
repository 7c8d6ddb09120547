/*
 * A function object that callers invoke to obtain the string resource provider; each invoke
 * repeats the assembly lookup and returns the result typed as Any.
 */
package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.core.app.BaseApp

/** Resolves the [AttestationStringResourceProvider] from the application assembly. */
object StringResourceProviderLazyInject : () -> Any {
    override fun invoke(): Any =
        BaseApp.getApplication().assembly.getInstance(AttestationStringResourceProvider::class.java)
}
