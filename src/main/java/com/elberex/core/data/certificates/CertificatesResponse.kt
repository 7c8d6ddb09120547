/*
 * Gson shape of the certificates list: BaseElberexBean wraps a list of Item, one per entity, with
 * its module and its certificate files.
 */
package com.elberex.core.data.certificates

import com.elberex.core.data.CertificateItem
import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.annotations.SerializedName

/**
 * The user's certificates: per program, track or test, the issued certificate files.
 */
class CertificatesResponse : BaseElberexBean<List<CertificatesResponse.Item>, Any>() {

    /**
     * The entity is named by entityType and entityId. certificateList is empty, not null, when the
     * key is absent.
     */
    class Item(
        @SerializedName("entity_type")
        val entityType: String = "",
        @SerializedName("entity_id")
        val entityId: Int = 0,
        @SerializedName("name")
        val name: String? = null,
        @SerializedName("module_id")
        val moduleId: Int = 0,
        @SerializedName("certificate_list")
        val certificateList: List<CertificateItem> = emptyList()
    )
}
