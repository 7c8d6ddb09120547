package com.elberex.event

import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.module.accesscode.api.AccessLogError
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Looks at the error part ({"error": {"code", "message"}}) of every JSON answer of the backend and
 * tells the app, on the main thread, about the errors that concern the whole app: maintenance,
 * a module that is no longer available, a disabled company, a blocked account, and (as
 * AccessCodeNeeded with the error's log) the company's access code wanted, whichever call it
 * answers. The answer itself goes on to the caller unchanged.
 */
class ServerErrorInterceptor(private val eventBus: AppEventBus) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.body?.contentType()?.subtype?.contains("json") == true) {
            accessLogOf(response)?.let { eventBus.fireEventOnUiThread(CoreEvents.AccessCodeNeeded(it)) }
            errorOf(response)?.let { (code, message) -> eventBus.fireEventOnUiThread(ServerErrorEvent(code, message)) }
        }
        return response
    }

    private fun errorOf(response: Response): Pair<Int, String?>? = runCatching {
        val error = JsonParser.parseString(response.peekBody(MAX_PEEK).string()).asJsonObject.get("error")
        if (error == null || !error.isJsonObject) return null
        val code = error.asJsonObject.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: return null
        val message = error.asJsonObject.get("message")?.takeIf { it.isJsonPrimitive }?.asString
        if (code in APP_WIDE_CODES) code to message else null
    }.getOrNull()

    private fun accessLogOf(response: Response): AccessLogError? = runCatching {
        val error = JsonParser.parseString(response.peekBody(MAX_PEEK).string()).asJsonObject.get("error")?.asJsonObject
        if (error?.get("code")?.asInt != ACCESS_CODE_NEEDED) return null
        Gson().fromJson(error.get("log"), AccessLogError::class.java)
    }.getOrNull()

    companion object {
        const val ACCESS_CODE_NEEDED = 4009
        const val MAINTENANCE = 1000
        const val MODULE_UNAVAILABLE = 1006
        const val COMPANY_UNAVAILABLE = 2002
        const val ACCOUNT_BLOCKED = 3013

        val APP_WIDE_CODES = setOf(MAINTENANCE, MODULE_UNAVAILABLE, COMPANY_UNAVAILABLE, ACCOUNT_BLOCKED)

        private const val MAX_PEEK = 1024L * 1024L
    }
}
