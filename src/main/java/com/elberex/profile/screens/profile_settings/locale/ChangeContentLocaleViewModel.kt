/*
 * Supplies the content locales and applies the one the user picks. If downloads exist, the user
 * must first confirm removing them in a dialog; then the locale is saved, content is reloaded and
 * an analytics event is sent. The dialog callback and the suspended setLocale are linked through a
 * CompletableDeferred. Throwing CancellationException stops the change before anything is saved.
 */
package com.elberex.profile.screens.profile_settings.locale

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.usecase.GetContentUseCase
import com.elberex.core.dialogs.RemoveAllContentDialog
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.LocaleRepository
import com.elberex.core.usecase.GetDownloadsUseCase
import com.elberex.core.usecase.RemoveDownloadsUseCase
import com.elberex.profile.ProfileAnalyticService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect

internal class ChangeContentLocaleViewModel(
    private val localeRepository: LocaleRepository,
    private val getDownloadsUseCase: GetDownloadsUseCase,
    private val removeDownloadsUseCase: RemoveDownloadsUseCase,
    private val getContentUseCase: GetContentUseCase,
    private val analyticService: ProfileAnalyticService
) : ChangeLocaleViewModel() {

    override suspend fun getLocales(): List<LocaleModel> {
        return localeRepository.getContentLocales()
    }

    override suspend fun setLocale(item: LocaleModel) {
        // Picking the current locale again stops here, before any download lookup or dialog.
        if (localeRepository.getContentLanguage() == item) throw CancellationException()
        // Runs on the IO dispatcher under a new Job, so the lookup is detached from the caller's
        // job.
        val downloads = withContext(Dispatchers.IO + Job()) {
            getDownloadsUseCase
                .execute(Unit)
        }
        // Downloaded content has to be confirmed for removal before the content locale changes
        val deferred = CompletableDeferred<Boolean>()
        if (downloads.isNotEmpty()) {
            // Entries without a downloadable count as 0; for example, sizes 100 and 250 plus one
            // null give 350.
            val size = downloads.sumOf { it.downloadable?.size ?: 0L }
            dialog(RemoveAllContentDialog(size) { isSuccess ->
                viewModelScope.launch {
                    if (isSuccess) {
                        removeDownloadsUseCase.execute(downloads)
                    }
                    deferred.complete(isSuccess)
                }
            })
        } else {
            deferred.complete(true)
        }

        // A declined dialog throws here, leaving the stored locale unchanged.
        if (!deferred.await()) throw CancellationException()
        localeRepository.setContentLocale(item)

        // An empty collect() drains the flow, so the reload ends before the analytics event.
        getContentUseCase.execute(GetContentUseCase.Arguments(true)).collect()
        analyticService.sendSettingsChangeLanguageContentEvent()
    }
}
