/*
 * Builds a PopUpMessage from pop-up JSON. Each entry of "blocks" is an array whose first element
 * lists block objects; each block is reduced to its type and background image, and each entry
 * becomes one PopUpRow. Missing optional fields become empty strings or 0, and the raw input JSON
 * text is kept alongside the parsed rows.
 */
package io.jaldafen.android.data.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import io.jaldafen.android.data.network.wss_responses.BlockPopUpNet
import io.jaldafen.android.data.network.wss_responses.PopUpMessage
import io.jaldafen.android.data.network.wss_responses.PopUpRow
import java.lang.reflect.Type

class PopUpMessageDeserializer : JsonDeserializer<PopUpMessage> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): PopUpMessage? {
        val jsonObj = json?.asJsonObject
        // A null input or one without a "blocks" key yields null rather than an exception.
        if (jsonObj != null && jsonObj.has("blocks")) {
            val blocks = jsonObj.get("blocks").asJsonArray
            if(blocks!=null){
                val blocksNet = ArrayList<PopUpRow>()
                for (array in blocks){
                    val rowArray = array.asJsonArray
                    if(rowArray!=null){
                        // Only the first inner array of each row entry is read; an empty row entry
                        // makes get(0) throw IndexOutOfBoundsException.
                        val block = rowArray[0].asJsonArray
                        val rowElements = ArrayList<BlockPopUpNet>()
                        if(block!=null){
                            val el = block.iterator()
                            while (el.hasNext()){
                                val element = el.next()
                                val type = if(element.asJsonObject.has("type")) element.asJsonObject["type"].asString else ""
                                val params = if(element.asJsonObject.has("params")) element.asJsonObject["params"].asJsonObject else null
                                val img = if(params != null && params.has("backgroundImage")) params["backgroundImage"].asString else ""
                                rowElements.add(BlockPopUpNet(type, img))
                            }
                        }
                        blocksNet.add(PopUpRow(rowElements))
                    }
                }
                // A missing or JSON-null expiration_time gives 0L.
                val expTime = if(jsonObj.has("expiration_time") && !jsonObj.get("expiration_time").isJsonNull) jsonObj.get("expiration_time").asLong else 0L
                val color = if(jsonObj.has("params") && jsonObj["params"].asJsonObject.has("backgroundColor")) jsonObj["params"].asJsonObject["backgroundColor"].asString else ""
                // "id" is read without a presence check, unlike the other fields; the whole input
                // is re-serialized as sourceJson.
                return PopUpMessage(jsonObj.get("id").asString, json.toString(), blocksNet, expTime, color)
            }else return null
        } else return null
    }
}
