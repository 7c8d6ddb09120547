/*
 * Supplies the password screen's presenter with its component list, a network check, the request
 * that submits the password and a local save of it. All four collaborators are fetched from the
 * application's assembly when the interactor is built, so they must already be registered.
 * getDataForPassword builds the screen model. setPasswordRequest and saveAccountPassword only pass
 * calls through to the service and the storage.
 */
package com.elberex.authorization.screens.verification.password

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.PasswordRulesComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.view.password_rules.PasswordRuleItem
import com.elberex.screens.types.base.interactor.Interactor

import java.sql.SQLException

class PasswordInteractor : Interactor() {
    /**
     * Resolved once, at construction. Every title, hint and button text in getDataForPassword
     * comes from this provider.
     */
    private val stringProvider = BaseApp.getApplication().assembly.getInstance(AuthorizationStringProvider::class.java)
    private val networkProvider = BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    private val authInteractorService = BaseApp.getApplication().assembly.getInstance(AuthRetrofitInteractorService::class.java)
    private val userStorage = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)

    /**
     * Suspends until the service answers and returns the bean unchanged, so the caller decides how
     * to handle an error or a success.
     */
    suspend fun setPasswordRequest(password: String): BaseElberexBean<Int,Any> {
        return authInteractorService.setVerificationPassword(password)
    }

    /**
     * Reads the provider's state at call time; nothing is cached here.
     */
    fun isOnline(): Boolean {
        return networkProvider.isConnected
    }

    /**
     * Returns a new list of four components in fixed order: title, input, rules, button.
     * fromRegistration changes only the title text: true picks passwordTitle and false picks
     * passwordTitleOnVerification.
     */
    fun getDataForPassword(passRules: List<PasswordRuleItem>, fromRegistration: Boolean): List<ComponentData> {
        val itemList = ArrayList<ComponentData>()

        // type ids select the view holder: title, password input, password rules, button
        itemList.add(ComponentData {
            +TypeIdComponent(1)
            +TitleComponent(if (fromRegistration) stringProvider.passwordTitle else stringProvider.passwordTitleOnVerification)
        })
        // The input starts empty and is tagged with the type string "password", which the
        // presenter searches for when the screen is hidden.
        itemList.add(ComponentData {
            +TypeIdComponent(2)
            +TypeStringComponent("password")
            +UserInputComponent("")
            +DescriptionComponent(stringProvider.passwordInputHint)
            +CategoryComponent(ProfileBean.FIELD_PASSWORD)
        })

        // Holds the caller's rule list. The presenter later replaces these rules in place and
        // redraws the row by its adapter position.
        itemList.add(ComponentData {
            +TypeIdComponent(5)
            +PasswordRulesComponent(passRules)
        })

        itemList.add(ComponentData {
            +TypeIdComponent(4)
            +TitleComponent(stringProvider.continueText)
        })
        return itemList
    }


    /**
     * The annotation declares SQLException for Java callers. The presenter's catch block handles
     * any Throwable thrown from here.
     */
    @Throws(SQLException::class)
    suspend fun saveAccountPassword(newPassword: String){
        userStorage.setPassword(newPassword)
    }
}
