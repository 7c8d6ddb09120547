/*
 * Stand-in for the auth part of the app's backend (see StandInServer): sign-in by login and
 * password (with a lock after too many wrong passwords), by SMS code, self-registration, password
 * recovery by code (the new password checked against the length rule), the licence agreement,
 * the user's profile and the steps of completing the profile after sign-in (confirming the
 * e-mail or phone by code, setting a password, the profile form with its dropdown answers,
 * choosing groups in the org hierarchy), and sign-in through the company's corporate sign-in
 * page (OAuth2: the page's address for a configured profile, then the code the page redirects
 * back with). Its state comes from data/auth.json and is kept in memory.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

/**
 * gate can turn a settings call into a failure while settingsOutages lasts. handle answers the
 * auth paths and gives null for any path it does not know. Accounts, codes and counters live only
 * in this object, so a new instance starts again from the auth data.
 */
class AuthArea(private val server: StandInServer) : StandInServer.Area {

    /**
     * login, password, phone and email are read from the JSON on every access, so a write through
     * addProperty (a new password, a confirmed address) shows at once in profile. The lock
     * counters and the licence flag live only on the object.
     */
    class Account(val json: JsonObject) {
        val userId: Int get() = json["user_id"].asInt
        val companyId: Int get() = json["company_id"].asInt
        val login: String get() = json["login"].asString
        var password: String
            get() = json["password"].asString
            set(value) = json.addProperty("password", value)
        val phone: String get() = json["phone"].asString
        val email: String get() = json["email"].asString
        var wrongAttempts = 0
        var lockedUntil = 0L
        /**
         * True only when the data holds is_need_license_agree equal to 0. A missing key gives
         * null, so the flag is false and the licence is asked for.
         */
        var licenseAccepted = json["is_need_license_agree"]?.asInt == 0
    }

    private val data = server.data("auth")
    private val maxAttempts = data["max_attempts"].asInt
    private val lockSeconds = data["lock_seconds"].asInt
    private val smsCode = data["sms_code"].asString
    private val recoveryCode = data["recovery_code"].asString
    private val resendTime = data["resend_time"].asInt
    private val license = data["license"].asString
    /**
     * Each account gets a deep copy, so password, address and need_verify edits change the copies
     * and not the array read from the data.
     */
    val accounts: MutableList<Account> = data.getAsJsonArray("accounts").map { Account(it.asJsonObject.deepCopy()) }.toMutableList()

    /** The SMS codes asked for, by phone; the recovery codes asked for, by login. */
    val smsRequests = mutableListOf<String>()
    /**
     * A value is added only by auth/recovery/code (see recovery). The validate and password calls
     * do not add one.
     */
    val recoveryRequests = mutableListOf<String>()

    /** Tells the time for the lock; tests may move it. */
    var now: () -> Long = { System.currentTimeMillis() / 1000 }

    /** The next [settingsOutages] settings calls of a signed-in user fail (a test's server outage). */
    var settingsOutages = 0

    /**
     * Only settings calls are gated. Each failing call uses up one outage: with settingsOutages =
     * 2, the next two settings calls get SERVICE_UNAVAILABLE and the third goes on to handle.
     */
    override fun gate(call: ApiCall): MockResponse? {
        if (call.path != "settings" || settingsOutages == 0) return null
        settingsOutages--
        return call.fail(SERVICE_UNAVAILABLE, "Settings are unavailable, try again")
    }

    override fun handle(call: ApiCall): MockResponse? = when {
        call.isCall("POST", "auth/login") -> loginPassword(call)
        call.isCall("GET", "auth/oauth2/uri") -> oAuthUri(call)
        call.isCall("POST", "auth/oauth2") -> oAuth(call)
        call.isCall("POST", "auth/sms/code") -> requestSms(call)
        call.isCall("POST", "auth/sms/login") -> loginSms(call)
        call.isCall("POST", "auth/registration") -> register(call)
        // Asking for a code checks no code. It only finds the account, records the request and
        // gives the resend time.
        call.isCall("POST", "auth/recovery/code") -> recovery(call) { call.ok(JsonObject().apply { addProperty("resend_time", resendTime) }) }
        call.isCall("POST", "auth/recovery/validate") -> recovery(call) { checkCode(call) ?: call.ok(JsonObject()) }
        call.isCall("POST", "auth/recovery/password") -> recovery(call) { account -> savePassword(call, account) }
        // The code is checked first. After that the call succeeds even for a short password; the
        // rules result then carries success 0.
        call.isCall("POST", "recovery/password/validate") -> recovery(call) {
            checkCode(call) ?: call.ok(JsonObject().apply { add("validation_result", passwordRules(call.body["password"]?.asString.orEmpty())) })
        }
        call.isCall("GET", "auth/license") -> signedIn(call) { call.ok(JsonObject().apply { addProperty("license", license) }) }
        call.isCall("POST", "auth/license/accept") -> signedIn(call) { it.licenseAccepted = true; call.ok(JsonObject()) }
        call.isCall("GET", "user/profile") -> signedIn(call) { call.ok(profile(it)) }
        // Every path under auth/verification goes to verification, which answers 404 itself for
        // unknown ones, so handle never gives null for these paths.
        call.path.startsWith("auth/verification") -> signedIn(call) { verification(call, it) }
        else -> null
    }

    // region Completing the profile after sign-in
    private val verifyCode = data["verify_code"].asString
    private val form = data.getAsJsonArray("form")
    private val formAnswers = data.getAsJsonObject("form_answers")
    private val groups = data.getAsJsonArray("groups").map { it.asJsonObject }

    /** Where a confirmation code was sent, by user: "email" or "phone" to the address. */
    val pendingCodes = mutableMapOf<Int, Pair<String, String>>()
    /** The profile form's answers and the chosen groups (root group id to group id), by user. */
    val answers = mutableMapOf<Int, MutableMap<Int, String>>()
    val chosenGroups = mutableMapOf<Int, MutableMap<Int, Int>>()

    /**
     * The profile-completion steps. A finished step takes its name out of need_verify.user_fields
     * through verified, and that list is what profile hands back.
     */
    private fun verification(call: ApiCall, account: Account): MockResponse = when {
        call.isCall("POST", "auth/verification/email") -> sendCode(call, account, "email")
        call.isCall("POST", "auth/verification/phone") -> sendCode(call, account, "phone")
        call.isCall("POST", "auth/verification/email/code") -> confirmCode(call, account, "email")
        call.isCall("POST", "auth/verification/phone/code") -> confirmCode(call, account, "phone")
        call.isCall("POST", "auth/verification/password") -> {
            val password = call.body["password"]?.asString.orEmpty()
            // The step checks only the length: "12345" fails with PASSWORD_RULES, while "123456"
            // is saved and removes "password" from need_verify.
            if (password.length < MIN_PASSWORD) call.fail(PASSWORD_RULES, "Password does not meet the rules")
            else {
                account.password = password
                verified(account, "password")
                call.ok(account.userId)
            }
        }
        // The form is deep-copied, so writing each question's saved answer as "answer" leaves the
        // stored form bare for other users.
        call.isCall("GET", "auth/verification/form") -> call.ok(form.deepCopy().onEach { section ->
            section.asJsonObject.getAsJsonArray("questions").forEach { question ->
                val q = question.asJsonObject
                answers[account.userId]?.get(q["id"].asInt)?.let { q.addProperty("answer", it) }
            }
        })
        call.isCall("POST", "auth/verification/form") -> sendForm(call, account)
        call.method == "GET" && call.path.startsWith("auth/verification/form/") && call.path.endsWith("/answers") -> {
            // An unknown form_answers key gives an empty list, not an error. A missing query
            // filters out nothing, since every name contains the empty string.
            val values = formAnswers.getAsJsonArray(call.segments[3])?.map { it.asJsonObject }.orEmpty()
                .filter { it["name"].asString.contains(call.query("query").orEmpty(), ignoreCase = true) }
            page(call, values) { items, isLast ->
                JsonObject().apply { add("items", server.gson.toJsonTree(items)); addProperty("is_last_page", isLast) }
            }
        }
        // Root groups are those whose parent is JSON null.
        call.isCall("GET", "auth/verification/groups/root") -> groupPage(call, groups.filter { it["parent"].isJsonNull })
        call.isCall("POST", "auth/verification/groups/children") -> {
            // A missing group_id gives null, which no non-null parent equals, so the page is
            // empty.
            val id = call.body["group_id"]?.asInt
            groupPage(call, groups.filter { !it["parent"].isJsonNull && it["parent"].asInt == id })
        }
        call.isCall("POST", "auth/verification/groups/search") -> {
            // Matches groups below the root: the root is on their route but is not the group
            // itself. withPath adds each match's ancestors. A missing root_id gives 0.
            val rootId = call.body["root_id"]?.asInt ?: 0
            val name = call.body["name"]?.asString.orEmpty()
            groupPage(call, groups.filter { it["id"].asInt != rootId && rootId in route(it["id"].asInt).map { g -> g["id"].asInt } &&
                    it["name"].asString.contains(name, ignoreCase = true) }, withPath = true)
        }
        call.isCall("POST", "auth/verification/groups/route") ->
            call.ok(JsonObject().apply { add("route", server.gson.toJsonTree(route(call.body["group_id"]?.asInt ?: 0))) })
        call.isCall("POST", "auth/verification") -> {
            val chosen = call.body.getAsJsonObject("groups")?.entrySet().orEmpty()
            // A choice is wrong when its id is null, or its key is not a number, or the key is not
            // on the chosen group's route. For example, {"10": 12} passes when group 10 is an
            // ancestor of 12 or is 12 itself.
            val wrong = chosen.filter { (root, id) ->
                id.isJsonNull || root.toIntOrNull() !in route(id.asInt).map { it["id"].asInt }
            }
            // One wrong choice fails the whole call, and nothing is saved.
            if (wrong.isNotEmpty()) call.fail(INVALID_FIELDS, "Wrong groups", JsonObject().apply { wrong.forEach { addProperty(it.key, "wrong group") } })
            else {
                // Choices merge per root, so a later call replaces the group chosen earlier for
                // the same root.
                chosen.forEach { (root, id) -> chosenGroups.getOrPut(account.userId) { mutableMapOf() }[root.toInt()] = id.asInt }
                call.ok(account.userId)
            }
        }
        else -> call.fail(404, "Not found", status = 404)
    }

    /**
     * The address is read from the body under the key named by type. A new send replaces the
     * user's pending code, so after a phone send, an e-mail send makes the phone confirmation
     * fail.
     */
    private fun sendCode(call: ApiCall, account: Account, type: String): MockResponse {
        val address = call.body[type]?.asString.orEmpty()
        if (address.isBlank()) return call.fail(INVALID_FIELDS, "No $type")
        pendingCodes[account.userId] = type to address
        return call.ok(JsonObject().apply {
            add("verified", JsonObject().apply {
                addProperty("resend_time", resendTime)
                // With a resend_time of 60, for example, this gives 600.
                addProperty("expire_time", resendTime * 10)
            })
        })
    }

    private fun confirmCode(call: ApiCall, account: Account, type: String): MockResponse {
        val pending = pendingCodes[account.userId]
        // The code must be verifyCode, and the pending send must be of the same type.
        if (pending?.first != type || call.body["code"]?.asString != verifyCode) return call.fail(WRONG_CODE, "Wrong code")
        // The confirmed address goes into the account's JSON, so profile and sign-in by phone use
        // it from now on.
        account.json.addProperty(type, pending.second)
        pendingCodes.remove(account.userId)
        verified(account, type)
        return call.ok(JsonObject())
    }

    /** The step is done: it is no longer asked for after sign-in. */
    private fun verified(account: Account, field: String) {
        // Does nothing when need_verify is absent or not an object. Only the first matching field
        // is removed.
        account.json["need_verify"]?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonArray("user_fields")
            ?.let { fields -> fields.firstOrNull { it.asString == field }?.let { fields.remove(it) } }
    }

    /** Every question needs an answer; the missing ones are named in the error's log. */
    private fun sendForm(call: ApiCall, account: Account): MockResponse {
        // Answers are keyed by question id; when an id repeats, the last value wins.
        val sent = call.body.getAsJsonArray("answers")?.associate { it.asJsonObject["id"].asInt to it.asJsonObject["value"].asString }.orEmpty()
        // Every question of every section must have a non-blank answer. A missing answers array
        // counts as all missing.
        val missing = form.flatMap { it.asJsonObject.getAsJsonArray("questions").map { q -> q.asJsonObject["id"].asInt } }
            .filter { sent[it].isNullOrBlank() }
        if (missing.isNotEmpty()) {
            return call.fail(INVALID_FIELDS, "Answer every question", JsonObject().apply { missing.forEach { addProperty(it.toString(), "required") } })
        }
        // Merges into the saved answers, so the form's GET shows them as each question's answer.
        answers.getOrPut(account.userId) { mutableMapOf() }.putAll(sent)
        verified(account, "form")
        return call.ok(JsonObject())
    }

    /** The chain of groups from the top down to [id]. */
    private fun route(id: Int): List<JsonObject> {
        // Walks upwards through the parents, inserting each at the front, so the list runs from
        // the top group down to id. An unknown id gives an empty list.
        val chain = mutableListOf<JsonObject>()
        var current = groups.firstOrNull { it["id"].asInt == id }
        while (current != null) {
            chain.add(0, current)
            current = current["parent"].takeIf { !it.isJsonNull }?.let { p -> groups.firstOrNull { it["id"].asInt == p.asInt } }
        }
        return chain
    }

    private fun groupPage(call: ApiCall, list: List<JsonObject>, withPath: Boolean = false) = page(call, list) { items, _ ->
        JsonObject().apply {
            add("items", server.gson.toJsonTree(items.map { g ->
                JsonObject().apply {
                    addProperty("id", g["id"].asInt)
                    addProperty("name", g["name"].asString)
                    addProperty("has_children", groups.any { !it["parent"].isJsonNull && it["parent"].asInt == g["id"].asInt })
                    // The route minus the group itself: a group C under B under A gets the path "A
                    // / B".
                    if (withPath) addProperty("path", route(g["id"].asInt).dropLast(1).joinToString(" / ") { it["name"].asString })
                }
            }))
            add("meta", JsonObject().apply {
                add("pagination", JsonObject().apply {
                    addProperty("total_count", list.size)
                    // Rounds up, with at least one page: 0 or 20 groups give 1 page, 21 give 2.
                    addProperty("pages_count", maxOf(1, (list.size + PAGE_SIZE - 1) / PAGE_SIZE))
                    addProperty("current_page", call.query("page")?.toIntOrNull() ?: 1)
                    addProperty("per_page", PAGE_SIZE)
                })
            })
        }
    }

    /**
     * A missing or non-numeric page means page 1. The last-page test is page * PAGE_SIZE >= size:
     * with 45 items, page 2 gives items 20 to 39 and is not last, while page 3 gives 5 and is.
     */
    private fun <T> page(call: ApiCall, list: List<T>, answer: (List<T>, Boolean) -> JsonObject): MockResponse {
        val page = call.query("page")?.toIntOrNull() ?: 1
        val items = list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        return call.ok(answer(items, page * PAGE_SIZE >= list.size))
    }
    // endregion

    // region Corporate sign-in (OAuth2)
    private val oauth = data.getAsJsonObject("oauth")

    /** The page of the profile, with the app's redirect address and the profile as the state. */
    private fun oAuthUri(call: ApiCall): MockResponse {
        val profile = call.query("profile_id").orEmpty()
        // A missing profile_id looks up the empty key.
        val page = oauth.getAsJsonObject("pages")[profile]?.asString
            ?: return call.fail(UNKNOWN_PROFILE, "No such sign-in profile")
        // Only the redirect address is URL-encoded. The profile id goes into state as it is.
        val redirect = java.net.URLEncoder.encode(call.query("redirect_uri").orEmpty(), "UTF-8")
        return call.ok(JsonObject().apply { addProperty("uri", "$page?redirect_uri=$redirect&state=$profile") })
    }

    /** The code the page gave with the redirect signs its account in. */
    private fun oAuth(call: ApiCall): MockResponse {
        // The code maps to a login through oauth.codes. A null, missing or unknown code fails with
        // WRONG_CODE.
        val login = call.body["code"]?.takeIf { !it.isJsonNull }?.asString?.let { oauth.getAsJsonObject("codes")[it]?.asString }
            ?: return call.fail(WRONG_CODE, "Wrong code")
        // Signs in the first account with that login, whatever its company. Neither the lock nor
        // the password is looked at.
        return signIn(call, accounts.first { it.login == login })
    }
    // endregion

    private fun companyOf(call: ApiCall): Int = call.body["company_id"]?.asInt ?: 0

    private fun loginPassword(call: ApiCall): MockResponse {
        val login = call.body["login"]?.asString.orEmpty()
        // The login is matched ignoring case, within the body's company_id (0 when missing).
        val account = accounts.firstOrNull { it.companyId == companyOf(call) && it.login.equals(login, true) }
            ?: return call.fail(UNKNOWN_USER, "No such user")
        // The lock is checked before the password, so even the right password is refused until the
        // lock time passes.
        if (account.lockedUntil > now()) return locked(call, account)
        if (account.password != call.body["pass"]?.asString) {
            // With maxAttempts = 3, the first two wrong passwords get WRONG_CREDENTIALS. The third
            // clears the counter, locks the account for lockSeconds and answers ACCOUNT_LOCKED.
            account.wrongAttempts++
            if (account.wrongAttempts >= maxAttempts) {
                account.wrongAttempts = 0
                account.lockedUntil = now() + lockSeconds
                return locked(call, account)
            }
            return call.fail(WRONG_CREDENTIALS, "Wrong login or password")
        }
        // A right password clears the wrong-attempt count.
        account.wrongAttempts = 0
        return signIn(call, account)
    }

    /**
     * expires_in is the seconds left on the lock, measured with now() so tests can move it.
     */
    private fun locked(call: ApiCall, account: Account) = call.fail(
        ACCOUNT_LOCKED, "Too many attempts",
        JsonObject().apply { addProperty("expires_in", (account.lockedUntil - now()).toInt()) }
    )

    private fun requestSms(call: ApiCall): MockResponse {
        val phone = call.body["phone"]?.asString.orEmpty()
        // The phone must match exactly, within the company.
        accounts.firstOrNull { it.companyId == companyOf(call) && it.phone == phone }
            ?: return call.fail(UNKNOWN_USER, "No user with this phone")
        // Each request is recorded, repeats included.
        smsRequests += phone
        return call.ok(JsonObject().apply { addProperty("resend_time", resendTime) })
    }

    private fun loginSms(call: ApiCall): MockResponse {
        val phone = call.body["phone"]?.asString.orEmpty()
        val account = accounts.firstOrNull { it.companyId == companyOf(call) && it.phone == phone }
            ?: return call.fail(UNKNOWN_USER, "No user with this phone")
        // Any earlier request for this phone is enough. The list is never cleared, so the fixed
        // code keeps signing that phone in.
        if (phone !in smsRequests || call.body["code"]?.asString != smsCode) return call.fail(WRONG_CODE, "Wrong code")
        return signIn(call, account)
    }

    private fun register(call: ApiCall): MockResponse {
        // A missing or JSON-null login fails.
        val login = call.body["login"]?.takeIf { !it.isJsonNull }?.asString
            ?: return call.fail(INVALID_FIELDS, "Login required")
        // The login is taken if it is already used in this company, ignoring case.
        if (accounts.any { it.companyId == companyOf(call) && it.login.equals(login, true) }) {
            return call.fail(ALREADY_EXISTS, "The login is taken")
        }
        // One more than the highest id: with ids 1, 2 and 7, the new user gets 8.
        val userId = (accounts.maxOf { it.userId }) + 1
        // A new account has an empty password, needs the password step and must accept the
        // licence.
        val account = Account(JsonObject().apply {
            addProperty("user_id", userId)
            addProperty("company_id", companyOf(call))
            addProperty("login", login)
            addProperty("password", "")
            addProperty("phone", "")
            // The login doubles as the e-mail only when it contains '@'.
            addProperty("email", if (login.contains('@')) login else "")
            addProperty("first_name", "")
            addProperty("last_name", "")
            addProperty("user_type", 0)
            addProperty("is_need_license_agree", 1)
            add("need_verify", JsonObject().apply {
                add("user_fields", com.google.gson.JsonArray().apply { add("password") })
            })
        })
        accounts += account
        // Also adds a user to the core area, named by the login and with no access code, so the
        // other areas can name the new user.
        server.core.users[userId] = CoreArea.User(userId, companyOf(call), login, false)
        return signIn(call, account)
    }

    /** The account named by the recovery body: the login under the key its "type" names. */
    private fun recovery(call: ApiCall, answer: (Account) -> MockResponse): MockResponse {
        val type = call.body["type"]?.asString.orEmpty()
        val value = call.body[type]?.asString.orEmpty()
        val account = accounts.firstOrNull {
            it.companyId == companyOf(call) && (it.login == value || it.email == value || it.phone == value)
        } ?: return call.fail(UNKNOWN_USER, "No such user")
        if (call.path == "auth/recovery/code") recoveryRequests += value
        return answer(account)
    }

    /**
     * null means the code is right, so callers go on with ?: or let.
     */
    private fun checkCode(call: ApiCall): MockResponse? =
        if (call.body["code"]?.asString != recoveryCode) call.fail(RECOVERY_CODE_INCORRECT, "Wrong code") else null

    private fun savePassword(call: ApiCall, account: Account): MockResponse {
        // The code is checked before the length, so a wrong code hides a short password.
        checkCode(call)?.let { return it }
        val password = call.body["password"]?.asString.orEmpty()
        if (password.length < MIN_PASSWORD) return call.fail(PASSWORD_RULES, "Password does not meet the rules",
            JsonObject().apply { add("password_validation_result", passwordRules(password)) })
        account.password = password
        // Setting a password also lifts a lock from wrong passwords.
        account.lockedUntil = 0
        return call.ok(account.userId)
    }

    /** The company's one password rule (its length) and whether [password] keeps it. */
    private fun passwordRules(password: String) = JsonArray().apply {
        add(JsonObject().apply {
            addProperty("type", "regexp")
            addProperty("hint", "At least $MIN_PASSWORD characters")
            // 1 when the password has at least MIN_PASSWORD characters: "abcdef" passes, "abcde"
            // does not.
            addProperty("success", if (password.length < MIN_PASSWORD) 0 else 1)
        })
    }

    /**
     * The call's user must own an account here; otherwise the answer is unauthorized.
     */
    private fun signedIn(call: ApiCall, answer: (Account) -> MockResponse): MockResponse =
        accounts.firstOrNull { it.userId == call.user }?.let(answer) ?: call.unauthorized()

    private fun signIn(call: ApiCall, account: Account): MockResponse {
        // Each sign-in issues a fresh token pair from the server's sessions.
        val tokens = server.sessions.issue(account.userId)
        return call.ok(JsonObject().apply {
            addProperty("access_token", tokens.accessToken)
            addProperty("refresh_token", tokens.refreshToken)
            addProperty("settings_updated_at", 0)
            add("profile", profile(account))
            add("user_state", JsonObject().apply {
                // 1 when the messages area holds any blocking message for this user.
                addProperty("has_blocked_messages", if (server.messages.blockingFor(account.userId).isEmpty()) 0 else 1)
            })
        })
    }

    private fun profile(account: Account) = JsonObject().apply {
        val json = account.json
        addProperty("id", account.userId)
        addProperty("login", account.login)
        addProperty("first_name", json["first_name"].asString)
        addProperty("last_name", json["last_name"].asString)
        addProperty("email", account.email)
        addProperty("phone", account.phone)
        addProperty("user_type", json["user_type"].asInt)
        // Always 1. The completion steps are reported only through need_verify.
        addProperty("verified", 1)
        addProperty("is_need_license_agree", if (account.licenseAccepted) 0 else 1)
        // need_verify is copied only when it is a JSON object.
        json["need_verify"]?.takeIf { it.isJsonObject }?.let { add("need_verify", it) }
    }

    companion object {
        const val WRONG_CREDENTIALS = 3004
        const val ACCOUNT_LOCKED = 3017
        const val UNKNOWN_USER = 3002
        const val WRONG_CODE = 4005
        /** A wrong password-recovery code: the one the code screen counts towards its limit. */
        const val RECOVERY_CODE_INCORRECT = 5005
        const val ALREADY_EXISTS = 2007
        const val MIN_PASSWORD = 6
        const val PASSWORD_RULES = 2004
        const val INVALID_FIELDS = 1007
        const val PAGE_SIZE = 20
        const val UNKNOWN_PROFILE = 3008
        const val SERVICE_UNAVAILABLE = 5003
    }
}
