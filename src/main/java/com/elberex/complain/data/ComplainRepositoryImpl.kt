/*
 * Complaint repository over ComplainApi. Each call checks the error part of the reply first and
 * throws CodeException with its code and message, so callers only ever see a clean result or an
 * exception.
 */
package com.elberex.complain.data

import com.elberex.complain_api.data.ComplainRepository
import com.elberex.complain_api.usecase.GetComplainListUseCase
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.utils.json

/**
 * Reports sent to and read from the backend; an error answer becomes a CodeException.
 */
internal class ComplainRepositoryImpl(factory: NetworkApiFactory) : ComplainRepository {

    /**
     * The Retrofit client is built and the API created once per repository.
     */
    private val api = factory.retrofit.build().create(ComplainApi::class.java)

    override suspend fun addComplain(
        entityType: String,
        entityId: Int,
        commentType: String,
        commentId: Int,
        reasonValue: String,
        reasonText: String
    ) {
        // Each of the six arguments maps to one snake_case key of the JSON body.
        val bean = api.addComplain(
            json {
                to("entity_type", entityType)
                to("entity_id", entityId)
                to("comment_type", commentType)
                to("comment_id", commentId)
                to("reason_value", reasonValue)
                to("reason_text", reasonText)
            }
        )
        bean.error?.let { throw CodeException(it.code, it.message) }
    }

    override suspend fun getComplains(type: String, typeId: Int): List<GetComplainListUseCase.Complain> {
        val bean = api.getComplains(type, typeId)
        bean.error?.let { throw CodeException(it.code, it.message) }
        // A null success list becomes an empty list. Each DTO maps field for field to a Complain.
        return bean.success.orEmpty().map { GetComplainListUseCase.Complain(it.messageId, it.messageType) }
    }
}
