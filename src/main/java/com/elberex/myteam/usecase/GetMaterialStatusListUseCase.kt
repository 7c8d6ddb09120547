/*
 * Loads the status breakdown for one material and builds a MaterialStatusModel for each status
 * that has at least one user. Every model is tagged with the requested material id and type. The
 * list order follows the add calls: on review, refinement, declined, accepted, then not started.
 * If the response has no statuses, the result is an empty list.
 */
package com.elberex.myteam.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.myteam.data.models.MaterialStatusModel
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.services.MyTeamApiService
import com.elberex.myteam.services.dtos.materials.StatusDto

class GetMaterialStatusListUseCase(private val api: MyTeamApiService) : UseCase<GetMaterialStatusListUseCase.Argument, List<MaterialStatusModel>>() {

    override suspend fun execute(args: Argument): List<MaterialStatusModel> {
        val r = api.getMaterialStatusList(args.materialsType, args.materialId, args.parentId).success
        return arrayListOf<MaterialStatusModel>().apply {
            // A status is added only when its users count is above 0. A null count is treated as
            // 0, so that status is skipped.
            r.statuses?.onReview?.takeIf { (it.users ?: 0) > 0 }?.run { add(mapStatus(args.materialId, args.materialsType, this)) }
            r.statuses?.refinement?.takeIf { (it.users ?: 0) > 0 }?.run { add(mapStatus(args.materialId, args.materialsType, this)) }
            r.statuses?.declined?.takeIf { (it.users ?: 0) > 0 }?.run { add(mapStatus(args.materialId, args.materialsType, this)) }
            r.statuses?.accepted?.takeIf { (it.users ?: 0) > 0 }?.run { add(mapStatus(args.materialId, args.materialsType, this)) }
            r.statuses?.notStarted?.takeIf { (it.users ?: 0) > 0 }?.run { add(mapStatus(args.materialId, args.materialsType, this)) }
        }
    }

    /**
     * Copies name, users and attempts, using "" and 0 when a value is missing. Only "refinement"
     * is renamed, to "rejected". Any other regularName is kept as is, and a null regularName
     * becomes "".
     */
    private fun mapStatus(id: Int, type: String, dto: StatusDto): MaterialStatusModel {
        return MaterialStatusModel(
            id,
            type,
            dto.name ?: "",
            dto.users ?: 0,
            dto.attempts ?: 0,
            when (dto.regularName) {
                "checking" -> "checking"
                "refinement" -> "rejected" // статус доработки в модели называется rejected
                "completed" -> "completed"
                "failed" -> "failed"
                "not_started" -> "not_started"
                else -> dto.regularName ?: ""
            }
        )
    }

    class Argument(val materialsType: String, val materialId: Int, val parentId: ParentId)
}
