/*
 * Loads a searchable, paged user list and single-user details from the org-structure API. It maps
 * network DTOs into UI models and turns selected HTTP error codes into CodeException values.
 * getUsers exposes a PagedSource flow that starts at page 1. getUser maps one user together with
 * their chief and nested groups. Three private toModel overloads replace missing fields with 0,
 * empty strings or null.
 */
package com.ixvator.orgstructure.data

import com.ixvator.orgstructure.data.model.OrgStructureGroupModel
import com.ixvator.orgstructure.data.model.OrgStructureUserListItemModel
import com.ixvator.orgstructure.data.model.OrgStructureUserListModel
import com.ixvator.orgstructure.data.model.OrgStructureUserModel
import com.ixvator.orgstructure.data.network.OrgStructureApi
import com.ixvator.orgstructure.data.network.OrgStructureUserDto
import com.ixvator.orgstructure.data.network.OrgStructureUserListItemDto
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.CodeException
import kotlinx.coroutines.flow.Flow
import retrofit2.HttpException

class OrgStructureRepository(val api: OrgStructureApi) {

    fun getUsers(search: String): Flow<PagedSource.ResultPage<Int, OrgStructureUserListModel>> {
        return PagedSource(
            initialKey = 1,
            sourceRequest = { key ->
                try {
                    // Each page holds exactly one list element wrapping all users from the
                    // response plus the total count. A missing success block gives an empty list
                    // with count 0.
                    val items = mutableListOf<OrgStructureUserListModel>()
                    val response = api.getUsers(search, key)

                    items.add(
                        OrgStructureUserListModel(
                            response.success?.items?.map { toModel(it) } ?: emptyList(),
                            response.success?.meta?.pagination?.totalCount ?: 0
                        )
                    )

                    // The next key comes from the meta's nextPage(), or null when success or meta
                    // is missing. The previous key is always null.
                    PagedSource.Page(
                        items,
                        response.success?.meta?.nextPage(),
                        null
                    )
                } catch (e: Throwable) {
                    // A 405 response is reported as CodeException(1006)
                    PagedSource.Page(
                        listOf(),
                        null,
                        null,
                        e.takeUnless { it is HttpException && it.code() == 405 }
                            ?: CodeException(1006)
                    )
                }
            },
        ).getFlow()
    }

    /**
     * Returns null when the response has no success body. A 404 is rethrown as
     * CodeException(13001) and a 405 as CodeException(1006). Any other error, including non-HTTP
     * ones, is rethrown unchanged.
     */
    suspend fun getUser(id: Int): OrgStructureUserModel? {
        return try {
            api.getUsers(id).success?.let { toModel(dto = it) }
        } catch (e: Throwable) {
            when {
                e is HttpException && e.code() == 404 -> {
                    throw CodeException(13001)
                }
                e is HttpException && e.code() == 405 -> {
                    throw CodeException(1006)
                }
                else -> throw e
            }
        }
    }

    /**
     * A missing id becomes 0, and an empty phone or email becomes null, so callers only need to
     * check for null.
     */
    private fun toModel(dto: OrgStructureUserListItemDto): OrgStructureUserListItemModel {
        return OrgStructureUserListItemModel(
            id = dto.id ?: 0,
            name = "${dto.firstName} ${dto.lastName}",
            image = ImageModel(dto.image),
            phone = dto.phone?.takeIf { it.isNotEmpty() },
            email = dto.email?.takeIf { it.isNotEmpty() },
        )
    }

    private fun toModel(dto: OrgStructureUserDto): OrgStructureUserModel {
        // A chief without an id is dropped entirely. That makes the later id ?: 0 fallback
        // unreachable.
        val chief = dto.chief?.takeIf { it.id != null }?.let {
            OrgStructureUserModel.Chief(
                id = it.id ?: 0,
                name = it.name ?: "",
                phone = it.phone?.takeIf { it.isNotEmpty() },
                email = it.email?.takeIf { it.isNotEmpty() },
            )
        }
        val groups = dto.groups?.map { toModel(dto = it) } ?: emptyList()
        return OrgStructureUserModel(
            id = dto.id ?: 0,
            name = "${dto.firstName} ${dto.lastName}",
            image = ImageModel(dto.image),
            phone = dto.phone?.takeIf { it.isNotEmpty() },
            email = dto.email?.takeIf { it.isNotEmpty() },
            chief = chief,
            groups = groups,
        )
    }

    /**
     * Recurses through child, so the response's nested group chain becomes an equally deep chain
     * of models.
     */
    private fun toModel(dto: OrgStructureUserDto.GroupDto): OrgStructureGroupModel {
        return OrgStructureGroupModel(
            id = dto.id ?: 0,
            name = dto.name ?: "",
            child = dto.child?.let { toModel(it) }
        )
    }
}
