/*
 * Gives the password-recovery screen its data access. It sends the new password with the recovery
 * code to the auth service, clears the stored password locally and reports connectivity. The
 * company id is read once from the application assembly and added to each save request.
 */
package com.elberex.authorization.screens.edit_password

import com.elberex.authorization.services.AuthRetrofitInteractorService
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.screens.types.base.interactor.Interactor
import java.sql.SQLException
import javax.inject.Inject

class EditPasswordInteractor @Inject constructor(
    private val service: AuthRetrofitInteractorService,
    private val internetProvider: NetworkStateProvider,
    private val userStorage: UserStorage,
) : Interactor() {

    /**
     * Resolved when the interactor is constructed, so a company id that changes later is not
     * picked up.
     */
    private val companyId: Int = BaseApp.getApplication().assembly.getInstance(CompanyIdProvider::class.java).get()

    suspend fun saveRecoveryPassword(
        type: String,
        preferredType: String,
        input: String,
        code: String,
        pass: String,
    ): BaseElberexBean<Int, Any> {
        // The arguments pass through unchanged, with companyId placed between the code and the
        // password in the service call.
        return service.saveRecoveryPassword(type, preferredType, input, code, companyId, pass)
    }

    /**
     * Declared as throwing SQLException, so callers should expect a storage failure to come out of
     * this call.
     */
    @Throws(SQLException::class)
    suspend fun clearPassword() {
        userStorage.clearPassword()
    }

    fun isOnline(): Boolean = internetProvider.isConnected()

}
