/*
 * Turns server DTOs into the stored knowledge base models and fills missing fields with defaults.
 * Numbers become 0, timestamps 0L, names and titles become empty strings, and flags become false.
 * A category keeps its html only when desktop or mobile is non-null; otherwise html is null. Each
 * mapper copies the DTO's id as given.
 */
package com.elberex.info.services.repo

import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoCategoryStatistic
import com.elberex.info.data.local.InfoHtml
import com.elberex.info.data.local.InfoMaterial
import com.elberex.info.data.local.InfoMaterialStatistic
import com.elberex.info.data.local.InfoSubCategory
import com.elberex.info.data.requests.get.InfoCategoryDto
import com.elberex.info.data.requests.get.InfoMaterialDto
import com.elberex.info.data.requests.get.InfoSubCategoryDto

/** Server answers turned into the device's knowledge base items. */
internal fun InfoCategoryDto.toLocal() = InfoCategory(
    id = id,
    title = title.orEmpty(),
    image = image,
    html = html?.takeIf { it.desktop != null || it.mobile != null }?.let { InfoHtml(it.desktop, it.mobile) },
    order = order ?: 0,
    parentId = parentId,
    newMaterialsCount = newMaterialsCount ?: 0,
    statistic = InfoCategoryStatistic(id, viewDate ?: 0, isNew == true),
    isFavorite = isFavorite == true,
    updatedAt = updatedAt ?: 0L
)

/**
 * A subcategory with no categoryId is stored under category 0.
 */
internal fun InfoSubCategoryDto.toLocal() = InfoSubCategory(
    id = id,
    categoryId = categoryId ?: 0,
    name = name.orEmpty(),
    order = order ?: 0
)

/**
 * isPdfShareEnabled defaults to true: only an explicit false turns it off. The statistic's third
 * value is true only when viewDate is present and non-zero. For example, viewDate null gives (id,
 * 0, false, …), and viewDate 1700 gives (id, 1700, true, …).
 */
internal fun InfoMaterialDto.toLocal() = InfoMaterial(
    id = id,
    categoryId = categoryId ?: 0,
    subcategoryId = subcategoryId ?: 0,
    name = name.orEmpty(),
    order = order ?: 0,
    image = image,
    description = description,
    text = text,
    file = file,
    isLink = isLink == true,
    url = url,
    useIntegrationToken = useIntegrationToken == true,
    isPdfShareEnabled = isPdfShareEnabled != false,
    statistic = InfoMaterialStatistic(id, viewDate ?: 0, viewDate != null && viewDate != 0, isNew == true),
    isFavorite = isFavorite == true,
    updatedAt = updatedAt ?: 0L
)
