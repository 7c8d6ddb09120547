/*
 * Turns a stored long-read material into a page model for display. It looks the material up by id
 * and sorts its pages by position. It then merges in each page's progress, matched by uuid, and
 * the next page's title. A missing material ends the call with an exception.
 */
package com.elberex.learningprograms.usecase

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.MaterialDoesNotExistsException
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.model.LongReadMaterialModel
import com.elberex.learningprograms.data.model.LongReadPageModel
import com.elberex.user_api.data.UserRepository

class GetLongReadMaterialUseCase(private val db: LearningProgramsCompoundProvider,
                                 private val userRepository: UserRepository) : UseCase<GetLongReadMaterialUseCase.Arguments, GetLongReadMaterialUseCase.Result>() {

    override suspend fun execute(args: Arguments): Result {
        // The user is fetched before the material lookup. isSkipEnable is true if either the user
        // setting or the material setting allows skipping.
        val user = userRepository.getUser()
        val materials = db.getMaterialByIds(args.materialId)

        if (materials.isEmpty()) {
            throw MaterialDoesNotExistsException(args.materialId)
        }

        val material = materials.first()
        // When the material has no statistic, the map is empty and every page's progress becomes
        // 0.
        val statistic = material.statistic?.longreadPages?.associateBy { it.uuid }
                ?: emptyMap()

        // serialNumber is the index after sorting, not the stored position. Positions 3, 7 and 10
        // give serial numbers 0, 1 and 2. The last page gets a null nextTitle.
        val pages = (material.longreadPages?.sortedBy { it.position }
                ?: emptyList())
        return Result(LongReadMaterialModel(id = material.id,
                name = material.name,
                isSkipEnable = user.allowSkipMaterials || material.allowSkipPages,
                pages = pages.mapIndexed { index, page ->
                    LongReadPageModel(
                            longreadId = page.longreadId,
                            uuid = page.uuid,
                            serialNumber = index,
                            title = page.title,
                            nextTitle = if (index != pages.lastIndex) pages[index + 1].title else null,
                            file = FileModel(
                                    url = page.file?.url.orEmpty(),
                                    size = page.file?.size ?: 0L
                            ),
                            progress = ((statistic[page.uuid]?.percent ?: 0) / 100F),
                            format = when (page.format) {
                                "markdown" -> LongReadPageModel.Type.Markdown
                                else -> LongReadPageModel.Type.Html
                            },
                            images = page.images.mapNotNull { img ->
                                img.origin?.let { origin ->
                                    FileModel(
                                            url = origin.url.orEmpty(),
                                            size = origin.size
                                    )
                                }
                            }
                    )
                }
        ))
    }

    class Arguments(
            val materialId: Int
    )

    class Result(
            val material: LongReadMaterialModel
    )
}
