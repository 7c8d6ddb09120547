package com.elberex.myteam.data.models

/**
 * A module heading in the check-required list, with how many attempts wait for a check in it.
 */
class MaterialAttemptModuleModel(
    val module: MaterialModuleModel,
    var itemsCount: Int,
)
