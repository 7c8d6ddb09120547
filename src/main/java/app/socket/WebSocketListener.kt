/*
 * Parses each incoming text frame into a SocketMessage, stores its time and tag per app id, then
 * pushes it to the currently set observers; errors are only logged.
 */
package app.socket

import app.model.SocketMessage
import preferences.PreferenceStore
import android.content.Context
import com.google.gson.JsonParser
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketException
import io.jaldafen.android.lib.CarrotLib
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observer

class WebSocketListener(private val appId: String): WebSocketAdapter() {

    private val context: Context = CarrotLib.libComponents.context
    /**
     * Null until setObservers is called; messages that arrive before then are still saved but
     * reach nobody.
     */
    private var observers: List<Observer<SocketMessage>>? = null

    override fun onConnected(websocket: WebSocket?, headers: MutableMap<String, MutableList<String>>?) {
        super.onConnected(websocket, headers)
    }

    override fun onError(websocket: WebSocket?, cause: WebSocketException) {
        ErrorLogger.i("SocketListener","Error -->${cause.message}")
    }

    override fun onTextMessage(websocket: WebSocket?, text: String?) {
        super.onTextMessage(websocket, text)
        val socketMessage = SocketMessage.fromJson(JsonParser().parse(text))

        // Keys embed appId, so for appId "a" the values land under "TIME_a" and "TAG_a",
        // overwritten by each new message.
        PreferenceStore.saveString(context, "TIME_$appId", socketMessage.time)
        PreferenceStore.saveString(context, "TAG_$appId", socketMessage.tag)

        observers?.forEach { it.onNext(socketMessage) }
    }

    /**
     * Replaces the whole list rather than adding to it; passing null stops delivery.
     */
    fun setObservers(observers: List<Observer<SocketMessage>>?){
        this.observers = observers
    }

}
