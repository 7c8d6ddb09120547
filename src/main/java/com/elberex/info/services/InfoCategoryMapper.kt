/*
 * Turns a stored InfoCategory into a ComponentData list describing one category card. Id, title
 * and image components come first, with a fallback icon that depends on whether the category has
 * HTML content. Download components are added only when the category has the data for them. The
 * new-materials count comes from the stored value online and is recomputed from local material
 * statistics offline. HTML categories get an extra block: the new marker, a size description and
 * the file matching the device class.
 */
package com.elberex.info.services

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ApiFileComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorResourceComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.repository.Mapper
import com.elberex.core.utils.FileSizeUtils
import com.elberex.info.data.local.InfoCategory
import javax.inject.Inject

class InfoCategoryMapper @Inject constructor(
    @param:IsTablet val isTablet: Boolean
): Mapper<InfoCategory, ComponentData> {

    /**
     * Resolved when the mapper is constructed, unlike the providers below, which are looked up on
     * first use.
     */
    private val infoStringProvider: InfoStringProvider =
        BaseApp.getApplication().assembly.getInstance(InfoStringProvider::class.java)

    private val stringProvider: StringProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(StringProvider::class.java)
    }

    private val iconProvider: MaterialIconProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(MaterialIconProvider::class.java)
    }

    private val networkStateProvider: NetworkStateProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }

    /**
     * Network state is read on every call, so the same category can map to different new counts
     * depending on connectivity.
     */
    override fun map(from: InfoCategory): ComponentData {
        val isHtml = from.html != null
        return ComponentData {
            +IdComponent(from.id)
            +TitleComponent(from.title)
            if (isHtml) {
                +ImageErrorResourceComponent(from.image, iconProvider.getIconLight("info_material"))
            } else {
                +ImageErrorResourceComponent(from.image, iconProvider.getIconLight("info"))
            }
            +from.image?.let(::ImageComponent)
            // A downloadable whose size is zero or less adds no DownloadableComponent.
            from.downloadable
                ?.takeIf { it.size > 0 }
                ?.let { +DownloadableComponent(it) }
            from.download
                ?.status
                ?.let { +DownloadStatusStringComponent(it) }
            +ProgressComponent(0F, 0F)

            // Offline, new materials are counted from the locally stored statistics
            val newMaterialsCount = if (!networkStateProvider.isConnected) {
                // Example: offline, with two subcategories holding five materials, two of them
                // with statistic.isNew true, the count is 2. With no materials at all, the stored
                // newMaterialsCount is used.
                val materialList = from.subcategories
                    .sortedByDescending { it.order }
                    .flatMap { it.materials }
                if (materialList.isNotEmpty()) {
                    materialList.count { it.statistic?.isNew == true }
                } else {
                    from.newMaterialsCount
                }
            } else {
                from.newMaterialsCount
            }
            +IsNewCountComponent(newMaterialsCount)

            +from.html?.let { html ->
                +if (from.statistic?.isNew == true) IsNewComponent else null
                // Any downloadable, whatever its size, gives a description with its size formatted
                // using the provider's unit list.
                from.downloadable?.let { downloadable ->
                    +DescriptionComponent(
                        infoStringProvider.getDownloadString(
                            FileSizeUtils.readableFileSizeAdvertised(
                                downloadable.size,
                                stringProvider.getSizeUnitList(),
                            )
                        )
                    )
                }

                // The let's value is its last expression: an ApiFileComponent for the desktop file
                // on tablets or the mobile file otherwise, or null when that variant is missing.
                // That value is what the outer plus adds.
                html.let { _html ->
                    if (isTablet) _html.desktop else _html.mobile
                }?.let {
                    ApiFileComponent(it)
                }
            }
        }
    }
}
