/*
 * Exposes the competencies backend through a Retrofit-backed service. Each public method forwards
 * to the method of the same name on retrofitService. Most endpoints come in an Rx Single form for
 * reactive callers and a Call form for direct or callback execution. The Gson used for responses
 * gets an extra deserializer for user answer entries, which splits the mixed "answer" field into
 * either an image or a text answer on the DTO.
 */
package com.elberex.attestation.data.services

import com.elberex.attestation.data.dto.competencies.CompetenciesSendStatisticDto
import com.elberex.attestation.data.dto.competencies.CompetenciesStatisticUserAnswerDto
import com.elberex.attestation.data.response.competencies.CompetenciesSendStatisticBody
import com.elberex.attestation.data.response.competencies.CompetenciesStatisticResponse
import com.elberex.attestation.data.response.competencies.CompetenciesTestByIdResponse
import com.elberex.attestation.data.response.competencies.CompetenciesTestQuestionsResponse
import com.elberex.attestation.data.response.competencies.CompetenciesTestUpdatesResponse
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.attestation.CompetenciesTestResponse
import com.elberex.core.data.common.QuestionImage
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import io.reactivex.Single
import java.lang.reflect.Type
import javax.inject.Inject
import okhttp3.OkHttpClient
import retrofit2.Call

class CompetenciesApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    client: OkHttpClient,
    appEventBus: AppEventBus,
) : RetrofitInteractorService<CompetenciesApi>(baseUrl, client, appEventBus) {
    /**
     * Adds the answer deserializer on top of the adapters the base builder already sets up, so
     * every CompetenciesStatisticUserAnswerDto in any response is parsed through it.
     */
    override fun createGson(): GsonBuilder = super.createGson()
        .registerTypeAdapter(
            CompetenciesStatisticUserAnswerDto::class.java,
            CompetencyAnswersDtoDeserialaizer(),
        )

    /**
     * Tells the base class which Retrofit interface to build retrofitService from.
     */
    override fun getServiceClass(): Class<CompetenciesApi> = CompetenciesApi::class.java

    fun tests(): Single<BaseElberexBean<CompetenciesTestResponse, Any>> {
        return retrofitService.tests()
    }

    fun testsCall(): Call<BaseElberexBean<CompetenciesTestResponse, Any>> {
        return retrofitService.testsCall()
    }

    /**
     * The lookup by id sends a request object as its argument rather than a bare number;
     * getTestsById is the same request in Single form.
     */
    fun getTestsByIdCall(body: CompetenciesTestByIdResponse): Call<BaseElberexBean<CompetenciesTestResponse, Any>> {
        return retrofitService.getTestsByIdCall(body)
    }

    fun getTestsById(body: CompetenciesTestByIdResponse): Single<BaseElberexBean<CompetenciesTestResponse, Any>> {
        return retrofitService.getTestsById(body)
    }

    fun updatesCall(): Call<BaseElberexBean<CompetenciesTestUpdatesResponse, Any>> {
        return retrofitService.updatesCall()
    }

    fun questionsByTestId(id: Int): Single<BaseElberexBean<CompetenciesTestQuestionsResponse, Any>> {
        return retrofitService.questionsByTestId(id)
    }

    fun getTestsStatistic(): Single<BaseElberexBean<CompetenciesStatisticResponse, Any>> {
        return retrofitService.getTestsStatistic()
    }

    fun getTestsStatisticCall(body: CompetenciesTestByIdResponse): Call<BaseElberexBean<CompetenciesStatisticResponse, Any>> {
        return retrofitService.getTestsStatisticCall(body)
    }

    fun getAllTestsStatisticCall(): Call<BaseElberexBean<CompetenciesStatisticResponse, Any>> {
        return retrofitService.getAllTestsStatisticCall()
    }

    /**
     * Both id and body are passed through unchanged; sendTestStatisticCall builds the same request
     * as a Call.
     */
    fun sendTestStatistic(
        id: Int,
        body: CompetenciesSendStatisticBody,
    ): Single<BaseElberexBean<CompetenciesSendStatisticDto, Any>> {
        return retrofitService.sendTestStatistic(id, body)
    }

    fun sendTestStatisticCall(
        id: Int,
        body: CompetenciesSendStatisticBody,
    ): Call<BaseElberexBean<CompetenciesSendStatisticDto, Any>> {
        return retrofitService.sendTestStatisticCall(id, body)
    }

    /**
     * A plain Gson with no custom adapters. The deserializer uses it for the ordinary fields, so
     * parsing the DTO does not re-enter the registered deserializer and recurse.
     */
    private val simpleGson = Gson()

    /** The "answer" field holds either an image object or a plain string answer. */
    private inner class CompetencyAnswersDtoDeserialaizer :
        JsonDeserializer<CompetenciesStatisticUserAnswerDto> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext,
        ): CompetenciesStatisticUserAnswerDto {
            // Fills all ordinary fields first; only the two answer fields on this same instance
            // are then overwritten.
            val base = simpleGson.fromJson(json, CompetenciesStatisticUserAnswerDto::class.java)
            // asJsonObject throws if the entry is not a JSON object, so an entry sent as an array
            // or primitive fails here.
            val jsonObject = json.asJsonObject
            if (jsonObject.has("answer")) {
                val element = jsonObject.get("answer")
                // When the answer is absent or JSON null, imageAnswer and mcqAnswer keep whatever
                // the plain parse gave them.
                if (element != null && !element.isJsonNull) {
                    if (element.isJsonObject) {
                        // The image is parsed with the service's configured gson rather than
                        // simpleGson, so any adapters registered there apply to QuestionImage.
                        base.imageAnswer = gson.fromJson(element, QuestionImage::class.java)
                    } else if (element.isJsonPrimitive) {
                        // asString turns any primitive into text, so 3 becomes "3" and true
                        // becomes "true"; an array answer matches neither branch and is left
                        // unset.
                        base.mcqAnswer = element.asString
                    }
                }
            }
            return base
        }
    }
}
