package com.elberex.core.view.pagination

/**
 * A row of a two-way paged list: [type] 0 is the loading row (no [data]), any other type is
 * a row of data the adapter draws by that type.
 */
data class PaginationData<DATA>(
    val type: Int,
    val data: DATA?
) {
    val isLoadingType: Boolean
        get() = type == 0
}
