/*
 * Keeps a what's-new text and an image URL in the key-value store taken from the app assembly at
 * construction, and rebuilds them as a WhatsNewMessage.
 */
package com.elberex.core.services

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.keyvaluestore.KeyValueStore

class WhatsNewController {

    private val store: KeyValueStore

    init {
        store = BaseApp.getApplication().assembly.getInstance(
            KeyValueStore::class.java)
    }

    fun hasWhatsNewText(): Boolean {
        val updateText = store.getString(UPDATE_TEXT_KEY)
        // Empty text counts as absent here.
        return updateText != null && updateText.isNotEmpty()
    }

    fun clearWhatsNewText() {
        // Writes null for both the image URL and the text.
        setWhatsNewText(null, null)
    }

    fun setWhatsNewText(image: Image?, text: String?) {
        // Only the image's origin URL is stored.
        val imageUrl = image?.origin?.url
        store.setString(UPDATE_IMAGE_KEY, imageUrl)
        store.setString(UPDATE_TEXT_KEY, text)
    }

    val whatsNewMessage: WhatsNewMessage?
        get() {
            var result: WhatsNewMessage? = null
            val text = store.getString(UPDATE_TEXT_KEY)
            // Unlike hasWhatsNewText, an empty stored text still yields a message.
            if (text != null) {
                val imageUrl = store.getString(UPDATE_IMAGE_KEY)
                val image = if (imageUrl != null) {
                    Image(imageUrl)
                } else null

                result = WhatsNewMessage(image, text)
            }
            return result
        }

    companion object {
        private const val UPDATE_TEXT_KEY = "UPDATE_TEXT"
        private const val UPDATE_IMAGE_KEY = "update_image"
    }
}
