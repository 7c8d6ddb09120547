package com.elberex.categories.data

import com.elberex.categories.data.db.CategoryTable
import com.elberex.categories.data.model.CategoryModel
import com.elberex.categories.data.network.CategoriesApi
import com.elberex.commonresources.ext.receivePages

/**
 * The categories of a module's content, fetched from the server and kept in the database.
 */
class CategoriesRepository(
    private val api: CategoriesApi,
    private val db: CategoriesProvider
) {

    suspend fun fetch(moduleId: Int, type: String) {
        val categories = receivePages { list: MutableList<CategoriesApi.CategoryDto>, page: Int ->
            api.getCategories(moduleId, type, page).success?.run {
                categories?.let { list.addAll(it) }
                meta?.nextPage()
            }
        }
        db.replace(moduleId, type, categories.map { dto ->
            CategoryTable().apply {
                id = dto.id ?: 0
                key = "${moduleId}_${type}_$id"
                this.moduleId = moduleId
                this.type = type
                name = dto.name ?: ""
                order = dto.order ?: 0
            }
        })
    }

    /**
     * The stored categories of a module, only those of the given ids when ids are given.
     */
    fun getCategories(moduleId: Int, type: String, ids: List<Int>?): List<CategoryModel> =
        db.getList(moduleId, type)
            .filter { ids == null || it.id in ids }
            .map { CategoryModel(it.id, it.name, it.order) }
}
