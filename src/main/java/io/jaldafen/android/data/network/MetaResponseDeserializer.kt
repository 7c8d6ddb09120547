/*
 * Gson deserializer that unwraps the response's "meta" object into a MetaResponse using a fresh
 * Gson. It never throws: any exception becomes a MetaResponse with the exception text as error and
 * status 400.
 */
package io.jaldafen.android.data.network

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class MetaResponseDeserializer: JsonDeserializer<MetaResponse>{

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): MetaResponse {
        try {
            val gson = Gson()
            // If the body is not a JSON object, asJsonObject throws IllegalStateException, which
            // the first handler turns into the 400 response.
            return gson.fromJson(json.asJsonObject.get("meta"), MetaResponse::class.java)
        }catch (e: IllegalStateException){
            return MetaResponse().apply {
                error = e.toString()
                status = 400
            }
        }
        catch (e: Exception){
            return MetaResponse().apply {
                error = e.toString()
                status = 400
            }
        }

    }
}
