/*
 * Loads locales into a state flow and applies a chosen one off the main thread, then asks for an
 * activity restart and a back navigation. The loading flow brackets the change so the screen can
 * show progress. Subclasses supply getLocales and setLocale.
 */
package com.elberex.profile.screens.profile_settings.locale

import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.LocaleModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ChangeLocaleViewModel : ElberexViewModel() {

    val localesFlow: MutableStateFlow<List<LocaleModel>> = MutableStateFlow(emptyList())

    /**
     * This flow has no replay, so a collector that subscribes late misses earlier loading values.
     */
    val loading: MutableSharedFlow<Boolean> = MutableSharedFlow()

    fun request() {
        viewModelScope.launch {
            val items = getLocales()
            localesFlow.emit(items)
        }
    }

    fun onSelectLocale(item: LocaleModel) {
        viewModelScope.launch {
            try {
                loading.emit(true)

                // setLocale runs on the IO dispatcher, and the navigation calls below run only if
                // it returns without throwing.
                withContext(Dispatchers.IO) {
                    setLocale(item)
                }

                navigate(BaseRouter.restartActivity(null))
                navigate(Navigation.Back())
            } catch (e: Throwable) {
                // A cancelled change reloads the locale list instead of reporting an error
                if (e is CancellationException) {
                    request()
                } else {
                    message(CommonMessage.error(e))
                    e.printStackTrace()
                }
            } finally {
                // This runs after both the success path and the error path, so loading is reset to
                // false after each attempt.
                loading.emit(false)
            }
        }
    }

    abstract suspend fun getLocales(): List<LocaleModel>

    abstract suspend fun setLocale(item: LocaleModel)
}
