/*
 * Keeps one chat socket open for a user and reopens it after it drops, until it is closed on
 * purpose. connect() closes any old socket, stores the user id and token and opens a new one. The
 * socket's listener gets the subject as its observer, and an adapter schedules a reopen when the
 * socket disconnects or fails to connect. lastReason is the gate: close() sets it, and any value
 * but NONE stops a reopen. Public methods and the timer's callback run under the instance's lock.
 */
package io.jaldafen.android.lib.wss

import app.model.SocketMessage
import app.socket.ReconnectReason
import app.socket.WebSocketListener
import com.neovisionaries.ws.client.WebSocket
import com.neovisionaries.ws.client.WebSocketAdapter
import com.neovisionaries.ws.client.WebSocketFactory
import com.neovisionaries.ws.client.WebSocketFrame
import io.jaldafen.android.lib.CarrotLib
import io.jaldafen.android.lib.utils.loging.ErrorLogger
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import preferences.PreferenceStore

/**
 * The chat server's WebSocket: connects for a user (sending back the last tag and time received,
 * so the server can send what was missed), hands on every frame as a SocketMessage, and
 * reconnects a few seconds after the server drops it, until disconnect().
 */
class WssService(private val socketUrl: String, private val appId: String) {

    /**
     * Serialized so that socket threads may call onNext at the same time.
     */
    private val subject = PublishSubject.create<SocketMessage>().toSerialized()
    private var socket: WebSocket? = null
    private var retry: Disposable? = null
    private var userId: String? = null
    private var token: String? = null

    /**
     * NONE means a dropped socket is reopened; close() stores the reason it was closed.
     */
    @Volatile
    var lastReason: ReconnectReason = ReconnectReason.NONE
        private set

    val messages: Observable<SocketMessage>
        get() = subject

    @Synchronized
    fun connect(userId: String, token: String?) {
        // Closing first sets lastReason to RECONNECT and clears socket, so the old socket's
        // disconnect callback schedules nothing.
        close(ReconnectReason.RECONNECT)
        this.userId = userId
        this.token = token
        lastReason = ReconnectReason.NONE
        open()
    }

    @Synchronized
    fun disconnect(reason: ReconnectReason) {
        close(reason)
        // DEINIT also forgets the credentials, so a later RECONNECT finds no user and does not
        // reopen.
        if (reason == ReconnectReason.DEINIT) {
            userId = null
            token = null
        }
        // RECONNECT with a known user reopens at once with the same credentials; other reasons
        // leave the socket closed.
        if (reason == ReconnectReason.RECONNECT && userId != null) {
            lastReason = ReconnectReason.NONE
            open()
        }
    }

    private fun open() {
        val context = CarrotLib.libComponents.context
        // Pairs with a null or empty value are dropped and the others are URL-encoded. With no
        // saved tag and a null token, only app_id, user_id and time are sent.
        val url = socketUrl + "?" + listOf(
            "app_id" to appId,
            "user_id" to userId,
            "token" to token,
            "tag" to PreferenceStore.getString(context, "TAG_$appId"),
            "time" to PreferenceStore.getString(context, "TIME_$appId"),
        ).filter { !it.second.isNullOrEmpty() }
            .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val listener = WebSocketListener(appId)
        listener.setObservers(listOf(subject))
        // The socket is stored before connecting, so its callbacks can compare themselves with
        // socket.
        val ws = WebSocketFactory().setConnectionTimeout(10_000).createSocket(url)
            .addListener(listener)
            .addListener(object : WebSocketAdapter() {
                override fun onDisconnected(
                    websocket: WebSocket?,
                    serverCloseFrame: WebSocketFrame?,
                    clientCloseFrame: WebSocketFrame?,
                    closedByServer: Boolean
                ) {
                    scheduleReconnect(websocket)
                }

                override fun onConnectError(websocket: WebSocket?, exception: com.neovisionaries.ws.client.WebSocketException?) {
                    ErrorLogger.i("WssService", "connect error -->${exception?.message}")
                    scheduleReconnect(websocket)
                }
            })
        socket = ws
        ws.connectAsynchronously()
    }

    @Synchronized
    private fun scheduleReconnect(websocket: WebSocket?) {
        // Skips callbacks from a socket that was since replaced or closed, and any time lastReason
        // is not NONE.
        if (websocket !== socket || lastReason != ReconnectReason.NONE) return
        // Keeps at most one reopen pending.
        retry?.dispose()
        // Checks again when the timer fires, since connect() or disconnect() may have run in the 5
        // seconds.
        retry = Observable.timer(RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS)
            .subscribe({ synchronized(this) { if (websocket === socket && lastReason == ReconnectReason.NONE) open() } },
                { e -> ErrorLogger.e("WssService", e) })
    }

    /**
     * Callers hold the lock. lastReason and socket change before disconnect(), so the callback it
     * fires is ignored.
     */
    private fun close(reason: ReconnectReason) {
        lastReason = reason
        retry?.dispose()
        retry = null
        val ws = socket
        socket = null
        ws?.disconnect()
    }

    companion object {
        private const val RECONNECT_DELAY_SECONDS = 5L
    }
}
