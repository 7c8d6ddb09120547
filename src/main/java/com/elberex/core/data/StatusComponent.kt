package com.elberex.core.data

import com.elberex.commonresources.data.StatusMaterial

/**
 * The statuses of a material (e.g. assigned, in progress, success); callers give one status or a
 * list of them.
 */
class StatusComponent(
    value: StatusMaterial? = null,
    status: StatusMaterial? = null,
    statusesMaterial: List<StatusMaterial>? = null
) : Component {

    val statusMaterials: MutableList<StatusMaterial> = (statusesMaterial ?: listOfNotNull(value ?: status)).toMutableList()

    /** The same as [statusMaterials], for callers that call it as a getter. */
    @JvmName("statusMaterialsOf")
    fun getStatusMaterials(): MutableList<StatusMaterial> = statusMaterials

    constructor(statusesMaterial: List<StatusMaterial>) : this(null, null, statusesMaterial)

    constructor(values: Array<StatusMaterial>) : this(null, null, values.toList())
}
