/*
 * Converts a locally stored info material into a ComponentData bag of components. It sets the
 * material's id, uses its subcategory id as parent and its category id as root, and adds display
 * and state components. Optional parts such as the image, the new marker and the favorite marker
 * are added only when present or true. A material then gets either a link component or download
 * components, depending on whether it is a link.
 */
package com.elberex.info.services

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.DownloadableComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.PdfSettingsComponent
import com.elberex.core.data.ProgressComponent
import com.elberex.core.data.RootIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.PdfSettingsBean
import com.elberex.core.services.repository.Mapper
import com.elberex.info.data.local.InfoMaterial

internal class InfoMaterialMapper : Mapper<InfoMaterial, ComponentData> {
    override fun map(from: InfoMaterial): ComponentData = ComponentData {
        +IdComponent(from.id)
        +ParentIdComponent(from.subcategoryId)
        +RootIdComponent(from.categoryId)
        +TitleComponent(from.name)
        +ItemComponent(from)
        +OrderComponent(from.order)
        +from.image?.run { ImageComponent(this) }
        +DescriptionComponent(from.description)
        // A null statistic counts as not new, so no IsNewComponent is added.
        if (from.statistic?.isNew == true) +IsNewComponent
        if (from.isFavorite) +IsFavoriteComponent
        +PdfSettingsComponent(PdfSettingsBean(isPdfShareEnabled = from.isPdfShareEnabled))

        // Link materials never get download components, and a null url becomes an empty link
        // string.
        if (from.isLink) {
            +LinkUseTokenComponent(
                link = from.url.orEmpty(),
                useToken = from.useIntegrationToken
            )
        } else {
            // A null or zero-size downloadable means there is nothing to download, so neither
            // download component is added. When one is added, the status falls back to "none" if
            // the material has no download record.
            val downloadable = from.downloadable?.takeIf { it.size > 0 }
            if (downloadable != null) {
                +DownloadableComponent(downloadable)
                +DownloadStatusStringComponent(from.download?.status ?: "none")
            }
        }
        +ProgressComponent(0f, 0f)
        +IsFileComponent(from.name, from.size)
    }
}
