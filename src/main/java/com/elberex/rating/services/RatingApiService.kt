/*
 * Wraps the Rx-style RatingApi calls, sends each one through a shared error check and converts the
 * responses into UI models through the injected RatingConverter. RetrofitInteractorService
 * supplies retrofitService from the base URL and client, typed by getServiceClass. checkErrors
 * sends HTTP error bodies and every successful BaseElberexBean to ErrorChecker, then passes the
 * value on unchanged.
 */
package com.elberex.rating.services

import com.elberex.core.data.RewardsResponse
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.toInt
import com.elberex.core.view.adapters.header_expandable.Category
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.dataset.Pair
import com.elberex.rating.data.beans.HeaderBean
import com.elberex.rating.data.beans.Ratings
import com.elberex.rating.data.models.RatingMaterialModel
import com.elberex.rating.services.dtos.Meta
import com.elberex.rating.services.dtos.RatingResponse
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import javax.inject.Inject

@Deprecated("Use instead RatingApi")
class RatingApiService @Inject constructor(@BaseUrl baseUrl: String?, okClient: OkHttpClient?, eventBus: AppEventBus, private val converter: RatingConverter) :
    RetrofitInteractorService<RatingApi>(baseUrl, okClient, eventBus) {

    /**
     * The checker is built from the same event bus handed to the base class.
     */
    private val errorChecker = ErrorChecker(eventBus)

    override fun getServiceClass(): Class<RatingApi> = RatingApi::class.java

    fun getRatings(): Single<List<Ratings>> = checkErrors(retrofitService.getRatings()).map(converter::convert)

    /**
     * Returns the response's meta paired with the whole response, so callers get the paging data
     * and the users from one call.
     */
    fun getRating(id: Int, offset: Int?, limit: Int?): Single<Pair<Meta, RatingResponse>> = checkErrors(
        retrofitService.getRatingOld(
            id,
            offset,
            limit
        )
    ).map { Pair(it.success.meta, it.success) }

    /**
     * Looks up the ratings list first so that an unknown ratingId falls back to the first rating;
     * an empty list makes first() throw. The outer checkErrors also catches HTTP errors from both
     * inner requests.
     */
    fun getRatingBadgeUser(ratingId: Int, isMyTeam: Boolean, userId: Int): Single<Pair<HeaderBean, Map<Category, List<RatingMaterialModel>>>> = checkErrors(
            retrofitService.getRatings().map { it.success.ratings.find { rating -> rating.id == ratingId } ?: it.success.ratings.first() }.flatMap {
                retrofitService.getRatingBadgeUser(it.id, userId, isMyTeam.toInt())
            }.map {
                // A response flagged as an error becomes an exception whose message comes from the
                // server, ending the Single with an error.
                if (it.isError) throw Exception(it.error.message)
                converter.convert(userId, it)
            }
    )

    /**
     * The false argument is passed through to the converter unchanged.
     */
    fun getRewards(): Single<RewardDataComponent> = checkErrors(retrofitService.getRewards())
            .map { converter.convert(it.success.badges, it.success.categories, false) }

    /**
     * Gives back a raw Call with no error check, so the caller runs it and handles failures
     * itself.
     */
    fun getRewardsResponse(): Call<RewardsResponse> = retrofitService.getRewardsResponse()

    /**
     * The cast is unchecked; error bodies are assumed to share the BaseElberexBean shape.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> checkErrors(single: Single<T>): Single<T> = single
        .doOnError { if (it is HttpException && it.response() != null) errorChecker.checkError(it.response() as Response<BaseElberexBean<*, *>?>) }
        .map {
            // Only values of type BaseElberexBean are checked here. Other values, such as the
            // converted Pair from getRatingBadgeUser, pass through unchecked.
            if (it is BaseElberexBean<*, *>) errorChecker.checkError(it)
            it
        }
}
