/*
 * Returns the IsNewEntityRepository from the application's assembly each time it is invoked, so
 * the lookup is deferred until it is needed.
 */
package com.elberex.attestation.screens.common.list

import com.elberex.core.app.BaseApp
import com.elberex.core.features.is_new.data.IsNewEntityRepository

internal object LazyInjectIsNewEntityRepository : () -> Any {
    override fun invoke() : IsNewEntityRepository {
        return BaseApp
                .getApplication()
                .assembly
                .getInstance(IsNewEntityRepository::class.java)
    }
}
