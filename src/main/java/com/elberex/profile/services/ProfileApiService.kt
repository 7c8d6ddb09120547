/*
 * Wraps the profile Retrofit interface, building JSON bodies for password changes, avatar updates
 * and likes, and passing the responses back. Both RxJava Single calls and suspend calls are
 * offered. Only getUserInfo and getProfile run responses through ErrorChecker, which reports
 * through the shared event bus and may throw maintenance or update exceptions. The Rx path also
 * inspects HTTP error bodies and ignores update prompts. The Gson setup adds deserializers for
 * widgets and error logs, so responses with those types parse into the right subclasses.
 */
package com.elberex.profile.services

import com.elberex.core.data.ProfileWidgets
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.ErrorChecker
import com.elberex.core.services.MaintenanceException
import com.elberex.core.services.PasswordErrorLogDeserializer
import com.elberex.core.services.UpdateException
import com.elberex.core.services.network.RetrofitInteractorService
import com.elberex.core.view.results_widget.LikeDto
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetData
import com.elberex.core.view.results_widget.WidgetDataDeserializer
import com.elberex.core.view.results_widget.WidgetDeserializer
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.data.requests.PasswordUpdateResponse
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.Single

import javax.inject.Inject

import okhttp3.OkHttpClient

import retrofit2.Response

/**
 * retrofitService and gson come from RetrofitInteractorService, built from this base URL and
 * client against the interface that getServiceClass returns.
 */
class ProfileApiService @Inject constructor(
        @BaseUrl baseUrl: String,
        okHttpClient: OkHttpClient,
        eventBus: AppEventBus
) : RetrofitInteractorService<IProfileRetrofit>(baseUrl, okHttpClient, eventBus) {

    /**
     * This checker shares the service's event bus, so errors it finds are reported app-wide as
     * well as thrown.
     */
    private val errorChecker = ErrorChecker(eventBus)

    override fun getServiceClass(): Class<IProfileRetrofit> {
        return IProfileRetrofit::class.java
    }

    fun changeProfile(password: String?, imageBase64: String?): Single<ChangeProfileResponse> {
        val json = JsonObject()
        // addProperty stores a null String as JsonNull, so a null password or avatar still appears
        // in the tree under its key.
        json.addProperty("pass", password)
        json.addProperty("avatar", imageBase64)
        return retrofitService.changeProfile(json)
    }

   /**
    * Unlike getProfile, these suspend calls return the body without any ErrorChecker pass, so
    * callers must inspect it themselves.
    */
   suspend fun validateOldPassword(password: String?): BaseElberexBean<Int, Any> {
        val json = JsonObject()
        json.addProperty("password", password)
        return retrofitService.validateOldPassword(json)
    }

    suspend fun updatePassword(oldPassword: String?, newPassword: String?): BaseElberexBean<PasswordUpdateResponse, Any> {
        val json = JsonObject()
        json.addProperty("old_password", oldPassword)
        json.addProperty("new_password", newPassword)
        return retrofitService.updatePassword(json)
    }

    fun sendLike(likeDTO: LikeDto): Single<BaseElberexBean<Int, Any>> {
        val json = JsonObject()
        // The single LikeDto is wrapped in a one-element array, because the body carries likes as
        // a list.
        json.add("likes", gson.toJsonTree(arrayOf(likeDTO)))
        return retrofitService.like(
            json
        )
    }

    /**
     * The suspend variant builds the LikeDto from id and like itself and calls sendLike rather
     * than like on the Retrofit interface.
     */
    suspend fun sendLike(
        id: Int,
        like: Int
    ): BaseElberexBean<Int, Any> {
        val json = JsonObject()
        val likeDTO = LikeDto(id, like)
        json.add("likes", gson.toJsonTree(arrayOf(likeDTO)))
        return retrofitService.sendLike(json)
    }

    fun getUserInfo(): Single<BaseElberexBean<ProfileBean, Any>> {
        // This is the only call routed through mapAndCheckErrors.
        return mapAndCheckErrors(retrofitService.getUserInfo())
    }

    suspend fun getUserProfile(): BaseElberexBean<ProfileBean, Any> {
        return retrofitService.getUserProfile()
    }

    @Throws(MaintenanceException::class, UpdateException::class)
    suspend fun getProfile(): BaseElberexBean<ProfileWidgets, Any> {
        // checkError runs on the parsed body before it is returned, and here an UpdateException is
        // allowed to reach the caller, unlike in the Rx path.
        return retrofitService.getProfile().apply { errorChecker.checkError(this) }
    }

    /**
     * Runs ErrorChecker on both outcomes of a Single. On failure, it checks the body of an
     * HttpException that has a response. On success, it checks the body and passes it through
     * unchanged.
     */
    private fun <T : BaseElberexBean<*, *>> mapAndCheckErrors(responseObservable: Single<T>): Single<T> {
        return responseObservable
                .doOnError { throwable: Throwable? ->
                    if (throwable is HttpException && throwable.response() != null) {
                        errorChecker.checkError(
                                throwable
                                        .response() as Response<BaseElberexBean<*, *>>
                        )
                    }
                }
                .map { response: T ->
                    // An update prompt does not fail this request
                    try {
                        // Any exception other than UpdateException thrown here, such as a
                        // MaintenanceException, turns the Single into an error.
                        errorChecker.checkError(response)
                    } catch (ignore: UpdateException) {
                    }
                    response
                }
    }

    /**
     * The widget deserializers receive gson through a lambda, so the instance is read when a
     * response is parsed rather than fixed while this builder is configured.
     */
    override fun createGson(): GsonBuilder {
        return super.createGson()
                .registerTypeAdapter(WidgetData::class.java, WidgetDataDeserializer { gson })
                .registerTypeAdapter(ErrorBean::class.java, PasswordErrorLogDeserializer())
                .registerTypeAdapter(Widget::class.java, WidgetDeserializer { gson })
    }
}
