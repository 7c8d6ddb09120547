/*
 * Stand-in for the app-wide states of the app's backend (see StandInServer): maintenance, a
 * disabled company, a blocked account, modules switched off. While one holds, every call of a
 * signed-in user of it (of that module) is answered with that error (1000, 2002, 3013, 1006)
 * instead of its data. While the device is off line ([unreachable]) a signed-in user's calls get
 * no answer: the connection drops. The states come from data/shell.json and are kept in memory (tests switch
 * them).
 */
package server

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy

class ShellArea(private val server: StandInServer) : StandInServer.Area {

    private val data = server.data("shell")

    /** The whole service is under maintenance. */
    @Volatile
    var maintenance: Boolean = data["maintenance"].asBoolean

    /** Companies switched off: their users' calls answer 2002. */
    val disabledCompanies: MutableSet<Int> = data.getAsJsonArray("disabled_companies").map { it.asInt }.toMutableSet()

    /** Users whose accounts are blocked: their calls answer 3013. */
    val blockedUsers: MutableSet<Int> = data.getAsJsonArray("blocked_users").map { it.asInt }.toMutableSet()

    /** Modules switched off since the app loaded its settings, by the first segment of their calls' paths. */
    val unavailableModules: MutableSet<String> = data.getAsJsonArray("unavailable_modules")?.map { it.asString }.orEmpty().toMutableSet()

    /** The device is off line: no call reaches the service. */
    @Volatile
    var unreachable: Boolean = false

    override fun gate(call: ApiCall): MockResponse? {
        val user = server.core.users[call.user] ?: return null
        return when {
            unreachable -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            maintenance -> call.fail(MAINTENANCE, "The service is under maintenance, please try again later")
            user.companyId in disabledCompanies -> call.fail(COMPANY_UNAVAILABLE, "The company is unavailable")
            user.id in blockedUsers -> call.fail(ACCOUNT_BLOCKED, "Your account is blocked")
            call.path.substringBefore('/') in unavailableModules -> call.fail(MODULE_UNAVAILABLE, "The module is not available")
            else -> null
        }
    }

    override fun handle(call: ApiCall): MockResponse? = null

    companion object {
        const val MAINTENANCE = 1000
        const val COMPANY_UNAVAILABLE = 2002
        const val ACCOUNT_BLOCKED = 3013
        const val MODULE_UNAVAILABLE = 1006
    }
}
