/*
 * Deletes this learning module's stored data when the app broadcasts a data drop or a locale
 * change. The listener added to the base class's list sends each event to one of two routines. A
 * data drop removes downloaded files, program and video-settings data, and repository content and
 * statistics. A locale change clears only content data. Both routines print exceptions instead of
 * throwing them.
 */
package com.elberex.learningprograms.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.learningprograms.ProgramsFeatureApi
import com.elberex.learningprograms.data.db.providers.LearningMaterialVideoSettingsProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.providers.LearningProgramsProvider
import com.elberex.learningprograms.data.repository.LearningItemsRepository

class LearningItemsEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    /**
     * Resolved once, when the manager is constructed, so the assembly must already provide this
     * provider by then. Both routines share this instance.
     */
    private val programsProvider: LearningProgramsCompoundProvider = BaseApp.application
            .getAssembly()
            .getInstance(LearningProgramsCompoundProvider::class.java)

    /**
     * Appends a single listener to the list the base class builds. Events other than DataDrop and
     * LocaleChanged match no branch and are ignored.
     */
    override fun getModuleEventListener(): MutableList<AppEventListener> = super.getModuleEventListener().apply {
        add(AppEventListener {
            when (it) {
                is CoreEvents.DataDrop -> dropData()
                is CoreEvents.LocaleChanged -> dropLocalizedData()
            }
        })
    }

    private fun dropData() {
        // Each step's failure is printed and swallowed, so the other steps still run and nothing
        // reaches the event dispatcher.
        try {
            attempt {
                // Programs whose downloadable is null are skipped. For the rest, the file for
                // every listed quality is deleted through the binder, so a program downloaded in
                // two qualities gets two delete calls.
                val binder = BaseApp.application
                        .getAssembly()
                        .getInstance(DownloadServiceBinder::class.java)
                for (program in BaseApp.application
                        .getAssembly()
                        .getInstance(LearningProgramsProvider::class.java)
                        .downloadList) {
                    val downloadable = program.downloadable
                    if (downloadable != null) {
                        for (quality in downloadable.qualities) {
                            binder.delete(downloadable.getForQuality(quality))
                        }
                    }
                }
            }
            attempt { programsProvider.deleteAllData() }
            attempt {
                BaseApp.application
                        .getAssembly()
                        .getInstance(LearningMaterialVideoSettingsProvider::class.java)
                        .deleteAll()
            }
            attempt {
                BaseApp.application
                        .getAssembly()
                        .getInstance(ProgramsFeatureApi::class.java)
            }
            // This lookup is not wrapped in attempt. If it throws, the outer catch takes over and
            // both repository clears are skipped.
            val repository = BaseApp.application
                    .getAssembly()
                    .getInstance(LearningItemsRepository::class.java)
            attempt { repository.clearContent() }
            attempt { repository.clearStatistic() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Catches Exception only, so Errors still propagate. Because the function is inline, the step
     * lambda adds no allocation.
     */
    private inline fun attempt(step: () -> Unit) {
        try {
            step()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps downloads, video settings and statistics, and clears only content. A single try covers
     * every step, so the first failure skips the steps after it, unlike in dropData.
     */
    private fun dropLocalizedData() {
        try {
            programsProvider.deleteContentData()
            BaseApp.application
                    .getAssembly()
                    .getInstance(ProgramsFeatureApi::class.java)
            val repository = BaseApp.application
                    .getAssembly()
                    .getInstance(LearningItemsRepository::class.java)
            repository.clearContent()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
