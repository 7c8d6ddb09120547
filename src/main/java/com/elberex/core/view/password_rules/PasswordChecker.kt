/*
 * Builds the password rule rows shown to the user from the cached configuration policy, from one
 * of three server checks, or from the rules carried in a failed password request. Every path ends
 * in mapValidationResult, whose ordering and status handling depend on the private isForSafe flag
 * that each entry point sets just before mapping. The three checks wait two seconds, call the API
 * and turn any thrown error into an empty list.
 */
package com.elberex.core.view.password_rules

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.PasswordRequestError
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.data.PasswordPolicyDTO
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay

class PasswordChecker @Inject constructor(

): CoroutineScope{

    /**
     * Only setRules turns this on; every other entry point sets it to false first, so it describes
     * the call being mapped.
     */
    private var isForSafe = false

    /**
     * Each read builds a fresh context on the main thread with a new SupervisorJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    private val stringProvider = BaseApp.getApplication().assembly.getInstance(PasswordRulesStringKeysProvider::class.java)
    private val DELAY_IN_MILLS = 2000L
    val configurationManager: ConfigurationManager = BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    val apiService: PasswordCheckAPIService = BaseApp.getApplication().assembly.getInstance(PasswordCheckAPIService::class.java)

    fun getRules(): List<PasswordRuleItem> {
        isForSafe = false
        return mapValidationResult(configurationManager.getConfiguration().passwordPolicy)
    }

    suspend fun checkOnRegistration(password:String, login: String): List<PasswordRuleItem> {
        // The two-second wait runs before every request and can be cancelled with the calling
        // coroutine.
        delay(DELAY_IN_MILLS)
        isForSafe = false
        return try {
            val response = apiService.validateRegistrationPassword(password, login)
            // The flag is reset before mapping, so invalid rules here show as neutral.
            return mapValidationResult(response.success?.validationResult).also { isForSafe = false }
        } catch (e: Throwable){
            isForSafe = false
            return emptyList()
        }
    }

    suspend fun checkRestore(type:String, preferredType:String, input:String, code:String, password:String ): List<PasswordRuleItem> {
        delay(DELAY_IN_MILLS)
        isForSafe = false
        return try {
            val response = apiService.validateRestorePassword(type, preferredType, input, code, password)
            return mapValidationResult(response.success?.validationResult).also { isForSafe = false }
        } catch (e: Throwable){
            isForSafe = false
            return emptyList()
        }
    }

    suspend fun checkPasswordInProfile(password:String): List<PasswordRuleItem> {
        delay(DELAY_IN_MILLS)
        isForSafe = false
        return try {
            val response = apiService.validatePassword(password)
            return mapValidationResult(response.success?.validationResult).also { isForSafe = false }
        } catch (e: Throwable){
            isForSafe = false
            return emptyList()
        }
    }

    // Rules from a failed request keep their statuses and are grouped by them;
    // otherwise invalid rules are shown as neutral.
    private fun mapValidationResult(rulesList: ArrayList<PasswordPolicyDTO>?): List<PasswordRuleItem>{
        val result = arrayListOf<PasswordRuleItem>()
        var sorted: List<PasswordPolicyDTO>? = null
        // Both branches order rules by ascending success value and keep input order among equal
        // values, since groupBy keeps insertion order and sortedBy is stable; a null list leaves
        // sorted null and the result empty.
        if (isForSafe) {
             sorted = rulesList?.groupBy {
                it.success
            }?.toSortedMap()?.values?.flatten()

        } else {
             sorted = rulesList?.sortedBy {
                it.success
            }
        }

        sorted?.forEach { rule ->

            val status = if (isForSafe) {rule.success} else if (rule.success == RuleStatus.INVALID.success) RuleStatus.NONE.success else rule.success
            // A regexp rule shows its hint, or an empty string when the hint is null; any other
            // type shows the text built from its use flags.
            if (rule.type == "regexp") {
                    result.add(PasswordRuleItem(rule.hint ?: "", status))
            } else {
                result.add(PasswordRuleItem(mapAdditionalOptions(rule), status))
            }
        }
        return result
    }

    /**
     * Only flags equal to exactly 1 add a label, in the order login, first name, last name, email,
     * phone; for example useLogin = 1 and useEmail = 1 give the not-match text followed by the
     * login and email labels joined by a comma. With no flag set the row text is empty.
     */
    fun mapAdditionalOptions(rule: PasswordPolicyDTO): String{
        val values = arrayListOf<String>()

        if (rule.useLogin == 1)
            values.add(stringProvider.getLogin())
        if (rule.useFirstName == 1)
            values.add(stringProvider.getFirstName())
        if (rule.useLastName == 1)
            values.add(stringProvider.getLastName())
        if (rule.useEmail == 1)
            values.add(stringProvider.getEmail())
        if (rule.usePhone == 1)
            values.add(stringProvider.getPhone())

        return if (values.size > 0)
            String.format("%s %s", stringProvider.getPasswordNotMatchText(), values.joinToString(separator = ", "))
        else
            ""
    }

    fun setRules(response: PasswordRequestError?): List<PasswordRuleItem> {
        // The flag stays on after this call until the next entry point resets it.
        isForSafe = true
        return mapValidationResult(response?.passwordValidationResult)
    }
}
