/*
 * Fetches the team's modules for a ParentId and maps each one to a MaterialModuleModel with its
 * id, title and content types.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.data.ContentTypeConverter
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.myteam.data.models.MaterialModuleModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService

/**
 * The modules whose materials the team has, titled as the app's menu titles them.
 */
class GetModuleListUseCase(
    private val api: MyTeamApiService,
    private val moduleDescriptionProvider: ModuleDescriptionProvider,
) : UseCase<ParentId, List<MaterialModuleModel>>() {

    private val contentTypeConverter = ContentTypeConverter()

    /**
     * A null module list gives an empty result. The title prefers the module description's title,
     * then the server name, then an empty string. The type string becomes content types through
     * ContentTypeConverter.
     */
    override suspend fun execute(args: ParentId): List<MaterialModuleModel> =
        api.getModules(args).orEmpty().map { dto ->
            MaterialModuleModel(
                dto.id,
                moduleDescriptionProvider.getModuleDescription(dto.id)?.title ?: dto.name.orEmpty(),
                contentTypeConverter.toContentTypes(dto.type),
            )
        }
}
