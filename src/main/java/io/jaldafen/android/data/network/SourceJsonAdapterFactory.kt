/*
 * Gson asks this factory for each type; for DataConversation and MessageData it returns an adapter
 * that reads the JSON into a tree, lets Gson's usual adapter build the object from it, then stores
 * the tree on the object.
 */
package io.jaldafen.android.data.network

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.jaldafen.android.lib.network.responses.conversation.DataConversation
import io.jaldafen.android.lib.network.responses.messages.MessageData
import org.json.JSONObject

/**
 * Reads conversations and messages as usual and keeps the JSON object each came from in its
 * sourceJsonData (Gson's JsonObject for a conversation, org.json's JSONObject for a message).
 */
class SourceJsonAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != DataConversation::class.java && type.rawType != MessageData::class.java) return null
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
        // without it and reading does not loop back here.
        val delegate = gson.getDelegateAdapter(this, type)
        val elements = gson.getAdapter(JsonElement::class.java)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            override fun read(reader: JsonReader): T? {
                // The reader can be read only once, so the element is taken as a tree and used
                // both for the object and for its source.
                val tree = elements.read(reader)
                val value = delegate.fromJsonTree(tree)
                // An array or null element keeps no source JSON.
                if (tree.isJsonObject) {
                    when (value) {
                        is DataConversation -> value.sourceJsonData = tree.asJsonObject
                        is MessageData -> value.sourceJsonData = JSONObject(tree.toString())
                    }
                }
                return value
            }
        }
    }
}
