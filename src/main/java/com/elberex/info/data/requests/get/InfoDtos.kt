/*
 * Gson shapes of the categories, subcategories and materials the server sends, including the
 * per-item statistics (is_new, view_date) and favorite mark. Every field has a default, so a key
 * missing from the JSON leaves null, or 0 for id. Nullable order, counts and flags must be given
 * fallbacks wherever they are turned into the device models.
 */
package com.elberex.info.data.requests.get

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName

/** A category as the server sends it. */
class InfoCategoryDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("title") val title: String? = null,
    @SerializedName("image") val image: Image? = null,
    @SerializedName("html") val html: InfoHtmlDto? = null,
    @SerializedName("order") val order: Int? = null,
    @SerializedName("parent_id") val parentId: Int? = null,
    @SerializedName("new_materials_count") val newMaterialsCount: Int? = null,
    @SerializedName("is_new") val isNew: Boolean? = null,
    @SerializedName("view_date") val viewDate: Int? = null,
    @SerializedName("is_favorite") val isFavorite: Boolean? = null,
    @SerializedName("updated_at") val updatedAt: Long? = null
)

/**
 * The interactive catalog archives; the device category reads mobile first and falls back to
 * desktop.
 */
class InfoHtmlDto(
    @SerializedName("desktop") val desktop: ApiFile? = null,
    @SerializedName("mobile") val mobile: ApiFile? = null
)

/** A subcategory as the server sends it. */
class InfoSubCategoryDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("category_id") val categoryId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("order") val order: Int? = null
)

/** A material as the server sends it. */
class InfoMaterialDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("category_id") val categoryId: Int? = null,
    @SerializedName("subcategory_id") val subcategoryId: Int? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("order") val order: Int? = null,
    @SerializedName("image") val image: Image? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("file") val file: ApiFile? = null,
    @SerializedName("is_link") val isLink: Boolean? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("use_integration_token") val useIntegrationToken: Boolean? = null,
    @SerializedName("is_pdf_share_enabled") val isPdfShareEnabled: Boolean? = null,
    @SerializedName("is_new") val isNew: Boolean? = null,
    @SerializedName("view_date") val viewDate: Int? = null,
    @SerializedName("is_favorite") val isFavorite: Boolean? = null,
    @SerializedName("updated_at") val updatedAt: Long? = null
)
