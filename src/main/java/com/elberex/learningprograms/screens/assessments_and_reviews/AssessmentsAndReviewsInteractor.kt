/*
 * Passes each request straight to the API service and returns its raw response, with no caching or
 * error handling; isOnline reads the current connection state.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews

import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.learningprograms.data.api.response.FeedbackListResponse
import com.elberex.learningprograms.data.api.response.FeedbackSingleResponse
import com.elberex.learningprograms.services.LearningProgramsApiService
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.core.data.api.BaseElberexBean
import javax.inject.Inject

/** The reviews of a program and the user's own review, from the server. */
class AssessmentsAndReviewsInteractor @Inject constructor(
    private val apiService: LearningProgramsApiService,
    private val networkStateProvider: NetworkStateProvider
) : Interactor() {

    fun isOnline(): Boolean = networkStateProvider.isConnected

    /**
     * Nothing here catches errors, so exceptions from the call propagate to the caller.
     */
    suspend fun currentUserFeedbackResponse(programId: Int): BaseElberexBean<FeedbackSingleResponse, Any> =
        apiService.getCurrentUserFeedback(programId)

    /**
     * The page number goes to the service unchanged.
     */
    suspend fun listFeedbackResponse(programId: Int, page: Int): BaseElberexBean<FeedbackListResponse, Any> =
        apiService.getFeedback(programId, page)
}
